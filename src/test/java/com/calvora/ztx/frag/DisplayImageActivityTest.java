/*
 * Drives the full-screen gallery the way the feed opens it: an intent bundle with three image URLs
 * starting at position 1, then a synthetic leftward swipe, a double tap and a single tap on the
 * shown image. The helpers tap, scale and until all work on the paused main looper. They advance
 * it in fixed slices so that gesture detection, page scrolling and image loading can run, and
 * until keeps doing this until its condition holds. The order of steps matters: the zoom can only
 * be measured once the third page's image has loaded, and the closing tap must come after the
 * zoom.
 */
package com.calvora.ztx.frag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvora.ztx.StandIn;
import com.ztx.mfqq.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** J29: the full-screen gallery as the feed opens it (a photo of a post tapped). */
@RunWith(RobolectricTestRunner.class)
public class DisplayImageActivityTest {

    @Before
    public void server() throws Exception {
        StandIn.ensureRunning();
    }

    @Test
    public void swipeZoomAndTapToClose() throws Exception {
        Bundle b = new Bundle();
        b.putStringArrayList("t_data", new ArrayList<>(Arrays.asList("http://api.shop.example/img/g1.png",
                "http://api.shop.example/img/g2.png", "http://api.shop.example/img/g3.png")));
        b.putString("s_data_type", "s_data_list");
        b.putString("s_load_type", "s_load_url");
        // i_position counts from zero, so starting at 1 with three images should show "2/3" on the
        // indicator.
        b.putInt("i_position", 1);
        DisplayImageActivity gallery = Robolectric.buildActivity(DisplayImageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DisplayImageActivity.class).putExtras(b)).setup().get();
        TextView indicator = (TextView) gallery.findViewById(R.id.tv_indicator);
        ViewPager vp = (ViewPager) gallery.findViewById(R.id.vp);
        assertEquals("2/3", indicator.getText().toString());

        long t = SystemClock.uptimeMillis();
        vp.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 200, 0));
        // The finger moves left from x=250 through 230, 210 and so on down to 30. That is eleven
        // moves 20 ms apart and a 220 px drag in all, which the pager should take as a swipe to
        // the next page.
        for (int x = 230; x >= 30; x -= 20) vp.dispatchTouchEvent(MotionEvent.obtain(t, t + (250 - x), MotionEvent.ACTION_MOVE, x, 200, 0));
        vp.dispatchTouchEvent(MotionEvent.obtain(t, t + 230, MotionEvent.ACTION_UP, 30, 200, 0));
        until(() -> vp.getCurrentItem() == 2);
        assertEquals("3/3", indicator.getText().toString());

        // The adapter's item at position 2 is cast to the gallery fragment to reach the ImageView
        // on that page.
        ImageView iv = ((DisplayImageFrag1) vp.getAdapter().instantiateItem(vp, 2)).getImageView();
        // An intrinsic width of 200 marks the served image as set, so the scale read next belongs
        // to the final drawable and not to a placeholder.
        until(() -> iv.getDrawable() != null && iv.getDrawable().getIntrinsicWidth() == 200);
        float before = scale(iv);
        // Two taps back to back form a double tap, which must raise the horizontal scale above the
        // value read before.
        tap(iv);
        tap(iv);
        until(() -> scale(iv) > before);
        assertFalse(gallery.isFinishing());
        // A single tap on the zoomed image must close the gallery.
        tap(iv);
        until(gallery::isFinishing);
    }

    private static void tap(View v) {
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The press is held for 50 ms of looper time and followed by 100 ms of idling. Two calls
        // in a row therefore start about 150 ms apart, inside Android's default double-tap
        // timeout, while each tap stays a short press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static float scale(ImageView iv) {
        float[] m = new float[9];
        // getValues fills the nine matrix entries in row-major order. MSCALE_X is the horizontal
        // scale, 1.0 when the image is not scaled.
        iv.getImageMatrix().getValues(m);
        return m[Matrix.MSCALE_X];
    }

    private static void until(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        StandIn.waitFor(() -> {
            // Each poll advances the looper by 16 ms, about one frame, so posted animations and
            // callbacks make progress between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            return condition.call();
        });
    }
}
