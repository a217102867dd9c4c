/*
 * Follows a post from the neighbour tab to the feed. MainActivity's social fragment opens
 * SocialActivity for a result; a camera shot and three picked device images are added to its photo
 * grid, and publishing finishes it with RESULT_OK. The post is then checked on the server and,
 * once that result is handed back to MainActivity, at the head of the feed, where tapping its last
 * photo must open the gallery at index 3. The feed refreshes by clock-driven scrolling, so ticking
 * advances the system clock on another thread while until idles the main looper in 16 ms slices.
 * addPhoto and find locate dialog items by their visible text.
 */
package com.calvora.ztx.neighbor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvora.ztx.StandIn;
import com.calvora.ztx.act.ImagePickActivity;
import com.calvora.ztx.act.ImagePickActivityTest.DeviceImages;
import com.calvora.ztx.frag.DisplayImageActivity;
import com.calvora.ztx.main.MainActivity;
import com.calvora.ztx.util.PreferenceHelper;
import com.calvora.ztx.view.TopBar;
import com.ztx.mfqq.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import in.srain.cube.views.ptr.PtrFrameLayout;

/** J26: publishing a post with text and photos (camera and picker); it then heads the feed. */
@RunWith(RobolectricTestRunner.class)
public class ApplyDynamicFragTest {

    @Before
    public void server() throws Exception {
        StandIn.ensureRunning();
    }

    @Test
    public void postWithCameraAndPickedPhotosHeadsTheFeed() throws Exception {
        StandIn.newUser();
        // The new user's session id is kept so the feed can be read from the server directly
        // later.
        String sess = (String) PreferenceHelper.get("user_info", new String[]{"s_sess_id"}).get("s_sess_id");
        // Three images are placed on the device for the picker to list.
        DeviceImages.install("p1.jpg", "p2.png", "p3.jpg");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.lin_neighbor_group).performClick();
        // Page 2 is the neighbour page just selected; its top bar's right text opens the post
        // screen for a result.
        View social = main.getFragmentByPosition(2).getView();
        ((TopBar) social.findViewById(R.id.topbar)).getRightTextView().performClick();
        IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        SocialActivity post = Robolectric.buildActivity(SocialActivity.class, open.intent).setup().get();
        View frag = post.getSupportFragmentManager().findFragmentByTag("frag").getView();
        TextView publish = ((TopBar) frag.findViewById(R.id.topbar)).getRightTextView();
        EditText text = (EditText) frag.findViewById(R.id.et_dynamic);
        GridView photos = (GridView) frag.findViewById(R.id.gv);
        // Publish starts disabled, and text of only spaces does not enable it; a single photo
        // does.
        assertFalse(publish.isEnabled());
        text.setText("  ");
        assertFalse(publish.isEnabled());

        addPhoto(photos, "拍照");
        IntentForResult camera = shadowOf(post).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera intent names the file to write under EXTRA_OUTPUT. Writing an 80×60 PNG there
        // plays the camera's part, so an empty result intent is enough.
        Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "png", new File(shot.getPath()));
        shadowOf(post).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        assertTrue(publish.isEnabled());

        addPhoto(photos, "从相册选择");
        IntentForResult choose = shadowOf(post).getNextStartedActivityForResult();
        ImagePickActivity pick = Robolectric.buildActivity(ImagePickActivity.class, choose.intent).setup().get();
        GridView grid = (GridView) pick.findViewById(R.id.gv);
        // One grid cell for each image installed above; they load asynchronously.
        StandIn.waitFor(() -> grid.getChildCount() == 3);
        // Each of the three images is selected by clicking its cell, with position and id both i.
        for (int i = 0; i < 3; i++) grid.performItemClick(grid.getChildAt(i), i, i);
        pick.findViewById(R.id.tv_pick_finish).performClick();
        // The picker's result code and intent are handed to the post screen as the system would
        // hand them on.
        shadowOf(post).receiveResult(choose.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        // One camera shot plus three picked images makes four, and the add cell makes five.
        assertEquals(5, photos.getAdapter().getCount());   // four photos and the "add" cell

        // The nanoTime suffix makes the text unique, so the head of the feed can be known to be
        // this post.
        String words = "新家的阳台" + System.nanoTime();
        text.setText(words);
        publish.performClick();
        until(post::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(post).getResultCode());
        // The first entry of the feed's value array is expected to be the newest post.
        JSONObject head = StandIn.call("sns/tweet/index?way=up&sess_id=" + sess).getJSONArray("value").getJSONObject(0).getJSONObject("tweet");
        assertEquals(words, head.getJSONObject("content").getString("text"));
        JSONArray images = head.getJSONObject("content").getJSONArray("images");
        // All four photos must have been uploaded with the post.
        assertEquals(4, images.length());

        // The RESULT_OK handed back to MainActivity is what triggers the feed to refresh.
        shadowOf(main).receiveResult(open.intent, Activity.RESULT_OK, null);
        ListView feed = (ListView) ((PtrFrameLayout) social.findViewById(R.id.lv)).getContentView();
        Thread clock = ticking();
        try {
            until(() -> feed.getChildCount() > 0 && ((TextView) feed.getChildAt(0).findViewById(R.id.tv_dynamic)).getText().toString().equals(words)
                    && ((GridView) feed.getChildAt(0).findViewById(R.id.gv)).getChildCount() == 4);
        } finally {
            // Interrupted in finally so the clock thread stops even if the wait fails.
            clock.interrupt();
        }
        GridView shown = (GridView) feed.getChildAt(0).findViewById(R.id.gv);
        View last = shown.getChildAt(3);
        // The fourth photo's cell must fit inside the grid's height, so the grid is not clipped to
        // its first row.
        assertTrue(last.getBottom() <= shown.getHeight());   // the second row of photos shows in full
        shown.performItemClick(last, 3, 3);
        Intent gallery = shadowOf(main).getNextStartedActivity();
        assertEquals(DisplayImageActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(images.getString(3), gallery.getStringArrayListExtra("t_data").get(3));
        // The gallery receives every image URL of the post and opens at the tapped index.
        assertEquals(3, gallery.getIntExtra("i_position", -1));
    }

    /** Taps the "add" cell, then the item of the dialog that offers the photo source. */
    private static void addPhoto(GridView photos, String source) {
        // The add cell is the last cell, at position getCount()-1 and shown as the last child.
        // This matches only while every cell is on screen.
        photos.performItemClick(photos.getChildAt(photos.getChildCount() - 1), photos.getCount() - 1, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's views are searched for the item whose text names the photo source.
        find(dialog.getWindow().getDecorView(), source).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View v, String text) {
        // Depth-first search in child order that returns the first match; null when nothing
        // matches, which makes addPhoto fail on its click.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * The feed refreshes by scrolling its pull header (ultra-ptr), which reposts itself until the clock passes the scroll's
     * end; the paused looper's clock stands still while it runs tasks, so here it moves on by itself meanwhile.
     */
    private static Thread ticking() {
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    // 16 ms of clock time every 4 ms of real time, so the clock runs about four
                    // times faster than the wall clock.
                    ShadowSystemClock.advanceBy(Duration.ofMillis(16));
                    Thread.sleep(4);
                }
            } catch (InterruptedException ignored) {
            }
        });
        // A daemon thread cannot keep the JVM alive if interrupt is never reached.
        t.setDaemon(true);
        t.start();
        return t;
    }

    private static void until(Callable<Boolean> condition) throws Exception {
        StandIn.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            return condition.call();
        });
    }
}
