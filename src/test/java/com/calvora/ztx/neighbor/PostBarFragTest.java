/*
 * Opens the forum overview from MainActivity's neighbour tab as a fresh user and compares its
 * sticky-header list with what "sns/forum/getForum" returns. Joined forums come first under a
 * header that carries their count, and recommended forums follow under their own header. Both the
 * rendered text and the adapter's items are checked.
 */
package com.calvora.ztx.neighbor;

import static com.calvora.ztx.StandIn.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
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

import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** J28: the forum overview, opened from the neighbours' tab drawer. */
@RunWith(RobolectricTestRunner.class)
public class PostBarFragTest {

    @Before
    public void server() throws Exception {
        StandIn.ensureRunning();
    }

    @Test
    public void joinedAndRecommendedForumsUnderTheirHeaders() throws Exception {
        // The fresh user is stored before MainActivity is built, so the forum request uses that
        // session.
        StandIn.newUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.lin_neighbor_group).performClick();
        SocialFrag social = (SocialFrag) main.getFragmentByPosition(2);
        social.getView().findViewById(R.id.lin_post_bar).performClick();
        // Waits until the fragment container shows the recommended-forums header.
        StandIn.waitFor(() -> texts(social.getView().findViewById(R.id.fragment)).contains("推荐贴吧"));
        View list = social.getView().findViewById(R.id.fragment);

        String sess = (String) PreferenceHelper.get("user_info", new String[]{"s_sess_id"}).get("s_sess_id");
        JSONObject forums = StandIn.call("sns/forum/getForum?sess_id=" + sess);
        JSONArray joined = forums.getJSONArray("my_forum"), recommend = forums.getJSONArray("recommend_forum");
        String shown = texts(list);
        // texts() joins the rendered texts with '|'; the joined header includes the number of
        // my_forum entries.
        assertTrue(shown, shown.contains("我加入的贴吧(" + joined.length() + ")|") && shown.contains("推荐贴吧|"));
        JSONObject home = joined.getJSONObject(0), first = recommend.getJSONObject(0);
        // The fresh user's first joined forum is fixed, and its title is expected exactly.
        assertEquals("阳光花园业主论坛", home.getString("title"));
        // Each forum row reads title, member count and today's topic count in that order, and
        // joined forums lead the text.
        assertTrue(shown, shown.startsWith(home.getString("title") + "|成员 " + home.get("add_number") + "|今日话题 " + home.get("today_number") + "|"));
        assertTrue(shown, shown.contains(first.getString("title") + "|成员 " + first.get("add_number") + "|今日话题 " + first.get("today_number") + "|"));
        ListAdapter rows = ((StickyListHeadersListView) list.findViewById(R.id.lv)).getAdapter();
        // Headers are not adapter rows: the count is exactly one row per forum.
        assertEquals(joined.length() + recommend.length(), rows.getCount());
        // The last item is the last recommended forum, so recommended forums follow the joined
        // ones in server order.
        assertEquals(recommend.getJSONObject(recommend.length() - 1).getString("title"), ((Map) rows.getItem(rows.getCount() - 1)).get("title"));
    }
}
