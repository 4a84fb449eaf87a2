package com.go.musix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import apistub.ApiServer;

import java.nio.file.Paths;
import java.util.concurrent.Callable;

/**
 * Starts the API stand-in server on a free port and points the app at it; runs the main looper
 * until background work has come back.
 */
public class TestServer {

    private static ApiServer server;

    public static void start() throws Exception {
        if (server == null) {
            server = ApiServer.start(0, Paths.get("stubs/catalog.tsv"));
        }
        System.setProperty(Utils.API_BASE_PROPERTY, server.getBaseUrl());
    }

    public static void stop() {
        if (server != null) server.stop();
        server = null;
    }

    /**
     * Idles the main looper until the condition holds, failing after ten seconds.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }
}
