/*
 * Shows a feed of posts with likes, images, replies and a delete action, and a shared reply bar at
 * the bottom. The feed is loaded through openUrl with way "up" at start and on pull-to-refresh,
 * and with way "down" plus lastTweetId for load-more. Each page reaches onConnComplete, which
 * sends the parsed rows to the handler either as a replacement (refresh) or as an append. Row
 * actions go through executeAsy and come back in onLoadComplete tagged 0 (like toggle), 1 (reply)
 * or 2 (delete). The reply bar opens through showInput, and hideInput closes it when the list
 * scrolls, refreshes or the bar's layout grows taller.
 */
package com.calvora.ztx.neighbor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvora.ztx.common.BaseFragment;
import com.calvora.ztx.common.CommonAdapter;
import com.calvora.ztx.common.Cons;
import com.calvora.ztx.common.ImageLoad;
import com.calvora.ztx.common.ViewHolder;
import com.calvora.ztx.entity.BaseAdapterBean;
import com.calvora.ztx.entity.ScreenInfo;
import com.calvora.ztx.frag.DisplayImageActivity;
import com.calvora.ztx.main.MainActivity;
import com.calvora.ztx.util.AsyncLoad;
import com.calvora.ztx.util.InputHelper;
import com.calvora.ztx.util.JsonFormat;
import com.calvora.ztx.util.MessageHandler;
import com.calvora.ztx.util.Utils;
import com.calvora.ztx.view.ReloadListView;
import com.calvora.ztx.view.ResizeLayout;
import com.ztx.mfqq.R;

import in.srain.cube.views.ptr.indicator.PtrIndicator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 动态Frag
 */
public class NeighborFrag extends BaseFragment implements ReloadListView.onLoadMoreListener, ReloadListView.onRefreshListener, AsyncLoad.OnAsyncLoadListener, ReloadListView.onReloadScrollListener, TextWatcher, ResizeLayout.OnResizeListener {

    private ReloadListView lv;
    private EditText etReview;
    private TextView tvSubmit;
    private ResizeLayout linReview;

    /**
     * Last bottom edge reported by OnResize. OnResize compares each new value with it to tell a
     * taller layout from a shorter one, and it is reset to the inherited height whenever the bar
     * is hidden.
     */
    private int bottom;
    private NeighborAdapter adapter;
    /**
     * Backing list shared with the adapter and the handler messages. Each item is a row map
     * holding "tweet", "reply" and "top" values, which are parsed again whenever the row is bound.
     */
    private List mDatum;
    /**
     * Tweetid of the last row in the most recent page, sent as nowTweetid on load-more. It stays
     * null until a non-empty page arrives, and an empty page leaves the previous value in place.
     */
    private String lastTweetId;

    /**
     * The adapter is set before the load-more, refresh and scroll listeners, and bottom starts at
     * the inherited height so the first resize has a baseline. The first feed request differs from
     * onRefresh's only by the trailing false argument.
     */
    @Override
    protected void initEvent(Bundle savedInstanceState) {
        setTopBarListener();
        mDatum = new ArrayList();
        adapter = new NeighborAdapter(getActivity(), mDatum, R.layout.lay_neighbor_item);
        lv.setAdapter(adapter);
        lv.setOnLoadMoreListener(this);
        lv.setOnRefreshListener(this);
        lv.setOnScrollListener(this);
        lv.setDivider(getResources().getDrawable(R.color.c_e5e5e5));
        lv.setDividerHeight(ScreenInfo.dip2Px(1));
        linReview.setOnResizeListener(this);
        // Starting baseline for OnResize. A later callback whose bottom is larger than this is
        // treated as the layout growing.
        bottom = height;
        compatTextSize(new View[]{etReview, tvSubmit});
        openUrl("https://api.neighbor.example/index.php/app/sns/tweet/index", new String[]{"sess_id", "way"}, new String[]{getSessId(), "up"}, null, null, true, true, false);
    }

    @Override
    public void initView() {
        lv = (ReloadListView) findViewById(R.id.lv);
        linReview = (ResizeLayout) findViewById(R.id.lin_review);
        etReview = (EditText) findViewById(R.id.et_review);
        // Wiring the watcher here means onTextChanged alone decides whether the submit button is
        // enabled.
        etReview.addTextChangedListener(this);
        tvSubmit = (TextView) findViewById(R.id.tv_submit);
    }

    @Override
    public int inflater() {
        return R.layout.lay_dynamic;
    }

    /**
     * Results tagged 1 are ignored. Every other tag is parsed as a feed page with rows of "tweet",
     * "reply" and "top".
     */
    @Override
    public void onConnComplete(String result, int which) throws IOException {
        switch (which) {
            case 1:
                break;
            default:
                List<Map<String, Object>> data = JsonFormat.formatArray(result, new String[]{"tweet", "reply", "top"});
                if (data.size() > 0) {
                    // The next load-more continues after this post. For example, with a page of
                    // three posts whose last tweetid is "57", the next onLoadMore sends
                    // nowTweetid=57.
                    lastTweetId = JsonFormat.formatJson(data.get(data.size() - 1).get("tweet"), new String[]{"tweetid"}).get("tweetid").toString();
                }
                // lv.isRefresh picks how the page is applied: true ends the pull-to-refresh and
                // asks the handler to replace mDatum, false ends load-more and asks it to append.
                if (lv.isRefresh) {
                    lv.onRefreshComplete();
                    sendMessage(null, null, new BaseAdapterBean(adapter, mDatum, data, true), MessageHandler.WHAT_CHANGE_ADAPTER);
                } else {
                    lv.onLoadMoreComplete();
                    sendMessage(null, null, new BaseAdapterBean(adapter, mDatum, data, false), MessageHandler.WHAT_CHANGE_ADAPTER);
                }
                break;
        }
    }

    @Override
    public void onConnError(String result, int which) {
        // Only failures tagged 0 are handled here. They end whichever list operation is running,
        // so the refresh header or the load-more footer does not stay spinning.
        if (which == 0) {
            if (lv.isRefresh) {
                lv.onRefreshComplete();
            } else {
                lv.onLoadMoreError();
            }
        }
    }

    @Override
    public void onRightClickListener() {
        // The post editor returns here through onActivityResult.
        startFragmentForResult(new ApplyDynamicFrag(), ApplyDynamicFrag.REQUEST_CODE);
    }

    @Override
    public void onLoadMore() {
        openUrl("https://api.neighbor.example/index.php/app/sns/tweet/index", new String[]{"sess_id", "way", "nowTweetid"}, new String[]{getSessId(), "down", lastTweetId}, null, null, true, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked, so any RESULT_OK result triggers the refresh. The
        // refresh is posted to the list so it runs on the list's message queue rather than inside
        // the result callback.
        if (resultCode == Activity.RESULT_OK) {
            lv.post(new Runnable() {
                @Override
                public void run() {
                    lv.autoRefresh(true);
                }
            });
        }
    }

    @Override
    public void onBackground(int which) {

    }

    @Override
    public void onLoadComplete(View[] views, Map<String, Object> result, int which, int flag, Object tag, String filePath) {
        // checkContinue receives null when the request failed and decides whether any of the
        // branches below run.
        Object code = result == null ? null : result.get("code"); // null: the request failed
        if (checkContinue(code)) {
            if (Utils.isMessage200(code)) {
                switch (which) {
                    // Like toggle. The tag is the row map, and views[0] and views[1] are the row's
                    // like icon and like count, in the order the click handler passes them.
                    case 0:
                        Map<String, Object> data = JsonFormat.formatJson(result.get("data"), new String[]{"nowTopnumber", "nowIs_top"});
                        Map<String, Object> map = (Map<String, Object>) tag;
                        TextView tv = (TextView) views[0];
                        // For example, nowIs_top "1" and nowTopnumber "3" give a filled blue icon
                        // and a visible count of 3. nowIs_top "0" gives the hollow grey icon.
                        if (data.get("nowIs_top").equals("0")) {
                            tv.setText(R.string.text_ic_praise_hollow);
                            tv.setTextColor(getResources().getColor(R.color.c_999999));
                        } else {
                            tv.setText(R.string.text_ic_praise);
                            tv.setTextColor(getResources().getColor(R.color.c_18b4ed));
                        }
                        Map<String, Object> top = JsonFormat.formatJson(map.get("top"), new String[]{"number", "is_top"});
                        Object nowTopnumber = data.get("nowTopnumber");
                        top.put("number", nowTopnumber);
                        top.put("is_top", data.get("nowIs_top"));
                        // The row map's "top" is rewritten so a later rebind of this row and the
                        // next click on its icon both see the new state.
                        map.put("top", JsonFormat.decodeJsonObject(top));
                        TextView tvPraiseCount = (TextView) views[1];
                        // A count of zero hides the count label instead of showing zero.
                        if (Integer.valueOf(nowTopnumber.toString()) > 0) {
                            tvPraiseCount.setText(getString(R.string.text_f_feel_great, nowTopnumber));
                            tvPraiseCount.setVisibility(View.VISIBLE);
                        } else {
                            tvPraiseCount.setVisibility(View.GONE);
                        }
                        break;
                    // Reply sent. The server returns the post's full reply block, which replaces
                    // both the stored "reply" in the row map and the comment list's data. An empty
                    // block leaves both unchanged.
                    case 1:
                        CommentBean bean = (CommentBean) tag;
                        CommonAdapter adapter = bean.adapter;
                        Map<String, Object> map1 = JsonFormat.formatJson(result.get("data"), new String[]{"reply"});
                        if (!Utils.isEmpty(map1.get("reply"))) {
                            bean.tag.put("reply", map1.get("reply"));
                            adapter.resetData(JsonFormat.formatArray(JsonFormat.formatJson(map1.get("reply"), new String[]{"items"}).get("items"), new String[]{"replyid", "create_time", "userid", "content", "referid", "reply_nickname", "reply_photo", "to_nickname", "to_photo"}));
                        }
                        break;
                    case 2:
                        // Delete. The tag is the row map, so the row is removed by object
                        // equality. this.adapter is needed here because the local adapter declared
                        // in case 1 is still in scope across the whole switch block.
                        mDatum.remove(tag);
                        this.adapter.notifyDataSetChanged();
                        break;
                }
            } else if (Utils.isMessage201(code)) {
                // A 201 code sends the user to log in.
                startLoginAct();
            } else if (Utils.isMessage500(code)) {

            }
        }
    }

    @Override
    public void onLoading(Object[] values, View[] views, int which, int flag, Object tag) {

    }

    /**
     * Does nothing when adapter is null. Each call replaces the submit listener, so the most
     * recently opened target receives the reply. The type is "one" for a reply to a post and "two"
     * for a reply to a comment, with empty replyid and referid for posts.
     */
    private void showInput(String nickname, CommonAdapter adapter, final String type, final String replyId, final String tweetId, final String userId, final String referId, final int position, final Map<String, Object> positionData) {
        if (adapter != null) {
            InputHelper.showInput(etReview);
            etReview.setHint(getString(R.string.text_f_reply, isEmpty(nickname) ? "" : nickname));
            etReview.requestFocus();
            linReview.setVisibility(View.VISIBLE);
            // Submit stays disabled until onTextChanged sees non-blank text.
            tvSubmit.setEnabled(false);
            ((MainActivity) getActivity()).setNavigationVisibility(View.GONE);
            tvSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sent with tag 1 and the row position as flag. The CommentBean lets
                    // onLoadComplete refresh both this comment list and the row map.
                    executeAsy("https://api.neighbor.example/index.php/app/sns/tweet/speakTweet", new String[]{"sess_id", "type", "replyid", "tweetid", "userid", "content", "referid"}, new String[]{getSessId(), type, replyId, tweetId, userId, etReview.getText().toString(), referId}, NeighborFrag.this, 1, position, new CommentBean(adapter, positionData));
                    hideInput();
                }
            });
        }
    }

    private void hideInput() {
        // Does nothing unless the keyboard is active for the field. Typed text is not cleared, so
        // it is still there when the bar is reopened.
        if (InputHelper.isActive(etReview)) {
            linReview.setVisibility(View.GONE);
            // Resetting the baseline keeps a stale smaller bottom from closing the bar again on
            // the next resize.
            bottom = height;
            InputHelper.hideInput(etReview);
            ((MainActivity) getActivity()).setNavigationVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Touch scrolling and flinging close the bar, while reaching the idle state does not.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            hideInput();
        }
    }

    @Override
    public void onRefreshStateChange(boolean isInTouching, byte status, PtrIndicator ptrIndicator) {
        hideInput();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Text made only of whitespace keeps the button disabled. For example, "  " disables it
        // and " a" enables it.
        if (s.length() > 0 && !TextUtils.isEmpty(s.toString().trim())) {
            tvSubmit.setEnabled(true);
        } else {
            tvSubmit.setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void OnResize(int l, int t, int r, int b) {
        // A larger bottom than the last one means the layout grew. For example, a drop from 1200
        // to 700 is stored, and a later 1200 is larger than 700, so the bar closes.
        if (bottom < b) {
            hideInput();
        }
        bottom = b;
    }

    @Override
    public void onRefresh() {
        openUrl("https://api.neighbor.example/index.php/app/sns/tweet/index", new String[]{"sess_id", "way"}, new String[]{getSessId(), "up"}, null, null, true, true);
    }

    /**
     * Pairs a comment list adapter with its row map so a reply result can update both at once.
     */
    class CommentBean {

        CommonAdapter adapter;
        Map<String, Object> tag;

        public CommentBean(CommonAdapter adapter, Map<String, Object> tag) {
            this.adapter = adapter;
            this.tag = tag;
        }
    }

    private class NeighborAdapter extends CommonAdapter implements AdapterView.OnItemClickListener {

        public NeighborAdapter(Context c, List datum, int resItemID) {
            super(c, datum, resItemID);
        }

        @Override
        public void convert(Object item, ViewHolder holder, final int position) {
            // Text sizes are matched to the views in array order: nickname 47, date 37 and so on,
            // down to comment 47.
            compatTextSize(new float[]{47, 37, 47, 47, 55, 55, 47}, new View[]{holder.getView(R.id.tv_nickname), holder.getView(R.id.tv_date), holder.getView(R.id.tv_dynamic), holder.getView(R.id.tv_praise_count), holder.getView(R.id.tv_ic_praise), holder.getView(R.id.tv_ic_del), holder.getView(R.id.tv_comment)});
            compatibleScale(new View[]{holder.getView(R.id.iv_portrait)}, new int[]{130});
            final Map<String, Object> map = (Map<String, Object>) item;
            final Map<String, Object> tweet = JsonFormat.formatJson(map.get("tweet"), new String[]{"tweetid", "content", "referid", "create_time", "userid", "deleted", "nickname", "photo", "by_me"});
            final String tweetId = tweet.get("tweetid").toString();
            Map<String, Object> content = JsonFormat.formatJson(tweet.get("content"), new String[]{"text", "images"});
            holder.setText(R.id.tv_nickname, tweet.get("nickname"));
            holder.setText(R.id.tv_date, Utils.formatUnixDate(tweet.get("create_time"), "yyyy-MM-dd HH:mm", true));
            holder.setImageViewByAddress(R.id.iv_portrait, tweet.get("photo"), ImageLoad.LoadType.URL, Cons.THUMBNAIL.T_300);
            holder.setText(R.id.tv_dynamic, content.get("text"));
            // The delete button is shown only for the viewer's own posts. INVISIBLE keeps its
            // space in the row layout, so the layout does not shift.
            if (tweet.get("by_me").equals("1")) {
                holder.setVisible(R.id.tv_ic_del, View.VISIBLE);
                holder.getView(R.id.tv_ic_del).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sent with tag 2. The row map is passed as the tag so onLoadComplete can
                        // remove exactly this row.
                        executeAsy("https://api.neighbor.example/index.php/app/sns/tweet/deleteTweet", new String[]{"sess_id", "tweetid"}, new String[]{getSessId(), tweetId}, NeighborFrag.this, 2, position, map);
                    }
                });
            } else {
                holder.setVisible(R.id.tv_ic_del, View.INVISIBLE);
            }
            if (!Utils.isEmpty(content.get("images"))) {
                // A recycled row already has a grid adapter, which is refilled instead of
                // replaced.
                if (((GridView) holder.getView(R.id.gv)).getAdapter() == null) {
                    ((GridView) holder.getView(R.id.gv)).setAdapter(new DynamicImageAdapter(getActivity(), JsonFormat.formatArray(content.get("images")), R.layout.lay_simple_imageview_110));
                } else {
                    ((CommonAdapter) ((GridView) holder.getView(R.id.gv)).getAdapter()).resetData(JsonFormat.formatArray(content.get("images")));
                }
                ((GridView) holder.getView(R.id.gv)).setOnItemClickListener(this);
                holder.setVisible(R.id.gv, View.VISIBLE);
            } else {
                holder.setVisible(R.id.gv, View.GONE);
            }
            final DynamicCommentAdapter commentAdapter;
            // The same reuse applies to the comment list, and a row without replies gets an empty
            // list so no earlier row's comments show through.
            if (!Utils.isEmpty(map.get("reply"))) {
                Map<String, Object> reply = JsonFormat.formatJson(map.get("reply"), new String[]{"items"});
                if (((ListView) holder.getView(R.id.lv)).getAdapter() == null) {
                    commentAdapter = new DynamicCommentAdapter(getActivity(), JsonFormat.formatArray(reply.get("items"), new String[]{"replyid", "create_time", "userid", "content", "referid", "reply_nickname", "reply_photo", "to_nickname", "to_photo"}), R.layout.lay_dynamic_comment_item, tweetId, position, map);
                    ((ListView) holder.getView(R.id.lv)).setAdapter(commentAdapter);
                } else {
                    commentAdapter = (DynamicCommentAdapter) ((ListView) holder.getView(R.id.lv)).getAdapter();
                    commentAdapter.resetData(JsonFormat.formatArray(reply.get("items"), new String[]{"replyid", "create_time", "userid", "content", "referid", "reply_nickname", "reply_photo", "to_nickname", "to_photo"}));
                }
            } else {
                if (((ListView) holder.getView(R.id.lv)).getAdapter() == null) {
                    commentAdapter = new DynamicCommentAdapter(getActivity(), new ArrayList(), R.layout.lay_dynamic_comment_item, tweetId, position, map);
                    ((ListView) holder.getView(R.id.lv)).setAdapter(commentAdapter);
                } else {
                    commentAdapter = (DynamicCommentAdapter) ((ListView) holder.getView(R.id.lv)).getAdapter();
                    commentAdapter.resetData(null);
                }
            }
            // a reused row's comment adapter answers for this row's post
            commentAdapter.tweetId = tweetId;
            commentAdapter.index = position;
            commentAdapter.positionData = map;

            // A missing "top" or an empty number hides the count and shows the hollow grey icon,
            // and is_top "1" shows the filled blue icon.
            if (!Utils.isEmpty(map.get("top"))) {
                Map<String, Object> top = JsonFormat.formatJson(map.get("top"), new String[]{"number", "is_top"});
                Object number = top.get("number");
                if (Utils.isEmpty(number)) {
                    holder.setVisible(R.id.tv_praise_count, View.INVISIBLE);
                } else {
                    holder.setText(R.id.tv_praise_count, getString(R.string.text_f_feel_great, number));
                    holder.setVisible(R.id.tv_praise_count, View.VISIBLE);
                }
                if (top.get("is_top").equals("1")) {
                    holder.setText(R.id.tv_ic_praise, getString(R.string.text_ic_praise));
                    holder.setTextColor(R.id.tv_ic_praise, getResources().getColor(R.color.c_18b4ed));
                } else {
                    holder.setText(R.id.tv_ic_praise, getString(R.string.text_ic_praise_hollow));
                    holder.setTextColor(R.id.tv_ic_praise, getResources().getColor(R.color.c_999999));
                }
            } else {
                holder.setVisible(R.id.tv_praise_count, View.INVISIBLE);
                holder.setText(R.id.tv_ic_praise, getString(R.string.text_ic_praise_hollow));
                holder.setTextColor(R.id.tv_ic_praise, getResources().getColor(R.color.c_999999));
            }
            holder.getView(R.id.tv_ic_praise).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final View tvIcPraise = holder.getView(R.id.tv_ic_praise);
                    final View tvPraiseCount = holder.getView(R.id.tv_praise_count);
                    // The state is read from the row map at click time rather than at bind time,
                    // so after a successful toggle the next click calls the opposite endpoint.
                    // Without a "top" value, the click always likes the post.
                    if (!Utils.isEmpty(map.get("top"))) {
                        Map<String, Object> top = JsonFormat.formatJson(map.get("top"), new String[]{"number", "is_top"});
                        if (top.get("is_top").equals("1")) {
                            executeAsy("https://api.neighbor.example/index.php/app/sns/tweet/deleteTop", new String[]{"sess_id", "tweetid"}, new String[]{getSessId(), tweetId}, NeighborFrag.this, 0, 0, map, tvIcPraise, tvPraiseCount);
                        } else {
                            executeAsy("https://api.neighbor.example/index.php/app/sns/tweet/pointTop", new String[]{"sess_id", "tweetid"}, new String[]{getSessId(), tweetId}, NeighborFrag.this, 0, 0, map, tvIcPraise, tvPraiseCount);
                        }
                    } else {
                        executeAsy("https://api.neighbor.example/index.php/app/sns/tweet/pointTop", new String[]{"sess_id", "tweetid"}, new String[]{getSessId(), tweetId}, NeighborFrag.this, 0, 0, map, tvIcPraise, tvPraiseCount);
                    }
                }
            });
            holder.getView(R.id.tv_comment).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the reply bar for the post itself, with type "one" and empty replyid
                    // and referid.
                    showInput(tweet.get("nickname").toString(), commentAdapter, "one", "", tweetId, tweet.get("userid").toString(), "", position, map);
                }
            });
            holder.getView(R.id.tv_dynamic).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The post text, lin_temp and v_temp all open the same detail screen with the
                    // tweetid as s_id.
                    replaceFragment(new DynamicDetailsFrag().setArgument(new String[]{"s_id"}, new Object[]{tweetId}), true);
                }
            });
            holder.getView(R.id.lin_temp).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    replaceFragment(new DynamicDetailsFrag().setArgument(new String[]{"s_id"}, new Object[]{tweetId}), true);
                }
            });
            holder.getView(R.id.v_temp).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    replaceFragment(new DynamicDetailsFrag().setArgument(new String[]{"s_id"}, new Object[]{tweetId}), true);
                }
            });
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The grid's own adapter is used, so the viewer receives only the images of the tapped
            // post, starting at the tapped index.
            CommonAdapter adapter = (CommonAdapter) parent.getAdapter();
            Intent intent = new Intent(getActivity(), DisplayImageActivity.class);
            Bundle b = new Bundle();
            b.putStringArrayList("t_data", (ArrayList<String>) adapter.getDatum());
            b.putString("s_data_type", "s_data_list");
            b.putString("s_load_type", "s_load_url");
            b.putInt("i_position", position);
            intent.putExtras(b);
            startActivity(intent);
        }

        private class DynamicCommentAdapter extends CommonAdapter {

            /**
             * Reply target for this list. The three fields are rewritten on every bind of the
             * outer row, because a recycled list may have been built for another post.
             */
            private String tweetId;
            private int index;
            private Map<String, Object> positionData;

            public DynamicCommentAdapter(Context c, List datum, int resItemID, String tweetId, int index, Map<String, Object> positionData) {
                super(c, datum, resItemID);
                this.tweetId = tweetId;
                this.index = index;
                this.positionData = positionData;
            }

            @Override
            public void convert(Object item, ViewHolder holder, int position) {
                compatTextSize(new float[]{40}, new View[]{holder.getConvertView()});
                Map<String, Object> map = (Map<String, Object>) item;
                // Builds "nickname: content", or "nickname" + reply text + " target" + ": content"
                // when referid is set. The nickname and the target are coloured blue.
                StringBuffer sb = new StringBuffer();
                final String nickname = map.get("reply_nickname").toString();
                String beNickname = null;
                String content = ": " + map.get("content").toString();
                sb.append(Utils.isEmpty(nickname) ? "" : nickname);
                // a reply to another comment reads "nickname reply target: content"
                boolean noReferId = Utils.isEmpty(map.get("referid"));
                if (!noReferId) {
                    sb.append(" " + getString(R.string.text_reply));
                    if (Utils.isEmpty(map.get("to_nickname"))) {
                        beNickname = " ";
                    } else {
                        beNickname = " " + map.get("to_nickname").toString();
                    }
                    sb.append(beNickname);
                }
                sb.append(content);
                SpannableStringBuilder ss = new SpannableStringBuilder(sb);
                // The nickname span starts at 0 because the nickname is appended first, and an
                // empty nickname gives an empty span.
                ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.c_18b4ed)), 0, nickname.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                if (!noReferId) {
                    // indexOf returns the first occurrence of the leading-space target name. With
                    // no to_nickname, the span covers a single space.
                    int index = sb.indexOf(beNickname);
                    ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.c_18b4ed)), index, beNickname.length() + index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                ((TextView) holder.getConvertView()).setText(ss);
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Replies to this comment with type "two", carrying its replyid and
                        // referid. index here is the field, read at click time.
                        showInput(nickname, DynamicCommentAdapter.this, "two", map.get("replyid").toString(), tweetId, map.get("userid").toString(), map.get("referid").toString(), index, positionData);
                    }
                });
            }
        }

        private class DynamicImageAdapter extends CommonAdapter {

            public DynamicImageAdapter(Context c, List datum, int resItemID) {
                super(c, datum, resItemID);
            }

            @Override
            public void convert(Object item, ViewHolder holder, int position) {
                // Each item is an image address, loaded as a 300 thumbnail and scaled to 330.
                compatibleScale(new View[]{holder.getView(R.id.iv_img)}, new int[]{330});
                holder.setImageViewByAddress(R.id.iv_img, item, ImageLoad.LoadType.URL, Cons.THUMBNAIL.T_300);
            }
        }
    }
}
