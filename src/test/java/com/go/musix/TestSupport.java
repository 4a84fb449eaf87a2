package com.go.musix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import apistub.ApiServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Base of the tests that reach the API stand-in server: starts it on a free port and points the
 * app at it. Helpers run the main looper until background work has come back and tap rows as a
 * finger would.
 */
public class TestSupport {

    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = ApiServer.start(0, Paths.get("stubs/catalog.tsv"));
        }
        System.setProperty(Utils.API_BASE_PROPERTY, server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) server.stop();
        server = null;
    }

    /**
     * Runs the main looper until the condition holds, failing after about twenty seconds.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) return;
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }

    /**
     * Waits until every AsyncTask queued so far on the serial executor has run, then runs what
     * they posted back.
     */
    public static void drainAsyncTasks() throws Exception {
        final boolean[] reached = new boolean[1];
        AsyncTask.SERIAL_EXECUTOR.execute(() -> reached[0] = true);
        waitFor(() -> reached[0]);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void tap(final RecyclerView list, final int position) throws Exception {
        waitFor(() -> list.getLayoutManager().findViewByPosition(position) != null);
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The next intent the activity started whose component class or action is the one given,
     * skipping others; null when none.
     */
    public static Intent started(Activity from, String classOrAction) {
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (classOrAction.equals(i.getAction())
                    || i.getComponent() != null && classOrAction.equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }
}
