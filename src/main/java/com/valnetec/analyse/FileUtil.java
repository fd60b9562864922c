/*
 * Reads a whole file into a byte array in chunks of up to 1000 bytes. Both overloads lock the
 * class, so no two reads through this class run at the same time.
 */
package com.valnetec.analyse;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileUtil {
	/**
	 * Read file content
	 * 
	 * @throws IOException
	 */
	public static synchronized byte[] readFile(String path) throws IOException {
		return readFile(new File(path));
	}

	/**
	 * Read file content
	 * 
	 * @throws IOException
	 */
	public static synchronized byte[] readFile(File fp) throws IOException {
		byte[] bytes = null;
		// A null File gives a NullPointerException. A missing file gives the FileNotFoundException
		// from FileInputStream, before the try block.
		if (fp == null)
			throw new NullPointerException("failed to read file with null fp pointer");

		final int MAX_BUFFERSIZE = 1000;
		FileInputStream fis = new FileInputStream(fp);
		byte[] buffer = new byte[MAX_BUFFERSIZE];
		BufferedInputStream bsi = new BufferedInputStream(fis, MAX_BUFFERSIZE);
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		int count = 0;
		// Reads until end of stream (-1), then closes the streams.
		try {
			// An empty file gives a zero-length array. Closing the buffered stream also closes the
			// FileInputStream.
			while ((count = bsi.read(buffer, 0, buffer.length)) >= 0)
				output.write(buffer, 0, count);
		} finally {
			bsi.close();
		}
		bytes = output.toByteArray();

		return bytes;
	}
}
