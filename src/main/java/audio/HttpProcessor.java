/*
 * Sends a voice file to the server or fetches one back, each call on a new thread, and reports
 * each outcome to the notifier stored by init. Both requests read the answer body through
 * readAnswer and turn any IOException into the exception's text. makeHttpParams only builds a
 * query string and shares no state with the requests.
 */
package audio;

import android.app.Activity;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Uploads and downloads voice files on a background thread; every request is answered through
 * the notifier's HttpUploadResult / HttpDownloadResult with the request id, the HTTP status (-1
 * when the server could not be reached) and the server's answer.
 */
public class HttpProcessor {
	private static final String TAG = "cocos2d-x debug(java)";

	private static HttpProcessor sInstance = null;

	/**
	 * Read by the worker threads when a request ends. While init has not run it is null, and
	 * results are dropped.
	 */
	private ProcessResultNotify mNotifier = null;

	public static synchronized HttpProcessor getInstance() {
		if (sInstance == null) {
			sInstance = new HttpProcessor();
		}
		return sInstance;
	}

	public void init(ProcessResultNotify notifier, Activity activity) {
		mNotifier = notifier;
	}

	/**
	 * The query string for the voice URLs: the given parameters, then the game version ("8") and
	 * the channel ("9") set by JoyAudioLib.init.
	 */
	public String makeHttpParams(JSONObject params) {
		// Example: {"a":"x y"} with version v and channel c gives "?a=x+y&8=v&9=c". A key "8" or
		// "9" already in params is not replaced, so it then appears twice.
		StringBuilder sb = new StringBuilder();
		Iterator<String> keys = params.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			appendParam(sb, key, params.optString(key));
		}
		appendParam(sb, "8", JoyAudioLib.strGameVersion);
		appendParam(sb, "9", JoyAudioLib.strChannel);
		return sb.toString();
	}

	/**
	 * '?' goes before the first pair only, because the builder is still empty then. UTF-8 is
	 * required on every Java platform, so the catch is not reached in practice.
	 */
	private static void appendParam(StringBuilder sb, String key, String value) {
		try {
			sb.append(sb.length() == 0 ? '?' : '&').append(URLEncoder.encode(key, "UTF-8"))
					.append('=').append(URLEncoder.encode(value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	// Posts the file's bytes; the server answers the voice id.
	public void httpPostFile(final String url, final String requestID,
			final String filePath) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Stays -1 when the file cannot be read or no status arrives. A failure after
				// getResponseCode keeps the real status and reports the exception text.
				int code = -1;
				String answer;
				try {
					byte[] body = readFile(filePath);
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/octet-stream");
					// Must be set before getOutputStream. It sends Content-Length from the array
					// instead of letting the connection buffer the whole body.
					conn.setFixedLengthStreamingMode(body.length);
					OutputStream os = conn.getOutputStream();
					os.write(body);
					os.close();
					code = conn.getResponseCode();
					answer = new String(readAnswer(conn), "UTF-8");
					conn.disconnect();
				} catch (IOException e) {
					Log.e(TAG, "upload failed: " + e);
					answer = e.toString();
				}
				if (mNotifier != null) {
					mNotifier.HttpUploadResult(requestID, code, answer);
				}
			}
		}).start();
	}

	// Writes the answer to filePath when the server sends the file; otherwise reports its answer.
	public void httpDownload(final String url, final String requestID,
			final String filePath) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int code = -1;
				String answer;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					code = conn.getResponseCode();
					byte[] data = readAnswer(conn);
					conn.disconnect();
					// Only exactly 200 writes the file; any other status, other 2xx included,
					// reports the body text. A failure while writing the file reports 200 with the
					// exception text.
					if (code == HttpURLConnection.HTTP_OK) {
						FileOutputStream os = new FileOutputStream(filePath);
						os.write(data);
						os.close();
						answer = filePath;
					} else {
						answer = new String(data, "UTF-8");
					}
				} catch (IOException e) {
					Log.e(TAG, "download failed: " + e);
					answer = e.toString();
				}
				if (mNotifier != null) {
					mNotifier.HttpDownloadResult(requestID, code, answer);
				}
			}
		}).start();
	}

	private static byte[] readFile(String path) throws IOException {
		File file = new File(path);
		byte[] data = new byte[(int) file.length()];
		FileInputStream is = new FileInputStream(file);
		try {
			int off = 0;
			// Loops because one read may return fewer bytes than asked, and stops early at end of
			// stream.
			while (off < data.length) {
				int n = is.read(data, off, data.length - off);
				if (n < 0) {
					break;
				}
				off += n;
			}
		} finally {
			is.close();
		}
		return data;
	}

	private static byte[] readAnswer(HttpURLConnection conn) throws IOException {
		// A status below 400 is read from the input stream, any other from the error stream. The
		// error stream may be null, and then an empty array is returned.
		InputStream is = conn.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		if (is != null) {
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) > 0) {
				bos.write(buf, 0, n);
			}
			is.close();
		}
		return bos.toByteArray();
	}
}
