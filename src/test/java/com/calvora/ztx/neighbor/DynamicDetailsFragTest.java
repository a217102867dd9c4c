/*
 * Drives SocialActivity opened with the "dynamic_details" extra against a post seeded through
 * StandIn.call, then checks the screen against the JSON that "sns/tweet/infoDetial" returns.
 * Before each test, twoNeighbours creates two users. The other user writes the post, both users
 * praise it, and the author leaves eight comments. open stores the viewer's session in the
 * "user_info" preference before it builds the activity, so the screen acts as that viewer. Each
 * test clicks views and then polls with until, which moves the main looper on between checks so
 * that posted UI work can run.
 */
package com.calvora.ztx.neighbor;

import static com.calvora.ztx.StandIn.popupItem;
import static com.calvora.ztx.StandIn.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvora.ztx.StandIn;
import com.calvora.ztx.util.InputHelper;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.Callable;

/** J27: a post's details as the feed opens them (SocialActivity "dynamic_details"), and reporting it. */
@RunWith(RobolectricTestRunner.class)
public class DynamicDetailsFragTest {
    /**
     * Session ids of the author and the viewer, and the id of the author's post; twoNeighbours
     * sets all three again before every test.
     */
    private String other, me, tweet;

    @Before
    public void twoNeighbours() throws Exception {
        StandIn.ensureRunning();
        other = newNeighbour("阿梅");
        me = newNeighbour("小林");
        // The text is URL-encoded because call pastes values into the query string as they are;
        // the returned tweetid is what later requests and open() refer to.
        tweet = call("sns/tweet/sendTweet", other, "text", URLEncoder.encode("楼下的玉兰开了", "UTF-8")).getString("tweetid");
        // The viewer praises first and the author second; the first test expects the praise row to
        // end with the viewer's nickname followed by the author's.
        call("sns/tweet/pointTop", me, "tweetid", tweet);
        call("sns/tweet/pointTop", other, "tweetid", tweet);
        // All eight comments come from the author, so a click on any comment row targets the
        // author, and the first comment's text is what the first test waits for.
        for (String words : new String[]{"欢迎新邻居", "二楼", "三楼", "四楼", "五楼", "六楼", "七楼", "八楼"}) {
            // Extra parameters ride inside the value, because call joins one key and value; type
            // and content reach the endpoint as separate query parameters, and only the content is
            // encoded.
            call("sns/tweet/speakTweet", other, "tweetid", tweet + "&type=one&content=" + URLEncoder.encode(words, "UTF-8"));
        }
    }

    /** Robolectric's input method manager calls no view active; here the one typed into is, while the keyboard shows. */
    @Implements(InputMethodManager.class)
    public static class ShowingKeyboard extends ShadowInputMethodManager {
        @Implementation
        protected boolean isActive(View view) {
            return isSoftInputVisible();
        }
    }

    @Test
    @Config(shadows = ShowingKeyboard.class)
    public void unpraiseDropsOwnNameAndDismissedReplyBecomesComment() throws Exception {
        ReflectionHelpers.setStaticField(InputHelper.class, "inputHelper", null);   // the app's singleton keeps an earlier
        InputHelper.getInstance(RuntimeEnvironment.getApplication());                // test's input method manager otherwise
        SocialActivity details = open();
        // The details screen is the fragment added under the tag "frag"; every widget the test
        // uses is looked up from its root view.
        View v = details.getSupportFragmentManager().findFragmentByTag("frag").getView();
        ViewGroup praisers = (ViewGroup) v.findViewById(R.id.fl_praise_group);
        // texts() joins the rendered texts with '|', as the patterns show; the wait ends once the
        // post text, both praisers and the first comment are all on screen.
        until(() -> texts(v).contains("楼下的玉兰开了") && texts(praisers).endsWith("小林| , 阿梅|") && texts(v).contains("欢迎新邻居"));
        // The viewer is not the author, so the delete control is expected to be hidden.
        assertEquals(View.GONE, v.findViewById(R.id.tv_delete).getVisibility());

        // Popup item 0 toggles the viewer's own praise; setup already praised, so this click
        // removes it and only the author is left in the praise row.
        v.findViewById(R.id.tv_ic_review).performClick();
        popupItem(0).performClick();
        until(() -> texts(praisers).endsWith("|阿梅|"));
        // The server's topInfo must agree: one praiser left, who is the author.
        JSONArray tops = details(me).getJSONArray("topInfo");
        assertEquals(1, tops.length());
        assertEquals("阿梅", tops.getJSONObject(0).getString("top_nickname"));

        ListView comments = (ListView) v.findViewById(R.id.lv);
        // Clicking the first comment starts a reply to its author, and the input hint names that
        // author.
        comments.performItemClick(comments.getChildAt(0), 0, 0);
        EditText input = (EditText) v.findViewById(R.id.et_review);
        assertEquals("回复 阿梅：", input.getHint().toString());
        shadowOf(Looper.getMainLooper()).idle();
        // Scrolling the page by 100 pixels is expected to cancel the reply target, so the hint
        // returns to the plain comment prompt.
        v.findViewById(R.id.scrollview).scrollTo(0, 100);
        until(() -> "评论".equals(input.getHint().toString()));
        input.setText("同感");
        v.findViewById(R.id.tv_submit).performClick();
        until(() -> texts(comments).contains("同感"));
        JSONArray replies = details(me).getJSONArray("replyInfo");
        // The newest reply is last in replyInfo; an empty referid shows it was stored as a
        // top-level comment and not as a reply to the comment clicked earlier.
        JSONObject mine = replies.getJSONObject(replies.length() - 1);
        assertEquals("同感", mine.getString("content"));
        assertEquals("", mine.getString("referid"));
    }

    @Test
    public void reportNeedsAReasonAndIsRecorded() throws Exception {
        SocialActivity details = open();
        View v = details.getSupportFragmentManager().findFragmentByTag("frag").getView();
        until(() -> texts(v).contains("楼下的玉兰开了"));
        ((TopBar) v.findViewById(R.id.topbar)).getRightTextView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View report = details.getSupportFragmentManager().findFragmentByTag("frag").getView();
        TextView submit = ((TopBar) report.findViewById(R.id.topbar)).getRightTextView();
        // With no reason picked, submit must be refused with a toast.
        submit.performClick();
        until(() -> "请输入内容".equals(ShadowToast.getTextOfLatestToast()));

        // The final check expects before + 2: one for the report and one for this same probe call,
        // which reads the value again at the end.
        int before = call("user/aboutus/feedback", me, "type", "0&content=x").getInt("value");
        report.findViewById(R.id.rl_advertising).performClick();
        // Picking the advertising reason shows its marker view.
        assertEquals(View.VISIBLE, report.findViewById(R.id.tv_ic_advertising).getVisibility());
        submit.performClick();
        // Success shows a toast and pops the report screen, which leaves the back stack empty.
        until(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()) && details.getSupportFragmentManager().getBackStackEntryCount() == 0);
        assertEquals(before + 2, call("user/aboutus/feedback", me, "type", "0&content=x").getInt("value"));
    }

    @Test
    public void aDeletedPostIsRefused() throws Exception {
        // The post is deleted before the screen opens, so loading is expected to end in the
        // not-found toast.
        call("sns/tweet/deleteTweet", other, "tweetid", tweet);
        SocialActivity details = open();
        until(() -> "该动态不存在".equals(ShadowToast.getTextOfLatestToast()));
        details.getSupportFragmentManager().findFragmentByTag("frag").getView().findViewById(R.id.tv_ic_review).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());   // nothing to praise or comment on
    }

    /**
     * Builds the intent the way the feed sends it (type, post id and list position "0") and stores
     * the viewer's session before setup(), so it is in place when the activity is created.
     */
    private SocialActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SocialActivity.class)
                .putExtra("what_social", "dynamic_details").putExtra("id", tweet).putExtra("position", "0");
        PreferenceHelper.editPreference("user_info", new String[]{"s_sess_id"}, new Object[]{me});
        return Robolectric.buildActivity(SocialActivity.class, intent).setup().get();
    }

    /**
     * Reads the session that StandIn.newUser leaves in the "user_info" preference and gives that
     * user a nickname through the profile endpoint.
     */
    private static String newNeighbour(String nickname) throws Exception {
        StandIn.newUser();
        String sess = (String) PreferenceHelper.get("user_info", new String[]{"s_sess_id"}).get("s_sess_id");
        call("user/Userinfo/enterInfor", sess, "nickname", URLEncoder.encode(nickname, "UTF-8"));
        return sess;
    }

    /**
     * Builds path?sess_id=…&key=value with no escaping; callers encode values themselves and may
     * append further parameters inside value.
     */
    private static JSONObject call(String path, String sess, String key, String value) throws Exception {
        return StandIn.call(path + "?sess_id=" + sess + "&" + key + "=" + value);
    }

    /**
     * The post's details as the given session sees them, including its praise and reply lists.
     */
    private JSONObject details(String sess) throws Exception {
        return call("sns/tweet/infoDetial", sess, "tweetid", tweet);
    }

    /**
     * Each poll first advances the main looper by 16 ms, about one frame, so that delayed
     * callbacks and layout run before the condition is checked.
     */
    private static void until(Callable<Boolean> condition) throws Exception {
        StandIn.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            return condition.call();
        });
    }
}
