package com.valnetec.analyse;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class ZipUtil {
	/**
	 * Zip data
	 * 
	 * @param data
	 *            Original data
	 * @param offset
	 *            Index to start data
	 * @param len
	 *            Length to read data
	 * @param level
	 *            Zip level. Higher the level, more finer zip.
	 * @return Zipped data
	 */
	public static byte[] compress(byte[] data, int offset, int len, int level) {
		// Sizing the buffer to the input length avoids regrowth when the output is no larger than
		// the input.
		ByteArrayOutputStream byteOutOutputStream = new ByteArrayOutputStream(len);
		// Each call owns a fresh Deflater, and the finally block ends it so its native memory is
		// released even if deflate throws.
		Deflater deflater = new Deflater();
		try {
			deflater.setLevel(level);
			deflater.setInput(data, offset, len);
			// finish() must come before the loop, or finished() never turns true and the loop does
			// not end.
			deflater.finish();
			byte[] buffer = new byte[1024];
			while (!deflater.finished()) {
				// deflate returns how many bytes it filled, so only that prefix of the 1024-byte
				// buffer is written.
				byteOutOutputStream.write(buffer, 0, deflater.deflate(buffer));
			}
		} finally {
			deflater.end();
		}
		return byteOutOutputStream.toByteArray();
	}
	/**
	 * Uses the highest level, Deflater.BEST_COMPRESSION (9).
	 */
	public static byte[] compress(byte[] data, int offset, int len) {
		return compress(data, offset, len, Deflater.BEST_COMPRESSION);
	}

	/**
	 * The string is encoded as UTF-8, matching the charset decompress uses to rebuild it.
	 */
	public static byte[] compress(String str) throws UnsupportedEncodingException {
		byte[] bytes = str.getBytes("UTF-8");
		return compress(bytes, 0, bytes.length, Deflater.BEST_COMPRESSION);
	}

	/**
	 * Decompression
	 * 
	 * @param encodeData
	 *            Compressed data.
	 * @return Decompressed data.
	 * @throws DataFormatException
	 *             Not a compressed data or write a wrong data.
	 */
	public static String decompress(byte[] encodeData) throws DataFormatException, UnsupportedEncodingException {
		ByteArrayOutputStream byteOutOutputStream = new ByteArrayOutputStream(encodeData.length);
		if (encodeData.length > 0) {
			Inflater inflater = new Inflater();
			try {
				inflater.setInput(encodeData);
				byte[] buffer = new byte[1024];
				// The loop stops when the stream end marker is reached; input cut short before that
				// marker is a format error.
				while (!inflater.finished()) {
					int count = inflater.inflate(buffer);
					if (count == 0 && inflater.needsInput()) {
						throw new DataFormatException("compressed data ends too early");
					}
					byteOutOutputStream.write(buffer, 0, count);
				}
			} finally {
				// An error from end() is only printed, so it cannot hide an exception thrown by
				// inflate.
				try {
					inflater.end();
				} catch (Exception se) {
					se.printStackTrace();
				}
			}
		}

		// The bytes are decoded as UTF-8, so this pairs with compress(String).
		return new String(byteOutOutputStream.toByteArray(), "UTF-8");
	}
}
