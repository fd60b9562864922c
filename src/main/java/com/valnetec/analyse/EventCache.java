/*
 * Appends events to a compressed JSON array file kept under a per-app cache directory, with one
 * subdirectory per cache name and one file per millisecond timestamp. store reads the current file
 * whole, decompresses it, appends the event and rewrites it compressed. refreshFilePath moves on
 * to a new timestamped name, and getFile creates that file on demand. The directory is rebuilt on
 * each call from AppInfo's app id and the sandbox meta-data value.
 */
package com.valnetec.analyse;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 事件缓存类
 *
 */
public class EventCache {

    private String cacheName;

    private String filePath;

    /**
     * The constructor only picks the first file name from the current time; the file itself is
     * created later by getFile.
     */
    EventCache(String cacheName) {
        this.cacheName = cacheName;
        refreshFilePath();
    }

    public static String getCacheDir() {
        String cacheDir = StorageUtil.getStoragePath();
        if (AnalyseHub.getSandbox() == "true") {
            cacheDir += "joyCache/analyse/Sandbox/" + AppInfo.getAppId();
        } else {
            cacheDir += "joyCache/analyse/" + AppInfo.getAppId();
        }
        return cacheDir;
    }

    public void listCachedFiles(List<String> files) {
        // Only an existing directory is walked; results are appended to the caller's list, which
        // is otherwise left unchanged.
        if (StorageUtil.existsAs(getCacheDir() + "/" + cacheName, true)) {
            StorageUtil.listFilesRecursive(new File(getCacheDir() + "/" + cacheName), files);
        }
    }

    public boolean notExists() {
        return !StorageUtil.existsAs(filePath, false);
    }

    public void store(Event event) {
        try {
            File cacheFile = getFile();
            JSONArray jArray;
            // A zero-length file, such as one just created, starts a new array instead of being
            // parsed.
            if (cacheFile.length() > 0) {
                byte[] fileBuff = FileUtil.readFile(cacheFile);
                if (fileBuff == null) {
                    Logger.error("failed to storage event for load cache failed");
                    // 读取失败时删除缓存文件并改用新文件
                    StorageUtil.deleteFile(cacheFile.getAbsolutePath());
                    refreshFilePath();
                    cacheFile = getFile();
                    jArray = new JSONArray();
                } else {
                    // If the decompressed text is not a JSON array, the exception reaches the
                    // outer catch, and the event is dropped with the file left as it was.
                    String cacheJsonBuff = ZipUtil.decompress(fileBuff);
                    jArray = new JSONArray(cacheJsonBuff);
                }
            } else {
                jArray = new JSONArray();
            }

            try {
                JSONObject jsonData = event.toJson();
                jArray.put(jsonData);
                Logger.debug("store event " + jsonData.toString());

                // The whole array is rewritten on every store, so each call costs the full file
                // size.
                FileWriteUtil.writeFile(cacheFile, ZipUtil.compress(jArray.toString()));
            } catch (Exception e1) {
                e1.printStackTrace();
                Logger.error("storage json failed for get event json failed");
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            Logger.error("failed to storage event");
        }
    }

    public long getSize() {
        File file = getFile();
        // getFile returns null when the file cannot be created, so -1 signals failure rather than
        // a size.
        if (file == null) {
            return -1;
        }
        long fileSize = file.length();
        Logger.debug("store file size is " + fileSize);

        return fileSize;
    }

    public void refreshFilePath() {
        long cTime = System.currentTimeMillis();
        // A file rotated in this same millisecond is still queued under that name: take the next one.
        while (StorageUtil.existsAs(getCacheDir() + "/" + cacheName + "/" + cTime, false)) {
            // For example, if file 1000 already exists, the new name becomes 1001.
            cTime++;
        }
        filePath = getCacheDir() + "/" + cacheName + "/" + cTime;
    }

    public File getFile() {
        File file = null;
        try {
            // The file is created if missing; null is returned when creation fails or throws.
            if (!StorageUtil.existsAs(filePath, false)) {
                if (!StorageUtil.createFile(filePath)) {
                    Logger.debug("get file failed " + filePath);
                    return file;
                }
            }
        } catch (IOException e) {
            Logger.error("make cache file failed, file name : " + filePath);
            return file;
        }

        file = new File(filePath);
        return file;
    }

    public String getFilePath() {
        return filePath;
    }

}
