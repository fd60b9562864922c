/*
 * Records microphone audio as 8000 Hz mono 16-bit PCM, encodes it through VoiceProcessor into a
 * file, decodes such files and plays them back, and hands voice files to HttpProcessor for upload
 * and download. All state lives in static fields shared between the caller, one record thread and
 * one play thread. init stores the notifier and server settings, and initRecord and initPlay store
 * the file paths that the threads started by startRecord and startPlay later read. Each worker
 * thread clears its own thread field and reports its outcome through ProcessResultNotify when it
 * ends, and stopRecord or stopPlay end a loop early by clearing a flag.
 */
package audio;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class JoyAudioLib {
	private static String TAG = "cocos2d-x debug(java)";

	/**
	 * At 8000 samples per second of two-byte mono samples, one second of raw audio is 16000 bytes.
	 */
	private static final int mSampleRateInHz = 8000;

	private static final int mStreamType = AudioManager.STREAM_MUSIC;
	private static final int mAudioFormat = AudioFormat.ENCODING_PCM_16BIT;
	private static final int mMode = AudioTrack.MODE_STREAM;

	// 录音相关变量
	private static boolean isRecording = false;
	private static boolean isPlaying = false;
	private static Thread recordThread = null;
	/**
	 * Non-null while a record or play thread is running, so startRecord and startPlay refuse to
	 * start a second one; each thread sets its own field back to null when it finishes.
	 */
	private static Thread playThread = null;
	private static AudioRecord mAudioRecord = null;

	private static AudioTrack audioTrack = null;

	/**
	 * Reasons passed to the notifier; the stop methods and the timer overwrite them while a thread
	 * runs, so the value read at the end tells why it ended.
	 */
	private static String strRecReason = "";
	private static String strPlayReason = "";

	// 通知结果
	private static ProcessResultNotify callbackNotifier = null;

	private static Timer mRecordTimer;
	private static TimerTask mRecordTimerTask;

	public static String strUploadUrl = "";
	public static String strDownloadUrl = "";
	public static String strGameVersion = "";
	public static String strChannel = "";

	// user info
	public static String strAccount = "";
	/**
	 * Overwritten by every accepted upload or download call; the level stays -1 until the first
	 * one.
	 */
	public static String strPlayerServer = "";
	public static String strCharacterName = "";
	public static int nPlayerLevel = -1;

	/**
	 * These paths are only stored by initRecord and initPlay, so those must be called before the
	 * matching start method, whose thread reads them.
	 */
	private static String encodedFile = ""; // 编码后文件
	private static String decodedFile = ""; // 待播放文件

	// 初始化函数
	public static void init(final ProcessResultNotify notifier,
			final Activity activity, final String upUrl,
			final String downUrl, final String gameVer, final String channel) {
		// The same notifier is handed to HttpProcessor, so record, play and HTTP results all go to
		// one object.
		callbackNotifier = notifier;

		HttpProcessor.getInstance().init(notifier, activity);

		strUploadUrl = upUrl;
		strDownloadUrl = downUrl;
		strGameVersion = gameVer;

		strChannel = channel;
	}

	// fullpath为编码后文件的完整路径
	public static boolean initRecord(String fullpath) {
		// Always returns true; nothing is opened or checked here, so a bad path only shows up as a
		// failure inside the record thread.
		encodedFile = fullpath;

		return true;
	}

	// 开始录音
	public static void startRecord() {
		// recordThread stays non-null until the thread ends on any path, so a call during
		// recording is dropped with only a log line and no callback.
		if (null != recordThread) {
			Log.e(TAG, "Alread in recording, record request canceled!");
			return; // 已经在录音了
		}

		recordThread = new Thread(new Runnable() {

			@Override
			public void run() {
				FileOutputStream os = null;
				try {
					strRecReason = "";
					isRecording = true;

					// 获取多少字节的数据
					int bufferRead = 0;
					int bufferSize = AudioRecord.getMinBufferSize(
							mSampleRateInHz, AudioFormat.CHANNEL_IN_MONO,
							mAudioFormat);
					mAudioRecord = new AudioRecord(
							MediaRecorder.AudioSource.MIC,
							mSampleRateInHz, AudioFormat.CHANNEL_IN_MONO, // 设置为单音道
							mAudioFormat, bufferSize);
					// This branch releases the recorder, clears the shared fields and reports
					// failure before the timer is started.
					if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
						mAudioRecord.release();
						isRecording = false;
						// 通知录音结果
						if (callbackNotifier != null) {
							callbackNotifier.RecordStatusNotify(false,
									"Init recorder failed!");
						}
						mAudioRecord = null;
						recordThread = null;
						return;
					}
					byte[] buffer = new byte[bufferSize];

					// 开启录音定时器
					mRecordTimer = new Timer();
					// The task calls stopRecord, which writes "stop", and then writes "max", so a
					// recording cut off by the time limit reports "max".
					mRecordTimerTask = new TimerTask() {

						@Override
						public void run() {
							stopRecord();
							strRecReason = "max";
						}

					};
					// 60000 ms caps a recording at about 960000 raw bytes (60 × 16000) before
					// encoding.
					mRecordTimer.schedule(mRecordTimerTask, 60000); // 60秒钟录音最大长度
					// 开始
					mAudioRecord.startRecording();
					// 按新的打开文件
					File file = new File(encodedFile);
					if (file.exists()) {
						file.delete();
					}
					// The old file was deleted just above, so append mode still starts from an
					// empty file.
					os = new FileOutputStream(file, true);
					while (isRecording) {
						// The loop ends when stopRecord or the timer clears isRecording, or when a
						// read returns ERROR_INVALID_OPERATION.
						bufferRead = mAudioRecord.read(buffer, 0, bufferSize);

						// 如果读取数据失败
						if (AudioRecord.ERROR_INVALID_OPERATION == bufferRead) {
							strRecReason = "error";
							break;
						}

						// Each chunk is encoded on its own and the results are written one after
						// another; a null result writes nothing for that chunk.
						byte[] rlt = VoiceProcessor
								.Encode(20, buffer);
						if (null != rlt) {
							os.write(rlt, 0, rlt.length);
						}
					}
					// The recorder is released and recordThread cleared before the notifier is
					// told, so a startRecord made from inside the callback finds the fields free.
					os.close();
					// 关闭定时器
					if (null != mRecordTimer) {
						mRecordTimer.cancel();
						mRecordTimer = null;
					}
					// 录音结束
					mAudioRecord.stop();
					mAudioRecord.release();
					mAudioRecord = null;
					recordThread = null;
					isRecording = false;
					// 通知录音结果
					if (callbackNotifier != null) {
						callbackNotifier
								.RecordStatusNotify(true, strRecReason);
					}
					// 关闭音频资源
					mAudioRecord = null;
					recordThread = null;
				} catch (Throwable t) {
					Log.e(TAG, "Record Error");
					strRecReason = "Record error";
					// 关闭定时器
					if (null != mRecordTimerTask) {
						mRecordTimerTask.cancel();
						mRecordTimerTask = null;
					}
					if (null != mRecordTimer) {
						mRecordTimer.cancel();
						mRecordTimer = null;
					}
					if (null != os) {
						try {
							os.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// 关闭音频资源; there is none when the constructor threw, and one that failed to
					// initialise was already released above.
					if (null != mAudioRecord && mAudioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
						mAudioRecord.stop();
						mAudioRecord.release();
					}
					mAudioRecord = null;
					recordThread = null;
					isRecording = false;
					if (callbackNotifier != null) {
						callbackNotifier
								.RecordStatusNotify(false, strRecReason);
					}
				}
			}
		});

		recordThread.start();
	}

	// 结束录音
	public static void stopRecord() {
		strRecReason = "stop";
		isRecording = false; // 设置为false

		// 关闭定时器
		if (null != mRecordTimer) {
			mRecordTimer.cancel();
			mRecordTimer = null;
		}

		if (null != mRecordTimerTask) {
			mRecordTimerTask.cancel();
			mRecordTimerTask = null;
		}
	}
	
	/**
	 * Encodes an already recorded raw file in one pass: it reads fullPath whole, writes the
	 * encoded bytes to the path set by initRecord, then reports success with content as the reason
	 * when strRecReason is empty, otherwise failure with strRecReason. strRecReason must not be
	 * null. File errors are reported as failure with "Record error".
	 */
	public static void stopRecordNew(String fullPath,String strRecReason,String content){
		File file = new File(fullPath);
		try {
			FileInputStream infile = new FileInputStream(file);
			byte[] buffer = new byte[(int) file.length() + 1];
			infile.read(buffer);
			infile.close();
			// 编码
			byte[] rlt = VoiceProcessor.Encode(20, buffer);
			File file2 = new File(encodedFile);
			if (file2.exists()) {
				file2.delete();
			}
			FileOutputStream os = new FileOutputStream(file2);
			os.write(rlt, 0, rlt.length);
			os.close();
			if (callbackNotifier != null) {
				if(strRecReason.equals("")){
					callbackNotifier.RecordStatusNotify(true, content);
				}else{
					callbackNotifier.RecordStatusNotify(false, strRecReason);
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			if (callbackNotifier != null) {
				callbackNotifier.RecordStatusNotify(false, "Record error");
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (callbackNotifier != null) {
				callbackNotifier.RecordStatusNotify(false, "Record error");
			}
		}
		
	}

	// 初始化播放声音
	public static boolean initPlay(String fullpath) {
		decodedFile = fullpath;

		return true;
	}

	// 开始播放录音
	public static void startPlay() {
		// A call while a play thread exists does nothing and sends no callback.
		if (playThread == null) {
			playThread = new Thread(new Runnable() {

				@Override
				public void run() {
					//setPriority
					android.os.Process
							.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
					try {
						isPlaying = true;
						int bufSize = AudioTrack.getMinBufferSize(
								mSampleRateInHz,
								AudioFormat.CHANNEL_OUT_MONO,
								mAudioFormat);
						// Doubles the minimum buffer and rounds up to the next multiple of 800
						// bytes; for example a minimum of 640 gives 1280 / 800 = 1, then (1 + 1) ×
						// 800 = 1600 bytes per write.
						final int mBestPlaySize = (bufSize * 2 / 800 + 1) * 800;// 根据最小的buffer大小得到高效的可以播放的大小
						audioTrack = new AudioTrack(mStreamType,
								mSampleRateInHz,
								AudioFormat.CHANNEL_OUT_MONO,
								mAudioFormat, bufSize, mMode);
						audioTrack.setStereoVolume(1.0f, 1.0f);// 设置音量

						// Default reason for playing to the end; stopPlay overwrites it with
						// "stop", so the same success callback tells the two apart.
						strPlayReason = "end";

						int mRetCode = 0;
						int mPlayOffset = 0;
						boolean stream_playing = false;

						// 读取待播放文件
						File voiceFile = new File(decodedFile);
						FileInputStream fis = new FileInputStream(voiceFile);
						byte[] srcData = new byte[(int) voiceFile.length()];
						fis.read(srcData, 0, (int) voiceFile.length());
						fis.close();

						// 解码
						srcData = VoiceProcessor.Decode(
								20, 1, srcData);

						int playBytes = mBestPlaySize;
						// Keeps the first write inside the data when the decoded audio is shorter
						// than one chunk.
						if (playBytes > srcData.length) {
							playBytes = srcData.length;
						}

						while (isPlaying) {
							// The last write is shortened to what is left and also ends the loop;
							// with 4000 bytes and 1600-byte chunks the writes are 1600, 1600 and
							// 800.
							if ((mPlayOffset + playBytes) >= srcData.length) {
								isPlaying = false;
								playBytes = srcData.length - mPlayOffset;
							}

							mRetCode = audioTrack.write(srcData, mPlayOffset,
									playBytes);
							// play is called after the first write, so the track already has data
							// queued when it starts.
							if (!stream_playing) {
								// 开始播放
								audioTrack.play();
								stream_playing = true;
							}
							// 如果写数据失败
							if (AudioRecord.ERROR_INVALID_OPERATION == mRetCode) {
								break;
							}
							mPlayOffset += playBytes;
						}
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// Playing to the end, stopPlay and a failed write all arrive here and
						// report true with strPlayReason; only an exception reports false with
						// "error".
						audioTrack.stop();
						audioTrack.release();
						audioTrack = null;
						playThread = null;
						// 通知播放结果
						if (callbackNotifier != null) {
							callbackNotifier.PlayStatusNotfiy(true,
									strPlayReason);
						}
					} catch (Throwable t) {
						if (callbackNotifier != null) {
							callbackNotifier.PlayStatusNotfiy(false, "error");
						}
						audioTrack.stop();
						audioTrack.release();
						audioTrack = null;
						playThread = null;
					}
				}

			});

			playThread.start();
		}
	}

	// 结束放录音
	public static void stopPlay() {
		// Only clears the flag; the play thread finishes its current write, then stops the track
		// and reports "stop".
		strPlayReason = "stop";
		isPlaying = false; // 设置为false
	}

	// 上传语音文件
	public static boolean uploadVoiceFile(final String path,
			final String requestID, final String account,
			final String playSrv, final String player, final int level) {
		boolean bResult = false;
		// The do-while(false) lets each check break out to return false.
		do {
			// 存储用户信息
			if (null == path || null == requestID || null == account
					|| null == playSrv || null == player
					|| path.length() == 0 || requestID.length() == 0
					|| account.length() == 0 || playSrv.length() == 0
					|| player.length() == 0) {
				break;
			}
			// User info is stored only once all text arguments are non-null and non-empty; level
			// is not checked.
			strAccount = account;
			strPlayerServer = playSrv;
			strCharacterName = player;
			nPlayerLevel = level;
			// 请求参数
			JSONObject jsonParamOri = new JSONObject();
			try {
				jsonParamOri.put("28", account);
				jsonParamOri.put("29", playSrv);
				jsonParamOri.put("30", player);
				jsonParamOri.put("31", "" + level);
			} catch (JSONException e) {
				e.printStackTrace();
				break;
			}
			// HttpProcessor turns the parameter object into a string that is appended directly to
			// the upload URL.
			String strParam = HttpProcessor.getInstance().makeHttpParams(
					jsonParamOri);
			// 发送数据
			HttpProcessor.getInstance().httpPostFile(strUploadUrl + strParam,
					requestID, path);
			// True only means the request was passed to HttpProcessor, not that the transfer
			// succeeded.
			bResult = true;
		} while (false);
		return bResult;
	}

	// 下载语音文件
	public static boolean downloadVoiceFile(final String path,
			final String requestID, final String voiceID, final String account,
			final String playSrv, final String player, final int level) {
		// Same checks and parameters as uploadVoiceFile plus a non-empty voiceID, with the request
		// going to the download URL.
		boolean bResult = false;
		do {
			// 存储用户信息
			if (null == path || null == requestID || null == voiceID
					|| null == account || null == playSrv || null == player
					|| path.length() == 0 || requestID.length() == 0
					|| voiceID.length() == 0 || account.length() == 0
					|| playSrv.length() == 0 || player.length() == 0) {
				break;
			}
			strAccount = account;
			strPlayerServer = playSrv;
			strCharacterName = player;
			nPlayerLevel = level;
			// 请求参数
			JSONObject jsonParamOri = new JSONObject();
			try {
				jsonParamOri.put("28", account);
				jsonParamOri.put("29", playSrv);
				jsonParamOri.put("30", player);
				jsonParamOri.put("31", "" + level);
				jsonParamOri.put("96", voiceID);
			} catch (JSONException e) {
				e.printStackTrace();
				break;
			}
			String strParam = HttpProcessor.getInstance().makeHttpParams(
					jsonParamOri);
			// 下载数据
			HttpProcessor.getInstance().httpDownload(
					strDownloadUrl + strParam, requestID, path);
			bResult = true;
		} while (false);
		return bResult;
	}
}
