/*
 * Checks that the main screen's four-tab bar stays in step with its ViewPager. A fake drag, taps
 * on two tab groups and an activity recreate must each leave the right page and the right
 * highlighted tab; then the back key must need two presses to exit. assertHighlighted checks all
 * four labels and icons each time, so every step also proves the other three tabs are drawn plain.
 * The second back press ends the process, so the test installs a SecurityManager that turns the
 * exit into an exception and puts the previous manager back afterwards.
 */
package com.calvora.ztx.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.calvora.ztx.StandIn;
import com.ztx.mfqq.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

/** J5: the main tabs, their bar, and back twice to exit. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void signedIn() throws Exception {
        StandIn.ensureRunning();
        // A fresh signed-in user lets the main screen stay open instead of sending the test to
        // login.
        StandIn.newUser();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tabsFollowTapsAndSwipesAndBackTwiceExits() throws Exception {
        ViewPager pages = (ViewPager) main.findViewById(R.id.vp);
        assertHighlighted(0);
        pages.beginFakeDrag();                       // a swipe to the shopping page
        // Dragging left by 60% of the width passes the halfway point, so on release the pager
        // settles on page 1.
        pages.fakeDragBy(-pages.getWidth() * 0.6f);
        pages.endFakeDrag();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pages.getCurrentItem());
        assertHighlighted(1);
        // Tab taps switch the page at once, without idling: the "own" group is page 3 and the
        // "neighbor" group is page 2.
        main.findViewById(R.id.lin_own_group).performClick();
        assertEquals(3, pages.getCurrentItem());
        assertHighlighted(3);
        main.findViewById(R.id.lin_neighbor_group).performClick();
        assertEquals(2, pages.getCurrentItem());
        assertHighlighted(2);
        // recreate destroys and rebuilds the activity; the new instance must restore page 2 and
        // its highlight from saved state.
        main = controller.recreate().get();          // e.g. after a configuration change
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((ViewPager) main.findViewById(R.id.vp)).getCurrentItem());
        assertHighlighted(2);

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first press is consumed: it returns true and shows the press-again toast instead of
        // finishing.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.text_press_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        SecurityManager before = System.getSecurityManager();
        // checkPermission is overridden to allow everything, so that installing, using and
        // restoring the manager does not itself throw. Only checkExit refuses, carrying the status
        // in the message.
        System.setSecurityManager(new SecurityManager() {   // the second press ends the process: stop it there
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            fail("the second back press did not exit");
        } catch (SecurityException exited) {
            // The exit status must be 0.
            assertEquals("exit 0", exited.getMessage());
        } finally {
            // Restored in finally so that later tests run without the exit trap, even when this
            // one fails.
            System.setSecurityManager(before);
        }
        // The activity must also have been finished before the exit was attempted.
        assertTrue(main.isFinishing());
    }

    /** Only the tab at position is drawn in the highlight colour, with its filled icon. */
    private void assertHighlighted(int position) {
        int[] labels = {R.id.tv_service, R.id.tv_shopping, R.id.tv_neighbor, R.id.tv_own};
        int[] icons = {R.id.tv_ic_service, R.id.tv_ic_shopping, R.id.tv_ic_neighbor, R.id.tv_ic_own};
        int[] filled = {R.string.text_ic_service_bg, R.string.text_ic_shopping_bg, R.string.text_ic_neighbor_bg, R.string.text_ic_own_bg};
        int[] plain = {R.string.text_ic_service, R.string.text_ic_shopping, R.string.text_ic_neighbor, R.string.text_ic_own};
        for (int i = 0; i < 4; i++) {
            // Position gets the highlight colour c_18b4ed and the filled icon text; every other
            // tab gets c_999999 and the plain icon text.
            int colour = main.getResources().getColor(i == position ? R.color.c_18b4ed : R.color.c_999999);
            assertEquals(colour, ((TextView) main.findViewById(labels[i])).getCurrentTextColor());
            assertEquals(main.getString(i == position ? filled[i] : plain[i]), ((TextView) main.findViewById(icons[i])).getText().toString());
        }
    }
}
