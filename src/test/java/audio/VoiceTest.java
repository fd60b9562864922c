/*
 * Drives the voice feature end to end under Robolectric. The game activity is started, voice is
 * set up against a local VoiceServer, and the microphone and speaker are replaced by shadows.
 * Every report the engine gets is copied onto a queue. nextReport runs main-looper work while it
 * polls, so each test reads results in order. The tests cover a full round of recording, upload,
 * download and playback, a silent recording, a recorder that cannot be built, a stopped playback,
 * and refused or failed transfers.
 */
package audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.media.AudioRecord;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;
import com.dorvivel.legendofwarriors.GYActivity;
import com.valnetec.analyse.AnalyseTest;
import com.veltevio.utils.UtilsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.VoiceServer;

/** The engine's voice calls, from JoyAudioLibJNIWrapper's static methods to the engine's reports. */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
    /**
     * The role sent with each transfer; its four values come back at the server as parameters 28
     * to 31.
     */
    private static final String ROLE =
            "{\"userid\":\"u1\",\"serverid\":\"s1\",\"rolename\":\"Hero\",\"rolelevel\":12}";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A blocking queue, so the test thread can wait for reports added on other threads.
     */
    private final LinkedBlockingQueue<String> reports = new LinkedBlockingQueue<String>();
    /**
     * Every byte written to any AudioTrack, collected by the listener set in setUp.
     */
    private final ByteArrayOutputStream played = new ByteArrayOutputStream();
    /**
     * How many bytes of the current pcm the fake microphone has handed out; record waits on this
     * count.
     */
    private final AtomicInteger fed = new AtomicInteger();
    private VoiceServer server;

    /** Passes every report on to the engine and keeps a copy. */
    class EngineReports extends JoyAudioLibJNIWrapper.NativeNotify {
        @Override
        public void RecordStatusNotify(boolean ok, String reason) {
            // super runs first so the engine still gets each report; the copy is queued after.
            super.RecordStatusNotify(ok, reason);
            reports.add("record " + ok + " " + reason);
        }

        @Override
        public void PlayStatusNotfiy(boolean ok, String reason) {
            super.PlayStatusNotfiy(ok, reason);
            reports.add("play " + ok + " " + reason);
        }

        @Override
        public void HttpUploadResult(String id, int code, String answer) {
            super.HttpUploadResult(id, code, answer);
            reports.add("upload " + id + " " + code + " " + answer);
        }

        @Override
        public void HttpDownloadResult(String id, int code, String answer) {
            super.HttpDownloadResult(id, code, answer);
            reports.add("download " + id + " " + code + " " + answer);
        }
    }

    @Before
    public void setUp() throws IOException {
        // The game as the host starts it (the store bound): GYBaseActivity.onCreate sets voice up.
        Application app = RuntimeEnvironment.getApplication();
        // Binding the billing service reaches a local stub, so the activity's store setup can go
        // ahead.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending",
                "InAppBillingService"), new IInAppBillingService.Stub(app));
        AnalyseTest.network(app, "WIFI"); // Robolectric's own network has no type name
        Robolectric.buildActivity(GYActivity.class).setup();
        // Set after the activity is up, so the tests see every report from here on.
        JoyAudioLibJNIWrapper.sNativeNotify = new EngineReports();
        // Each buffer the player writes is appended to played, which the first test compares with
        // the recorded PCM.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.write(data, 0, data.length));
        server = new VoiceServer();
        // The version 1.1.6 comes back as server parameter 8, and the suffix a7 ends the channel
        // string checked in the first test.
        JoyAudioLibJNIWrapper.initFromNative(server.upUrl(), server.downUrl(), "1.1.6", "a7");
        idle();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        AnalyseTest.restart(); // the game's analytics requests end while its application is up
        Thread.setDefaultUncaughtExceptionHandler(null); // GYApplication's crash reporter would end the JVM
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String nextReport() throws InterruptedException {
        // Up to 500 rounds of 20 ms, about 10 s in all, with main-looper work run between polls.
        // It returns null when no report came.
        for (int i = 0; i < 500; i++) {
            idle();
            String r = reports.poll(20, TimeUnit.MILLISECONDS);
            if (r != null) {
                return r;
            }
        }
        return null;
    }

    /** 8 kHz 16-bit little-endian mono: a 440 Hz tone of toneMs, then silenceMs of silence. */
    private static byte[] pcm(int toneMs, int silenceMs) {
        // 8 samples per millisecond at 8 kHz, so 1000 ms gives 8000 samples.
        int tone = toneMs * 8;
        // Two bytes per sample, and the silent tail stays at the zeros the array starts with;
        // pcm(1000, 500) is (8000 + 4000) × 2 = 24000 bytes.
        byte[] b = new byte[(tone + silenceMs * 8) * 2];
        for (int i = 0; i < tone; i++) {
            // An amplitude of 8000 fits in a signed 16-bit sample.
            int s = (int) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000.0));
            // Low byte first, then the high byte: little-endian.
            b[2 * i] = (byte) s;
            b[2 * i + 1] = (byte) (s >> 8);
        }
        return b;
    }

    /** The microphone gives pcm, then nothing. */
    private void feed(final byte[] pcm) {
        // Reset so each feed hands out pcm from its first byte.
        fed.set(0);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int off, int size, boolean blocking) {
                // Hands out at most size bytes, starting where the last read stopped.
                int n = Math.min(size, pcm.length - fed.get());
                // Once pcm is used up, the source sleeps briefly and returns 0 instead of ending,
                // so the recorder keeps running until stopRecord.
                if (n <= 0) {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    return 0;
                }
                System.arraycopy(pcm, fed.get(), data, off, n);
                fed.addAndGet(n);
                return n;
            }
        });
    }

    /** startRecord, the microphone heard out, stopRecord: the engine's record report. */
    private String record(String path, byte[] pcm) throws InterruptedException {
        feed(pcm);
        assertTrue(JoyAudioLibJNIWrapper.startRecord(path));
        idle();
        // Waits up to about 5 s for the recorder to read all of pcm, so stopRecord does not cut
        // the input short.
        for (int i = 0; i < 500 && fed.get() < pcm.length; i++) {
            Thread.sleep(10);
        }
        JoyAudioLibJNIWrapper.stopRecord();
        return nextReport();
    }

    @Test
    public void recordUploadDownloadAndPlay() throws Exception {
        assertEquals(server.upUrl(), JoyAudioLib.strUploadUrl);
        assertEquals(server.downUrl(), JoyAudioLib.strDownloadUrl);
        // The channel is the manifest channel id, then #, then the suffix given to initFromNative.
        String channel = UtilsHelper.getChannelID() + "#a7";
        assertEquals(channel, JoyAudioLib.strChannel);

        // Record 1 s of tone and 0.5 s of silence: 75 frames of 320 bytes, plus the byte
        // stopRecordNew adds, encode to 76 frames of 160 bytes.
        byte[] pcm = pcm(1000, 500);
        String raw = tmp.getRoot() + "/msg";
        // 1 s of tone is reported as 1.00 s of speech; the trailing half second of silence is not
        // counted.
        assertEquals("record true 1.00 s of speech", record(raw, pcm));
        // The raw file holds exactly the bytes the microphone gave.
        assertArrayEquals(pcm, Files.readAllBytes(new File(raw).toPath()));
        byte[] encoded = Files.readAllBytes(new File(raw + "gy").toPath());
        // 76 frames × 160 bytes = 12160 bytes in the encoded file, whose name is the raw path plus
        // gy.
        assertEquals(76 * 160, encoded.length);

        assertTrue(JoyAudioLibJNIWrapper.uploadVoiceFile(raw + "gy", "up1", ROLE));
        String upload = nextReport();
        assertTrue(upload, upload.startsWith("upload up1 200 "));
        // The rest of the report after code 200 is the server's answer, the voice id, ending in a
        // newline.
        String voiceId = upload.substring("upload up1 200 ".length());
        assertTrue(voiceId.endsWith("\n"));
        // trim drops that newline before the server is asked for the stored bytes, which must
        // equal the encoded file.
        assertArrayEquals(encoded, server.voice(voiceId.trim()));
        Map<String, String> p = server.lastParams;
        // Parameters 28 to 31 carry the role's user, server, name and level, 8 the version and 9
        // the channel.
        assertEquals("u1 s1 Hero 12 1.1.6 " + channel, p.get("28") + " " + p.get("29") + " "
                + p.get("30") + " " + p.get("31") + " " + p.get("8") + " " + p.get("9"));

        String got = tmp.getRoot() + "/got";
        // The id still ends in its newline; the last test shows newlines are stripped before the
        // request.
        assertTrue(JoyAudioLibJNIWrapper.downloadVoiceFile(got, "dl1", voiceId, ROLE));
        // A successful download reports the local path as its answer.
        assertEquals("download dl1 200 " + got, nextReport());
        assertArrayEquals(encoded, Files.readAllBytes(new File(got).toPath()));

        assertTrue(JoyAudioLibJNIWrapper.startPlay(got));
        idle();
        assertEquals("play true end", nextReport());
        byte[] out = played.toByteArray();
        // Decoding 76 frames gives 76 × 320 = 24320 bytes, against the 24000 recorded.
        assertEquals(76 * 320, out.length);
        for (int i = 0; i < out.length; i += 2) {
            // Past the recorded length, the expected sample is silence, 0.
            int want = i < pcm.length ? (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8)) : 0;
            int was = (short) ((out[i] & 0xff) | (out[i + 1] << 8));
            // The coding is lossy, so each sample may differ by an eighth of the expected value
            // plus 40; an expected 8000 allows 1040.
            assertTrue(i + ": " + want + " " + was, Math.abs(want - was) <= Math.abs(want) / 8 + 40);
        }
    }

    @Test
    public void silenceIsAFailedRecording() throws Exception {
        String raw = tmp.getRoot() + "/quiet";
        // Only 300 ms of silence is fed: the recording is reported as failed with code 10118, yet
        // an encoded file is still written.
        assertEquals("record false no speech detected (error code 10118)", record(raw, pcm(0, 300)));
        // 300 ms is 4800 bytes, or 15 frames of 320; the added byte makes 16 encoded frames of 160
        // bytes.
        assertEquals(16 * 160, new File(raw + "gy").length());
    }

    /** A device that cannot record at 8 kHz: getMinBufferSize answers ERROR_BAD_VALUE. */
    @Implements(AudioRecord.class)
    public static class No8kHzRecorder {
        /**
         * Stands in for the native buffer-size query for every rate and format, so no AudioRecord
         * can be sized.
         */
        @Implementation
        protected static int native_get_min_buff_size(int rate, int channels, int format) {
            return AudioRecord.ERROR_BAD_VALUE;
        }
    }

    @Test
    @Config(shadows = No8kHzRecorder.class)
    public void recorderThatCannotBeMadeFailsEachStart() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(null); // a dying record thread fails this test, not the JVM
        JoyAudioLib.initRecord(tmp.getRoot() + "/rec");
        JoyAudioLib.startRecord();
        assertEquals("record false Record error", nextReport());
        JoyAudioLib.startRecord(); // not refused as still recording
        assertEquals("record false Record error", nextReport());
    }

    @Test
    public void stopPlayEndsWithStop() throws Exception {
        String file = tmp.getRoot() + "/tone";
        FileOutputStream os = new FileOutputStream(file);
        // Writes a playable file straight through VoiceProcessor.Encode, with no recording or
        // network step.
        os.write(VoiceProcessor.Encode(20, pcm(2000, 0)));
        os.close();
        assertTrue(JoyAudioLibJNIWrapper.startPlay(file));
        idle();
        // Waits until sound has come out, so stopPlay stops a running playback rather than one not
        // yet begun.
        for (int i = 0; i < 500 && played.size() == 0; i++) {
            Thread.sleep(5);
        }
        JoyAudioLibJNIWrapper.stopPlay();
        idle();
        // A stopped playback reports stop, where one that finished reports end.
        assertEquals("play true stop", nextReport());
    }

    @Test
    public void refusalsAndDownloadFailures() throws Exception {
        String file = tmp.getRoot() + "/x";
        // Removing the name leaves rolename empty, which both transfer calls refuse.
        String noName = ROLE.replace("Hero", "");
        assertFalse(JoyAudioLibJNIWrapper.uploadVoiceFile(file, "u2", noName));
        assertFalse(JoyAudioLibJNIWrapper.downloadVoiceFile(file, "d2", "v1", noName));
        // An id of newlines only is empty once they are stripped.
        assertFalse(JoyAudioLibJNIWrapper.downloadVoiceFile(file, "d3", "\n\n", ROLE));
        // None of the refused calls reached the server.
        assertNull(server.lastParams);

        // Trailing newlines are removed, so the server is asked for v77.
        assertTrue(JoyAudioLibJNIWrapper.downloadVoiceFile(file, "d4", "v77\n\n", ROLE));
        // The server's 404 answer text is passed through as the report's answer.
        assertEquals("download d4 404 no voice v77\n", nextReport());
        assertEquals("v77", server.lastParams.get("96"));
        // A failed download leaves no file at the path.
        assertFalse(new File(file).exists());
        // The single failure produced exactly one report.
        assertNull(reports.poll());
    }
}
