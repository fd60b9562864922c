// Stand-in for the iflytek speech recognizer (a cloud service): records 16-bit mono PCM from the
// microphone (AudioRecord) until stopListening, saves it to asr_audio_path and "recognises" it
// locally: the text says how long sound was heard; silence gives error 10118 (no speech).
package com.iflytek.cloud;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

public class SpeechRecognizer {
    private static SpeechRecognizer sRecognizer;
    private final HashMap<String, String> mParams = new HashMap<String, String>();
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private Session mSession;

    public static synchronized SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        if (sRecognizer == null) {
            sRecognizer = new SpeechRecognizer();
        }
        return sRecognizer;
    }

    public boolean setParameter(String key, String value) {
        if (value == null) {
            mParams.remove(key);
        } else {
            mParams.put(key, value);
        }
        return true;
    }

    /** Starts a session, cancelling any running one; results come on the main thread. */
    public int startListening(RecognizerListener listener) {
        destroySession();
        String rate = mParams.get(SpeechConstant.SAMPLE_RATE);
        mSession = new Session(listener, rate == null ? 16000 : Integer.parseInt(rate),
                mParams.get(SpeechConstant.ASR_AUDIO_PATH));
        new Thread(mSession).start();
        return ErrorCode.SUCCESS;
    }

    public void stopListening() {
        if (mSession != null) {
            mSession.listening = false;
        }
    }

    public boolean destroy() {
        destroySession();
        return true;
    }

    private void destroySession() {
        if (mSession != null) {
            mSession.cancelled = true;
            mSession.listening = false;
            mSession = null;
        }
    }

    private class Session implements Runnable {
        final RecognizerListener listener;
        final int rate;
        final String audioPath;
        volatile boolean listening = true;
        volatile boolean cancelled;

        Session(RecognizerListener listener, int rate, String audioPath) {
            this.listener = listener;
            this.rate = rate;
            this.audioPath = audioPath;
        }

        @Override
        public void run() {
            int size = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, rate,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                record.release();
                deliver(null, new SpeechError(ErrorCode.ERROR_AUDIO_RECORD, "recorder init failed"));
                return;
            }
            ByteArrayOutputStream pcm = new ByteArrayOutputStream();
            byte[] buffer = new byte[size];
            record.startRecording();
            int n = 0;
            while (listening && n >= 0) {
                n = record.read(buffer, 0, size);
                if (n > 0) {
                    pcm.write(buffer, 0, n);
                }
            }
            record.stop();
            record.release();
            byte[] audio = pcm.toByteArray();
            if (audioPath != null) {
                try {
                    FileOutputStream os = new FileOutputStream(audioPath);
                    os.write(audio);
                    os.close();
                } catch (IOException e) {
                    deliver(null, new SpeechError(ErrorCode.ERROR_AUDIO_RECORD, e.toString()));
                    return;
                }
            }
            if (n < 0) {
                deliver(null, new SpeechError(ErrorCode.ERROR_AUDIO_RECORD, "recorder read failed"));
                return;
            }
            // 20 ms frames whose RMS is above 500 count as sound.
            int frame = rate / 50 * 2;
            int soundFrames = 0;
            for (int off = 0; off + frame <= audio.length; off += frame) {
                double sum = 0;
                for (int i = off; i < off + frame; i += 2) {
                    int s = (short) ((audio[i] & 0xff) | (audio[i + 1] << 8));
                    sum += (double) s * s;
                }
                if (Math.sqrt(sum / (frame / 2)) > 500) {
                    soundFrames++;
                }
            }
            if (soundFrames == 0) {
                deliver(null, new SpeechError(ErrorCode.MSP_ERROR_NO_DATA, "no speech detected"));
            } else {
                deliver(new RecognizerResult(String.format(Locale.US, "%.2f s of speech",
                        soundFrames * 0.02)), null);
            }
        }

        private void deliver(final RecognizerResult result, final SpeechError error) {
            mMain.post(new Runnable() {
                @Override
                public void run() {
                    if (cancelled) {
                        return;
                    }
                    if (error != null) {
                        listener.onError(error);
                    } else {
                        listener.onResult(result, true);
                    }
                }
            });
        }
    }
}
