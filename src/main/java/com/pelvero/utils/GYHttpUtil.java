/*
 * Posts a map of parameters to a URL on a background thread and reports the JSON reply to a
 * listener; the parameters go out as a key-sorted body signed with a log key. send opens a POST
 * connection and writes the body built by requestData2String. On HTTP 200 it buffers the reply,
 * optionally zlib-inflates it, and parses it as JSON whose code field decides success. Non-200
 * replies are retried on a fresh connection for up to three attempts, while any exception stops at
 * once and reports -1.
 */
package com.pelvero.utils;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.zip.InflaterInputStream;

import org.json.JSONObject;

public class GYHttpUtil {

    private static final String TAG = "GYHttpUtil";


    /**
     * Returns at once; the request runs on a new thread, so listener calls happen on that thread,
     * and a null listener just means no one is told the result.
     */
    public static void send(final String url, final Map<String, Object> rawData,
                            final String phpLogKey, final boolean isUnzipWhenEnd,
                            final ResponseListener listener) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    // tryTimes counts non-200 replies; for example replies of 500, 500 and 500
                    // disconnect twice and retry, and the third calls onFailed(500, ...).
                    int tryTimes = 0;
                    int maxTryTimes = 3;
                    while (true) {
                        URL url2 = new URL(url);

                        connection = (HttpURLConnection) url2.openConnection();
                        connection.setRequestMethod("POST");
                        connection.setDoOutput(true);
                        connection.setUseCaches(false);

                        OutputStream outputStream = connection.getOutputStream();
                        // The body is rebuilt and re-signed from the same map on each attempt and
                        // written in the platform default charset.
                        String data2String = requestData2String(phpLogKey, rawData);
                        outputStream.write(data2String.getBytes());
                        outputStream.flush();

                        int resCode = connection.getResponseCode();
                        if (resCode == 200) {
                            InputStream inputStream = connection.getInputStream();
                            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                            byte[] buffer = new byte[2048];
                            // Reads the whole reply in 2048-byte chunks until read returns -1.
                            for (; ; ) {
                                int count = inputStream.read(buffer);
                                if (count == -1) {
                                    break;
                                }
                                byteArrayOutputStream.write(buffer, 0, count);
                            }
                            byteArrayOutputStream.close();
                            ByteArrayOutputStream output = null;
                            // With isUnzipWhenEnd the buffered bytes are inflated one byte at a
                            // time; otherwise the raw bytes are used as the JSON text.
                            if (isUnzipWhenEnd) {
                                // response body is zlib-deflated
                                InputStream byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
                                InflaterInputStream inflaterInputStream = new InflaterInputStream(byteArrayInputStream);
                                output = new ByteArrayOutputStream();
                                for (; ; ) {
                                    int tmp = inflaterInputStream.read();
                                    if (tmp == -1) {
                                        break;
                                    }
                                    output.write(tmp);
                                }
                                output.close();
                            }
                            else {
                                output = byteArrayOutputStream;
                            }

                            // Decoded with the platform default charset.
                            String js = output.toString();

                            JSONObject jsonObject = new JSONObject(js);
                            // getInt also accepts a numeric string; a missing or non-numeric code
                            // throws and ends in onFailed(-1, ...).
                            int errorCode = jsonObject.getInt("code");

                            // Only code 1000 counts as success; any other value is passed to
                            // onFailed as the error code.
                            if (errorCode == 1000) { //{"code":"1000"}
                                Log.d(TAG, "logPayInfo2PHP " + "请求成功了." + jsonObject.toString());
                                if (listener != null) {
                                    listener.onSuccess(jsonObject.toString());
                                }
                            } else {
                                Log.d(TAG, "logPayInfo2PHP " + "请求异常: " + jsonObject.toString());
                                if (listener != null) {
                                    listener.onFailed(errorCode, "请求异常");
                                }
                            }

                            break;

                        } else {
                            tryTimes++;
                            Log.d(TAG, "run: 我已经重试了N次：" + tryTimes);
                            if (tryTimes < maxTryTimes) {
                                // The failed connection is closed before the loop opens a new one;
                                // the last connection is closed in finally.
                                connection.disconnect();
                            }
                            else {
                                if (listener != null) {
                                    listener.onFailed(resCode, "请求异常");
                                }
                                break;
                            }
                        }
                    }

                } catch (Exception e) {
                    // Any exception, whether from the network, the inflater or the JSON, ends the
                    // loop without a retry and reports -1 with the exception text.
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onFailed(-1, e.toString());
                    }
                } finally {
                    if (connection != null) {
                        connection.disconnect(); // 将Http连接关闭掉
                    }
                }
            }
        }).start();
    }

    /**
     * Copies every map entry, sorts by key and joins the pairs; for example {b=2, a=1} with key K
     * gives a=1&b=2&sign= followed by the MD5 of a=1&b=2K.
     */
    public static String requestData2String(String phpLogKey, Map<String, Object> rawData) {
        HttpParams httpParams = new HttpParams(phpLogKey);
        for (String key:rawData.keySet()) {
            Object object = rawData.get(key);
            httpParams.addParam(key, object);
        }
        httpParams.sort();
        String result = httpParams.toString();
        return result;
    }

    /**
     * Both methods run on the worker thread started by send.
     */
    public interface ResponseListener {
        void onSuccess(String response);
        void onFailed(int errorCode, String msg);
    }

}
