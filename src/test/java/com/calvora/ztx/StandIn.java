package com.calvora.ztx;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

/** Test support: the stand-in server (started once per test JVM) and waiting on the app. */
public final class StandIn {
    /** The server's address: STANDIN_IP, which run.sh reads too, and which the hosts file given to the JVM must name. */
    private static final String IP = System.getenv().getOrDefault("STANDIN_IP", "127.0.0.1");

    private StandIn() {
    }

    /** Starts stubs/server in the background unless it already answers; stops it when the JVM ends. */
    public static synchronized void ensureRunning() throws Exception {
        if (answers() || System.getProperty("standin.started") != null) {
            return;
        }
        final File root = new File(System.getProperty("user.dir"));
        run(root, "start");
        System.setProperty("standin.started", "1");
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                run(root, "stop");
            } catch (Exception ignored) {
            }
        }));
    }

    private static void run(File root, String what) throws Exception {
        Process p = new ProcessBuilder("bash", "stubs/server/run.sh", what).directory(root).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("stubs/server/run.sh " + what + " failed");
        }
    }

    private static boolean answers() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + IP + "/index.php/app/user/auth/startScreen").openConnection();
            c.setConnectTimeout(500);
            return c.getResponseCode() == 200;
        } catch (Exception e) {
            return false;
        }
    }

    /** Runs the main looper (and lets the app's worker threads answer) until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}
