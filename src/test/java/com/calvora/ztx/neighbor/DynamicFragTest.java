/*
 * Checks the neighbours' feed list on MainActivity's third tab against the JSON the sns/tweet
 * endpoints return. Before each test, server() creates a fresh user with a fixed nickname and
 * keeps that user's session. openFeed builds MainActivity, switches tabs and takes the ListView
 * out of the pull-to-refresh layout. The tests click rows and popup items, poll with until, and
 * read server state back through details and the index endpoint to confirm what the list shows.
 */
package com.calvora.ztx.neighbor;

import static com.calvora.ztx.StandIn.popupItem;
import static com.calvora.ztx.StandIn.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvora.ztx.StandIn;
import com.calvora.ztx.main.MainActivity;
import com.calvora.ztx.util.PreferenceHelper;
import com.ztx.mfqq.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import in.srain.cube.views.ptr.PtrFrameLayout;

/** J25: the neighbours' feed on the main screen's third tab. */
@RunWith(RobolectricTestRunner.class)
public class DynamicFragTest {
    /**
     * Session of the user created in server(); every direct request in this class passes it.
     */
    private String sess;

    @Before
    public void server() throws Exception {
        StandIn.ensureRunning();
        StandIn.newUser();
        sess = (String) PreferenceHelper.get("user_info", new String[]{"s_sess_id"}).get("s_sess_id");
        // The comment assertions below expect this nickname in front of each comment text.
        StandIn.call("user/Userinfo/enterInfor?sess_id=" + sess + "&nickname=" + URLEncoder.encode("小林", "UTF-8"));
    }

    @Test
    public void praiseCommentReplyAndDeleteOwnPost() throws Exception {
        // A nanoTime suffix makes the text unique, so the row can be matched even when posts from
        // earlier tests are in the feed.
        String text = "今天搬进新家" + System.nanoTime();
        String mine = StandIn.call("sns/tweet/sendTweet?sess_id=" + sess + "&text=" + URLEncoder.encode(text, "UTF-8")).getString("tweetid");
        ListView list = openFeed();
        // The new post is expected in the first row.
        until(() -> list.getChildCount() > 0 && texts(list.getChildAt(0)).contains(text));
        View row = list.getChildAt(0);
        // The viewer wrote this post, so its delete control is shown.
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_delete).getVisibility());

        // Popup item 0 toggles praise: the first click adds it (count shown, is_top 1) and the
        // second removes it, after which the praise block lin_dynamic is hidden and is_top is 0.
        row.findViewById(R.id.tv_ic_review).performClick();
        popupItem(0).performClick();
        until(() -> texts(row).contains("1人觉得很赞"));
        assertEquals(1, details(mine).getInt("is_top"));
        row.findViewById(R.id.tv_ic_review).performClick();
        popupItem(0).performClick();
        until(() -> row.findViewById(R.id.lin_dynamic).getVisibility() == View.GONE);
        assertEquals(0, details(mine).getInt("is_top"));

        // Popup item 1 opens the comment input, which lives in the activity's root view and not in
        // the row; whitespace-only text leaves submit disabled.
        row.findViewById(R.id.tv_ic_review).performClick();
        popupItem(1).performClick();
        EditText input = (EditText) list.getRootView().findViewById(R.id.et_review);
        input.setText("  ");
        assertFalse(list.getRootView().findViewById(R.id.tv_submit).isEnabled());
        input.setText("欢迎欢迎");
        list.getRootView().findViewById(R.id.tv_submit).performClick();
        until(() -> texts(row).contains("小林: 欢迎欢迎"));
        ListView comments = (ListView) row.findViewById(R.id.lv);
        // Clicking the comment row makes the next submit a reply to that comment's author, here
        // the user themselves.
        comments.getChildAt(0).performClick();
        assertEquals("回复 小林：", input.getHint().toString());
        input.setText("谢谢");
        list.getRootView().findViewById(R.id.tv_submit).performClick();
        until(() -> texts(row).contains("小林 回复 小林: 谢谢"));
        JSONArray replies = details(mine).getJSONArray("replyInfo");
        assertEquals(2, replies.length());
        // The reply's referid must equal the first comment's replyid, which links the two on the
        // server.
        assertEquals(replies.getJSONObject(0).getString("replyid"), replies.getJSONObject(1).getString("referid"));

        // After delete, the row no longer shows the text, and the post is no longer first in the
        // server feed fetched with way=up.
        row.findViewById(R.id.tv_delete).performClick();
        until(() -> !texts(list.getChildAt(0)).contains(text));
        JSONArray feed = StandIn.call("sns/tweet/index?way=up&sess_id=" + sess).getJSONArray("value");
        assertNotEquals(mine, feed.getJSONObject(0).getJSONObject("tweet").getString("tweetid"));
    }

    @Test
    public void reusedRowsShowOnlyTheirOwnCommentsAndLoadMore() throws Exception {
        ListView list = openFeed();
        // Waits for at least ten rows; that number becomes the size of the first page.
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 10);
        int first = list.getAdapter().getCount();
        Map<String, Integer> comments = new HashMap<>();
        // Moves each position to the top so that row views are recycled, then checks every visible
        // row's inner comment list against its own post; a row still showing another post's
        // comments would fail the count.
        for (int p = 0; p < first; p++) {
            final int at = p;
            list.setSelection(at);
            // The last rows cannot reach the top, so reaching the last position also ends the
            // wait.
            until(() -> list.getFirstVisiblePosition() == at || list.getLastVisiblePosition() == first - 1);
            for (int i = 0; i < list.getChildCount(); i++) {
                Map item = (Map) list.getItemAtPosition(list.getFirstVisiblePosition() + i);
                String id = new JSONObject(item.get("tweet").toString()).getString("tweetid");
                // The expected count is the post's replies capped at five; the map caches it per
                // tweetid so each post is fetched once.
                if (!comments.containsKey(id)) comments.put(id, Math.min(5, details(id).getJSONArray("replyInfo").length()));
                assertEquals(id, (int) comments.get(id), ((ListView) list.getChildAt(i).findViewById(R.id.lv)).getAdapter().getCount());
            }
        }
        // The size of the next page is what way=down returns after the last post of the first
        // page; the fling should append exactly that many.
        JSONArray feed = StandIn.call("sns/tweet/index?way=up&sess_id=" + sess).getJSONArray("value");
        String last = feed.getJSONObject(feed.length() - 1).getJSONObject("tweet").getString("tweetid");
        int more = StandIn.call("sns/tweet/index?way=down&nowTweetid=" + last + "&sess_id=" + sess).getJSONArray("value").length();
        assertTrue(more > 0);
        list.fling(2000);
        // Loading is done when the footer is gone and the adapter has grown by that page.
        until(() -> list.getFooterViewsCount() == 0 && list.getAdapter().getCount() == first + more);
    }

    /** StandIn.waitFor, with the clock moved on a frame each time so that layout passes run. */
    private static void until(Callable<Boolean> condition) throws Exception {
        StandIn.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            return condition.call();
        });
    }

    /**
     * The view with id lv is a PtrFrameLayout; its content view is the actual ListView, and
     * fragment position 2 is the neighbour tab opened by the click.
     */
    private ListView openFeed() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.lin_neighbor_group).performClick();
        View feed = main.getFragmentByPosition(2).getView().findViewById(R.id.lv);
        return (ListView) ((PtrFrameLayout) feed).getContentView();
    }

    /**
     * Details of any post as this test's user sees them.
     */
    private JSONObject details(String tweetid) throws Exception {
        return StandIn.call("sns/tweet/infoDetial?sess_id=" + sess + "&tweetid=" + tweetid);
    }
}
