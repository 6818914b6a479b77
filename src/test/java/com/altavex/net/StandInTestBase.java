package com.altavex.net;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in server with the seed data for each test and sends the app's HTTP through it
 * (the JVM's proxy settings), as the README's start command does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTestBase {

    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        // Screens of earlier tests stay subscribed to the one EventBus of the process: a new one.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        server = new StandInServer(StandInServer.readSeed());
        int port = server.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (replies arrive on the main thread). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper while the condition holds, for at most the given time, for a reply that
     * must not change anything: the caller checks afterwards that it did not.
     */
    protected static void runWhile(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the given toast text. */
    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(toast()));
    }

    /** The latest toast's text, also of the toasts that show it in their own view (ToastUtil). */
    protected static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        View view = toast == null ? null : toast.getView();
        return view != null && view.findViewById(R.id.toast_text) != null
                ? ((TextView) view.findViewById(R.id.toast_text)).getText().toString() : ShadowToast.getTextOfLatestToast();
    }
}
