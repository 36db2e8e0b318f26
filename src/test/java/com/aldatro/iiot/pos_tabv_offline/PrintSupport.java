/*
 * Test helpers for the printer tests. A one-job loopback printer accepts a single connection and
 * collects everything sent until the sender closes it. The file also holds a free-port finder, an
 * exact-length stream reader and a polling waitFor. waitFor runs the main looper between checks,
 * so callbacks from worker threads become visible.
 */
package com.aldatro.iiot.pos_tabv_offline;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** A loopback printer for one job, and waiting for printer callbacks posted to the main thread. */
class PrintSupport implements AutoCloseable {
    final ServerSocket server;
    final Future<byte[]> job;

    PrintSupport() throws Exception {
        // Port 0 lets the system pick a free port; binding to loopback keeps the printer local,
        // with a backlog of 5.
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        // The job accepts exactly once and reads to end of stream, so its bytes are ready only
        // after the app closes the connection.
        job = Executors.newSingleThreadExecutor().submit(() -> {
            try (Socket socket = server.accept()) {
                return socket.getInputStream().readAllBytes();
            }
        });
    }

    String port() {
        return String.valueOf(server.getLocalPort());
    }

    byte[] received() throws Exception {
        // Waits up to 10 seconds for the job; a timeout or a failure in the job is thrown and
        // fails the test.
        return job.get(10, TimeUnit.SECONDS);
    }

    @Override
    public void close() throws Exception {
        // Closing the server also ends an accept that is still waiting, which completes the job
        // with an exception.
        server.close();
    }

    // A port with nothing listening.
    static String closedPort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return String.valueOf(socket.getLocalPort());
        }
    }

    static byte[] read(InputStream in, int length) throws Exception {
        byte[] data = new byte[length];
        // A single read may return fewer bytes than were asked for, so the loop advances n until
        // length bytes are in.
        for (int n = 0; n < length; )
            n += in.read(data, n, length - n);
        return data;
    }

    /** Turns the named Bill Settings switches on as its Save stores them; opening the login screen loads them. */
    static void logIn(String... switches) {
        for (String name : switches)
            AccessSupport.prefs().putBoolean(name, true);
        AccessSupport.openLogin();
    }

    static void waitFor(BooleanSupplier condition) throws Exception {
        // Each of up to 500 rounds moves the main looper's clock on by 10 ms, runs the tasks that
        // come due and checks the condition. It then sleeps 10 ms of real time for worker threads,
        // so the final assertion fails with "timed out" after at least 5 seconds.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean())
                return;
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
