package com.valnetec.analyse;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileWriteUtil {
	/**
	 * Write file
	 * 
	 * @param path
	 *            Path
	 * @param content
	 *            Byte array content to be written
	 * @return Is successful
	 * @throws IOException
	 */
	public static synchronized boolean writeFile(String path, byte[] content) throws IOException {
		if (!StorageUtil.existsAs(path, false)) {
			if (!StorageUtil.createFile(path)) {
				return false;
			}
		}
		return writeFile(new File(path), content);
	}

	/**
	 * Save file
	 * 
	 * @param fp
	 *            File pointer
	 * @param bb
	 *            Byte array content to be written
	 * @return Is successful
	 * @throws IOException
	 */
	public static synchronized boolean writeFile(File fp, byte[] bb) throws IOException {
		boolean flag = false;
		if (fp == null || !fp.exists() || !fp.isFile()) {
			return flag;
		}
		if (bb == null) {
			return flag;
		}

		flag = true;
		ByteArrayInputStream bais = new ByteArrayInputStream(bb);
		// Opened with append=false, so any earlier content is truncated.
		FileOutputStream fos = new FileOutputStream(fp, false);
		byte[] dataBuffer = new byte[bb.length];
		bais.read(dataBuffer, 0, dataBuffer.length);
		try {
			fos.write(dataBuffer, 0, bb.length);
			fos.flush();
		} finally {
			fos.close();
		}
		return flag;
	}
}
