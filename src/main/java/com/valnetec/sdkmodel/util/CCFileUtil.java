package com.valnetec.sdkmodel.util;

import android.content.Context;

import com.valnetec.analyse.FileUtil;
import com.valnetec.analyse.FileWriteUtil;
import com.valnetec.analyse.StorageUtil;
import com.valnetec.analyse.ZipUtil;

import java.io.IOException;
import java.util.zip.DataFormatException;

/**
 * The SDK's cache files: written zlib-compressed by writeData, as plain text by
 * writeDataNoCompress.
 */
public class CCFileUtil {

    /**
     * A compressed file's text, or null when there is no such file.
     */
    public static String readFile(String path) throws IOException {
        // Only a missing file gives null; an unreadable one throws.
        if (!StorageUtil.existsAs(path, false)) {
            return null;
        }
        try {
            return ZipUtil.decompress(FileUtil.readFile(path));
        } catch (DataFormatException e) {
            // A corrupt file surfaces as IOException so callers catch one type; only the message
            // is kept.
            throw new IOException(e.getMessage());
        }
    }

    /**
     * The legacy cache file's stored text, still encoded.
     */
    public static String readFile_joy(String path) throws IOException {
        // Not decompressed and not checked for existence, unlike readFile.
        return new String(FileUtil.readFile(path), "UTF-8");
    }

    public static boolean writeData(Context context, String data, String path) throws IOException {
        // Read back only with readFile; files from writeDataNoCompress are plain UTF-8 and fail to
        // decompress.
        return FileWriteUtil.writeFile(path, ZipUtil.compress(data));
    }

    public static boolean writeDataNoCompress(Context context, String data, String path) throws IOException {
        return FileWriteUtil.writeFile(path, data.getBytes("UTF-8"));
    }

    public static boolean deleteData(Context context, String path) {
        return StorageUtil.deleteFile(path);
    }
}
