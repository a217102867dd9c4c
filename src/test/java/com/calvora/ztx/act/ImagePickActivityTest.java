/*
 * Tests single and multiple image picking in ImagePickActivity against a content provider
 * registered under MediaStore's media authority, which answers each query with the paths of image
 * files the test writes. Each test first installs four files, opens the activity with an intent,
 * waits until its grid has three cells, taps cells with performItemClick and checks the marks, the
 * toast and the result intent.
 */
package com.calvora.ztx.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.calvora.ztx.StandIn;
import com.ztx.mfqq.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/** J29: picking images from the device (MediaStore, here a test provider over files made by the test). */
@RunWith(RobolectricTestRunner.class)
public class ImagePickActivityTest {

    /** The device's images: MediaStore's "media" provider, answering with the paths in FILES. */
    public static class DeviceImages extends ContentProvider {
        /**
         * Static so that the provider instance Robolectric creates sees the paths install writes;
         * cleared on each install.
         */
        static final List<String> FILES = new ArrayList<>();

        /** Writes the named image files and serves them as the device's images. */
        public static List<String> install(String... names) throws Exception {
            File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM");
            dir.mkdirs();
            FILES.clear();
            for (String name : names) {
                File f = new File(dir, name);
                // Each file is a blank 64x48 image; the format follows the lower-cased suffix, so
                // d.JPG is written as JPEG.
                ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), name.toLowerCase().endsWith("png") ? "png" : "jpg", f);
                FILES.add(f.getAbsolutePath());
            }
            // Registers the provider for the media authority, which MediaStore URIs use.
            Robolectric.setupContentProvider(DeviceImages.class, "media");
            return new ArrayList<>(FILES);
        }

        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the URI, projection, selection and sort order, returning one DATA column with a
         * row per path, in FILES order.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            for (String f : FILES) c.addRow(new Object[]{f});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private List<String> images;

    @Before
    public void images() throws Exception {
        images = DeviceImages.install("a.jpg", "b.png", "c.jpeg", "d.JPG");
    }

    @Test
    public void singlePickReturnsTheTappedImage() throws Exception {
        ImagePickActivity pick = open(new Intent().putExtra("isSingle", true));
        GridView gv = (GridView) pick.findViewById(R.id.gv);
        assertEquals(3, gv.getAdapter().getCount());   // d.JPG: only lower-case suffixes count
        // The position is passed as the item id too.
        gv.performItemClick(gv.getChildAt(1), 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        assertEquals(Arrays.asList(images.get(1)), shadowOf(pick).getResultIntent().getStringArrayListExtra("pickImage"));
    }

    @Test
    public void multiPickUpToTheMaximumAndUnmark() throws Exception {
        ImagePickActivity pick = open(new Intent().putExtra("max_select", 2));
        GridView gv = (GridView) pick.findViewById(R.id.gv);
        // With max_select 2: cells 0 and 1 get marked, the third tap is refused with a toast,
        // unmarking cell 0 frees a slot for cell 2, and the finish button then returns images 1
        // and 2.
        gv.performItemClick(gv.getChildAt(0), 0, 0);
        gv.performItemClick(gv.getChildAt(1), 1, 1);
        gv.performItemClick(gv.getChildAt(2), 2, 2);
        StandIn.waitFor(() -> "最多只能选择2张图片".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(marked(gv.getChildAt(2)));
        gv.performItemClick(gv.getChildAt(0), 0, 0);
        assertFalse(marked(gv.getChildAt(0)));
        gv.performItemClick(gv.getChildAt(2), 2, 2);
        assertTrue(marked(gv.getChildAt(2)));
        pick.findViewById(R.id.tv_pick_finish).performClick();
        assertEquals(Arrays.asList(images.get(1), images.get(2)), shadowOf(pick).getResultIntent().getStringArrayListExtra("pickImage"));
    }

    /** A cell shows the tick mark (unmarking sets a drawable without a bitmap). */
    private static boolean marked(View cell) {
        Drawable d = ((ImageView) cell.findViewById(R.id.iv_item_select)).getDrawable();
        return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null;
    }

    /**
     * The intent's extras choose the mode: isSingle for single picking, max_select for the limit
     * on multiple picking.
     */
    private static ImagePickActivity open(Intent intent) throws Exception {
        intent.setClass(RuntimeEnvironment.getApplication(), ImagePickActivity.class);
        ImagePickActivity pick = Robolectric.buildActivity(ImagePickActivity.class, intent).setup().get();
        GridView gv = (GridView) pick.findViewById(R.id.gv);
        // The grid's cells appear only after the main looper runs, so this waits on them rather
        // than checking at once.
        StandIn.waitFor(() -> gv.getChildCount() == 3);
        return pick;
    }
}
