package com.dorvivel.legendofwarriors;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;
import com.valnetec.analyse.AnalyseTest;
import com.veltevio.jni.usersystem.UserSystemManager;

import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.AccountServer;
import stubs.StatsServer;

/**
 * The start command (README), not a test: the stand-in servers up, the game started as the
 * Android host starts it, then the login that the game's login button asks for; the lines that
 * begin with "engine:" are what the engine receives.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        // The servers are up before the game starts and asks for them.
        AccountServer.start();
        StatsServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending",
                "InAppBillingService"), new IInAppBillingService.Stub(app));
        AnalyseTest.network(app, "WIFI"); // the host's network (Robolectric's has no type name)
        final PrintStream out = System.out;
        final StringBuilder engine = new StringBuilder();
        // Tees stdout: each byte goes to the real console and into the buffer. Each byte becomes
        // one char, so text beyond ASCII is split in the buffer; the searched text is ASCII.
        System.setOut(new PrintStream(new OutputStream() {
            @Override public void write(int b) {
                out.write(b);
                engine.append((char) b);
            }
        }, true));
        Robolectric.buildActivity(GYActivity.class).setup();
        UserSystemManager.login();
        // Stops at the first engine callback, or after 1000 rounds of 10 ms without failing, since
        // this is not a test.
        for (int i = 0; i < 1000 && engine.indexOf("engine: UserSystemCallback") < 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
