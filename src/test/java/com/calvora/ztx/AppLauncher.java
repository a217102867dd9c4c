package com.calvora.ztx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app in its host here, Robolectric, as a launcher would: WelcomeActivity with the real
 * CommunityApplication from the manifest, against the stand-in server. It lets each screen run,
 * follows the activities the app starts, and for each screen prints the texts it shows and saves
 * a screenshot under target/screens/. Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        StandIn.ensureRunning();
        File dir = new File("target/screens");
        dir.mkdirs();
        // Loads the host's and the HTTP client's classes first, so that the splash keeps its timing.
        Robolectric.buildActivity(Activity.class).setup();
        com.calvora.ztx.util.ConnNetwork.obtainImageStream("http://api.shop.example/img/warm-up.png");
        Activity activity = Robolectric.buildActivity(com.calvora.ztx.main.WelcomeActivity.class).setup().get();
        int n = 0;
        // Follows at most 10 screens, so activities that start each other endlessly still end the
        // run.
        while (activity != null && n < 10) {
            settle();
            show(activity, new File(dir, (++n) + "-" + activity.getClass().getSimpleName() + ".png"));
            // Advances the main looper's clock 2.5 s, so posts delayed up to that long run before
            // the next activity is looked for.
            shadowOf(Looper.getMainLooper()).idleFor(2500, TimeUnit.MILLISECONDS);
            // Fragments shown under the tag "frag" are the top screen, as StandIn.top reads them
            // too.
            Object frag = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("frag");
            if (frag != null) {
                settle();
                show(activity, new File(dir, (++n) + "-" + frag.getClass().getSimpleName() + ".png"));
            }
            // Takes the next started intent. null ends the loop.
            Intent next = shadowOf(activity).getNextStartedActivity();
            activity = next == null ? null : Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    /** Lets the app's worker threads answer (network, images) while the main looper runs, its clock held, until quiet. */
    private static void settle() throws InterruptedException {
        int quiet = 0;
        // Stops after 50 quiet checks in a row (about 1 s), or after 500 rounds (about 10 s) in
        // any case.
        for (int i = 0; i < 500 && quiet < 50; i++) {
            Thread.sleep(20);
            // isIdle is read before idle, so a round counts as quiet only when nothing was queued
            // during the sleep.
            quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void show(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("== " + png.getName() + ": " + texts);
        // Uses the decor view's laid-out size, so setup must have run layout first.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collect(View v, StringBuilder texts) {
        // Hidden views are skipped along with their whole subtree.
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.append(" [").append(((TextView) v).getText()).append(']');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }
}
