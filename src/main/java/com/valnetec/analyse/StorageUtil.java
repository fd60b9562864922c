package com.valnetec.analyse;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class StorageUtil {
	private static final String PATH_SEPARATOR = "/";

	/**
	 * Check if exist
	 * 
	 * @param path
	 *            Absolute path
	 * @param isDir
	 *            Whether is directory
	 * @return Is correct
	 */
	public static boolean existsAs(String path, boolean isDir) {
		File file = new File(path);

		if (file.exists()) {
			if (isDir) {
				if (file.isDirectory()) {
					return true;
				} else {
					return false;
				}
			} else {
				if (!file.isDirectory()) {
					return true;
				} else {
					return false;
				}
			}
		} else {
			return false;
		}
	}

	/**
	 * List all files in directory recursively
	 */
	public static void listFilesRecursive(File f, List<String> list) {
		if (f.isDirectory()) {
			File[] files = f.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; ++i) {
					listFilesRecursive(files[i], list);
				}
			}
		} else {
			list.add(f.getAbsolutePath());
		}
	}

	/**
	 * Create file
	 * 
	 * @throws IOException
	 */
	public static boolean createFile(String path) throws IOException {
		if (existsAs(path, false)) {
			return true;
		}
		int index = path.lastIndexOf(PATH_SEPARATOR);
		if (index == -1) {
			Logger.debug("faild make file 1");
			return false;
		}
		String dirPath = path.substring(0, index);
		// Verify if exists, if not, create it.
		if (!mkdirs(dirPath)) {
			Logger.debug("faild make file 2 " + dirPath);
			return false;
		}
		File file = new File(path);
		boolean success = true;
		if (!file.exists() || !file.isFile()) {
			Logger.debug("make new file " + path);
			success = file.createNewFile();
		}
		return success;
	}

	/**
	 * Delete file
	 * 
	 * @param path
	 *            Absolute path
	 * @return Is success
	 */
	public static boolean deleteFile(String path) {
		File file = new File(path);
		if (file.isDirectory()) {
			String[] files = file.list();
			if (files.length > 0) {
				return false;
			}
		}
		return file.delete();
	}

	/**
	 * Make directory
	 * 
	 * @return Is success
	 */
	public static boolean mkdirs(String dir) {
		boolean success = true;
		while (dir.endsWith(PATH_SEPARATOR) && dir.length() > 1) {
			dir = dir.substring(0, dir.length() - 1);
		}
		if (!existsAs(dir, true)) {
			int index = dir.lastIndexOf(PATH_SEPARATOR);
			if (index == -1) {
				Logger.debug("failed to make dir 1 " + dir);
				return false;
			}
			String parent = dir.substring(0, index);

			if (!mkdirs(parent)) {
				Logger.debug("failed to make dir 2 " + parent);
				return false;
			}
			File file = new File(dir);
			success = file.mkdir();
			if (success == false) {
				Logger.debug("failed to make dir 3 " + dir);
			}
		}
		return success;
	}

	/**
	 * Check if SD card is ready to use
	 * 
	 * @return Is ready
	 */
	public static boolean isSdcardMounted() {
		// Without WRITE_EXTERNAL_STORAGE, this reports unmounted even if a card is present.
		boolean mounted = false;
		if (AppInfo.hasPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			mounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		}
		return mounted;
	}

	/**
	 * Get SD card path
	 * 
	 * @return Absolute path with ending
	 */
	public static String getSdcardPath() {
		return isSdcardMounted() ? Environment.getExternalStorageDirectory().getAbsolutePath() + PATH_SEPARATOR : "";
	}

	/**
	 * Get available external storage size
	 * 
	 * @return Size in byte
	 */
	public static long getAvailableSize() {
		String path = Environment.getExternalStorageDirectory().getPath();
		File file = new File(path);
		StatFs sf = new StatFs(file.getPath());

		long blockSize = sf.getBlockSize();
		long availCount = sf.getAvailableBlocks() - 4;

		return availCount * blockSize;
	}

	/**
	 * Get app folder
	 * 
	 * @return Absolute path with ending
	 */
	public static String getFilesDirPath() {
		File file = AppInfo.getContext().getFilesDir();
		return file.getAbsolutePath() + PATH_SEPARATOR;
	}

	/**
	 * Prefers external storage and falls back to the app files directory. Both paths end with "/".
	 */
	public static String getStoragePath() {
		String path = "";
		if (isSdcardMounted()) {
			path = getSdcardPath();
		} else {
			path = getFilesDirPath();
		}
		return path;
	}
}
