package com.calvora.ztx;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calvora.ztx.util.PreferenceHelper;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Scanner;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

/** Test support: the stand-in server (started once per test JVM) and waiting on the app. */
public final class StandIn {
    /** The server's address: STANDIN_IP, which run.sh reads too, and which the hosts file given to the JVM must name. */
    private static final String IP = System.getenv().getOrDefault("STANDIN_IP", "127.0.0.1");

    private StandIn() {
    }

    /**
     * Starts stubs/server in the background unless it already answers; stops it when the JVM ends.
     * Also points the app's PreferenceHelper, which keeps the first Context it is given, at this
     * test's application, so that each test starts from a new install's preferences.
     */
    public static synchronized void ensureRunning() throws Exception {
        // Clearing the static field lets the next getInstance keep this test's application instead
        // of one from an earlier test.
        Field preference = PreferenceHelper.class.getDeclaredField("preference");
        preference.setAccessible(true);
        preference.set(null, null);
        PreferenceHelper.getInstance(RuntimeEnvironment.getApplication());
        // The system property stops a second start in the same JVM, even while the server is not
        // answering yet.
        if (answers() || System.getProperty("standin.started") != null) {
            return;
        }
        // The script path is relative, so the JVM must run from the project root.
        final File root = new File(System.getProperty("user.dir"));
        run(root, "start");
        System.setProperty("standin.started", "1");
        // Stops the server once, at JVM exit. Failures there are ignored.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                run(root, "stop");
            } catch (Exception ignored) {
            }
        }));
    }

    private static void run(File root, String what) throws Exception {
        // inheritIO puts the script's output in the test log. A nonzero exit fails the caller.
        Process p = new ProcessBuilder("bash", "stubs/server/run.sh", what).directory(root).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("stubs/server/run.sh " + what + " failed");
        }
    }

    private static boolean answers() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + IP + "/index.php/app/user/auth/startScreen").openConnection();
            // Only connecting is limited to 500 ms; reading the reply has no timeout set.
            c.setConnectTimeout(500);
            return c.getResponseCode() == 200;
        } catch (Exception e) {
            return false;
        }
    }

    /** Runs the main looper (and lets the app's worker threads answer) until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 15 s. The condition is checked after each looper run.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // The pause lets worker threads post their results before the next idle.
            Thread.sleep(20);
        }
    }

    /** A new user, registered through the server as the registration screens do; returns its phone. Password 123456. */
    public static String newUser() throws Exception {
        // Keeps the last 8 digits of nanoTime, zero-padded. Example: ...12345678901 gives
        // "13945678901", an 11-digit phone.
        String phone = String.format("139%08d", System.nanoTime() % 100000000L);
        // Uses the code the server returns, so no SMS step is needed.
        String code = call("user/auth/getVerityCode?mobile=" + phone).getString("code_verify");
        JSONObject data = call("user/auth/register?mobile=" + phone + "&password=123456&client_id=1&zone_id=1&code_verify=" + code);
        // Stores the new session id under user_info / s_sess_id in the app's preferences.
        PreferenceHelper.editPreference("user_info", new String[]{"s_sess_id"}, new Object[]{data.getString("sess_id")});
        return phone;
    }

    /** Calls the server directly (GET) and returns its data; fails on anything but code 200. */
    public static JSONObject call(String pathAndQuery) throws Exception {
        try (InputStream in = new URL("http://api.community.example/index.php/app/" + pathAndQuery).openStream()) {
            // The "\\A" delimiter reads the whole stream as one token.
            JSONObject o = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            if (o.getInt("code") != 200) {
                throw new AssertionError(pathAndQuery + ": " + o);
            }
            Object data = o.get("data");
            // Non-object data is wrapped under "value", so callers always get a JSONObject.
            return data instanceof JSONObject ? (JSONObject) data : new JSONObject().put("value", data);
        }
    }

    /** The screen on top: the newest fragment the app opened (tag "frag"). */
    public static Fragment top(FragmentActivity act) {
        return act.getSupportFragmentManager().findFragmentByTag("frag");
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The first view under v that shows this text. */
    public static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The texts shown under a view (null or not visible: none), in order, each followed by "|". */
    public static String texts(View v) {
        if (v == null || v.getVisibility() != View.VISIBLE) return "";
        // A visible TextView always adds "|", even when its text is empty.
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /** Item index of the latest popup window (ActionPopupWindow: items between dividers). */
    public static View popupItem(int index) {
        // Items sit at even child indexes and dividers at odd ones, hence index * 2.
        return ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(index * 2);
    }

    /** A list's own adapter, under any header/footer wrapper. */
    public static ListAdapter adapter(ListView lv) {
        return lv.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter() : lv.getAdapter();
    }

    public static int rows(ListView lv) {
        return adapter(lv) == null ? 0 : adapter(lv).getCount();
    }

    public static View row(ListView lv, int i) {
        // Builds a new row view each call (convertView null), independent of what the list has
        // laid out.
        return adapter(lv).getView(i, null, lv);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
