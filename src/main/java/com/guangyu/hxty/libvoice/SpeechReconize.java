/*
 * Drives one recording at a time. starListening clears the text, configures the shared recognizer
 * and starts it, and stopListening ends capture. The listener collects results until the last one
 * or an error, then complete posts one message to the handler. initFromJave must run first,
 * because the recognizer is created with its activity and complete posts through its handler.
 */
package com.guangyu.hxty.libvoice;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

import audio.JoyAudioConfig.JoyAudioNativeInterface;

/**
 * Records a voice message through the iflytek recognizer, which saves the raw 8 kHz 16-bit mono
 * PCM to the given path; when it is done the handler gets VOICE_RECONIZE_COMPLETE with
 * "strRecReason" ("" on success, else why it failed) and "content" (the recognised text).
 */
public class SpeechReconize {
	private static SpeechReconize sInstance = null;

	private Activity mActivity;
	private Handler mHandler;
	private SpeechRecognizer mIat;
	private String mFullPath;
	/**
	 * Reset at each start. Results accumulate here so complete can send the full text, also when
	 * an error ends the recording.
	 */
	private final StringBuilder mContent = new StringBuilder();

	public static SpeechReconize getInstance() {
		if (sInstance == null) {
			sInstance = new SpeechReconize();
		}
		return sInstance;
	}

	public void initFromJave(Activity activity, Handler handler) {
		mActivity = activity;
		mHandler = handler;
	}

	public void starListening(String fullPath) {
		mFullPath = fullPath;
		mContent.setLength(0);
		if (mIat == null) {
			// Created on first use and reused for later recordings until onDestroy clears it.
			mIat = SpeechRecognizer.createRecognizer(mActivity, null);
		}
		mIat.setParameter(SpeechConstant.SAMPLE_RATE, "8000");
		mIat.setParameter(SpeechConstant.AUDIO_FORMAT, "pcm");
		mIat.setParameter(SpeechConstant.ASR_AUDIO_PATH, fullPath);
		mIat.setParameter(SpeechConstant.RESULT_TYPE, "plain");
		int ret = mIat.startListening(mListener);
		// A failed start posts the same completion message, with the error code in the reason and
		// an empty text, so the handler follows one path for every failure.
		if (ret != ErrorCode.SUCCESS) {
			complete("start listening failed (error code " + ret + ")");
		}
	}

	public void stopListening() {
		if (mIat != null) {
			mIat.stopListening();
		}
	}

	public String getFullPath() {
		return mFullPath;
	}

	public void onDestroy() {
		if (mIat != null) {
			mIat.destroy();
			mIat = null;
		}
	}

	private void complete(String reason) {
		Bundle data = new Bundle();
		data.putString("strRecReason", reason);
		data.putString("content", mContent.toString());
		Message msg = mHandler.obtainMessage(
				JoyAudioNativeInterface.VOICE_RECONIZE_COMPLETE.ordinal(), data);
		mHandler.sendMessage(msg);
	}

	private final RecognizerListener mListener = new RecognizerListener() {
		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			// Results are joined in arrival order. Only the isLast result calls complete; earlier
			// ones just append.
			mContent.append(results.getResultString());
			if (isLast) {
				complete("");
			}
		}

		@Override
		public void onError(SpeechError error) {
			complete(error.getPlainDescription(true));
		}

		@Override
		public void onVolumeChanged(int volume, byte[] data) {
		}

		@Override
		public void onBeginOfSpeech() {
		}

		@Override
		public void onEndOfSpeech() {
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
	};
}
