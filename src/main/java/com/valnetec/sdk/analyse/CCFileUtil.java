/*
 * Path helpers over java.io.File: existence checks, recursive file listing, creation of files and
 * nested directories, removal, and the choice of a writable root. makeFile calls makeDir on the
 * part before the last "/", and makeDir recurses on its own parent the same way until it reaches a
 * directory that exists. The root paths returned here end with "/".
 */
package com.valnetec.sdk.analyse;

import android.os.Environment;
import android.os.StatFs;

import com.valnetec.analyse.AppInfo;
import com.valnetec.android.http.CCLog;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class CCFileUtil {
	private static final String PathSeparator = "/";

	/**
	 * With isDir set, the result says whether the path is a directory; without it, only an
	 * existing non-directory gives true.
	 */
	public static boolean isFileExist(String fileName, boolean isDir) {
		File fp = new File(fileName);
		if (fp.exists()) {
			if (isDir)
				return fp.isDirectory();
			else if (!fp.isDirectory())
				return true; // isFile
		}

		return false;
	}

	/**
	 * Depth-first; appends absolute paths of non-directory entries to the caller's list, and skips
	 * directories whose listFiles returns null.
	 */
	public static void getFileList(File dir, List<String> filelist) {
		if (dir.isDirectory()) {
			File files[] = dir.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; ++i) {
					getFileList(files[i], filelist);
				}
			}
		} else {
			String path = dir.getAbsolutePath();
			filelist.add(path);
		}
	}

	/**
	 * An existing file returns true at once; otherwise, for "/a/b/c.txt", makeDir("/a/b") runs
	 * first and then createNewFile.
	 */
	public static boolean makeFile(String fileName) throws IOException {
		boolean result = true;
		if (!isFileExist(fileName, false)) {
			int pos = fileName.lastIndexOf(PathSeparator);
			if (pos == -1) {
				CCLog.d("faild make file 1");
				return false;
			}
			String dirName = fileName.substring(0, pos);
			if (!makeDir(dirName)) {
				CCLog.d("faild make file 2 " + dirName);
				return false;
			}

			File fp = new File(fileName);
			if (!fp.exists() || !fp.isFile()) {
				CCLog.d("make new file " + fileName);
				result = fp.createNewFile();
			}
		}

		return result;
	}

	public static boolean remove(String fileName) {
		File fileObj = new File(fileName);

		// Only files and empty directories are deleted; a non-empty directory returns false
		// untouched.
		if (fileObj.isDirectory() && fileObj.list().length > 0)
			return false;

		return fileObj.delete();
	}

	public static boolean makeDir(String fileName) {
		boolean ret = true;
		String dirName = fileName;
		// Trailing slashes are trimmed but a lone "/" is kept, e.g. "/a/b//" becomes "/a/b".
		while (dirName.endsWith(PathSeparator) && dirName.length() > 1) {
			int len = dirName.length();
			dirName = dirName.substring(0, len - 1);
		}

		if (!isFileExist(dirName, true)) {
			// A name with no "/" can't be created; for "/a" the parent is "", which does not exist
			// and has no "/", so the call fails.
			int pos = dirName.lastIndexOf(PathSeparator);
			if (pos == -1) {
				CCLog.d("failed to make dir 1 " + dirName);
				return false;
			}
			String parentDir = dirName.substring(0, pos);
			if (!makeDir(parentDir)) {
				CCLog.d("failed to make dir 2 " + parentDir);
				return false;
			}
			File fp = new File(dirName);
			ret = fp.mkdir();
			if (!ret) {
				CCLog.d("failed to make dir 3 " + dirName);
			}
		}

		return ret;
	}
	
	public static boolean hasSDCard() {
		// External storage counts only with WRITE_EXTERNAL_STORAGE granted and the media mounted.
		if (!AppInfo.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE"))
			return false;
		else
			return Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED);
	}

	public static String getSDRoot() {
		String root = "";
		if (hasSDCard()) {
			File skRoot = Environment.getExternalStorageDirectory();
			root = skRoot.getAbsolutePath() + PathSeparator;
		}
		return root;
	}

	/**
	 * Keeps 4 blocks in reserve.
	 */
	public static long getSDFreeSpace() {
		String sdcard = Environment.getExternalStorageDirectory().getPath();
		File file = new File(sdcard);
	    StatFs statFs = new StatFs(file.getPath());
	    long blocSize = statFs.getBlockSize();
	    // With 4096-byte blocks and 1000 available, this gives 4096 * 996 = 4079616 bytes;
	    // hasSDCard is not consulted.
	    long availaBlock = statFs.getAvailableBlocks() - 4;
	    return blocSize * availaBlock;
	}
	
	public static String getFileRoot() {
		File fileRoot = AppInfo.getContext().getFilesDir();

		return fileRoot.getAbsolutePath() + PathSeparator;
	}
	
	public static String getWriteableDir() {
		// Uses the external root when it is usable, otherwise the app's internal files directory.
		return hasSDCard() ? getSDRoot() : getFileRoot();
	}
}
