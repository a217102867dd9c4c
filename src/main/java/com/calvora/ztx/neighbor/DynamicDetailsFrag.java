/*
 * Shows one post with its author, text, image grid, the names of users who praised it and its
 * comment list, and lets the user praise or unpraise it, comment on it, reply to a comment, delete
 * it or report it. initEvent reads the post id and list position from the arguments, wires the
 * listeners and requests the details. onConnComplete routes each response by its request code: 1
 * praise added, 2 praise removed, 3 comments reloaded, 4 post deleted, and anything else as the
 * details load. View changes go through sendMessage. Calls that pass this end in onMessageFinish,
 * which decides whether the praise row, the divider and the block holding them show. The submit
 * button's listener is switched between the fragment and a reply-specific one, and resizing or
 * scrolling closes the input.
 */
package com.calvora.ztx.neighbor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calvora.ztx.common.BaseFragment;
import com.calvora.ztx.common.CommonAdapter;
import com.calvora.ztx.common.Cons;
import com.calvora.ztx.common.ImageLoad;
import com.calvora.ztx.common.ViewHolder;
import com.calvora.ztx.entity.BaseAdapterBean;
import com.calvora.ztx.entity.ColorRes;
import com.calvora.ztx.entity.MessageInfo;
import com.calvora.ztx.entity.ScreenInfo;
import com.calvora.ztx.frag.DisplayImageActivity;
import com.calvora.ztx.util.InputHelper;
import com.calvora.ztx.util.JsonFormat;
import com.calvora.ztx.util.MessageHandler;
import com.calvora.ztx.util.RelativeDateFormat;
import com.calvora.ztx.util.Utils;
import com.calvora.ztx.view.ActionPopupWindow;
import com.calvora.ztx.view.FlowLayout;
import com.calvora.ztx.view.ResizeLayout;
import com.calvora.ztx.view.ScrollStateView;
import com.ztx.mfqq.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DynamicDetailsFrag extends BaseFragment implements TextWatcher, ResizeLayout.OnResizeListener,
        AdapterView.OnItemClickListener, ActionPopupWindow.OnActionItemClickListener, ScrollStateView.OnScrollListener,
        MessageInfo.OnMessageListener {
    private GridView gv = null;
    /**
     * Image addresses backing the grid adapter. The tapped grid's datum is handed to the image
     * viewer.
     */
    private List mImageDatum = null;
    private TextView tvNickName = null;
    private TextView tvDate = null;
    private TextView tvDynamic = null;
    private ListView lv = null;
    /**
     * Comment rows as maps with the keys listed in refreshDynamic, backing the comment adapter.
     */
    private List mCommentDatum = null;
    private DynamicCommentAdapter commentAdapter = null;
    private DynamicImageAdapter imageAdapter = null;
    private ImageView ivPortrait = null;
    private FlowLayout flPraiseGroup = null;
    private TextView tvIcPraise = null;
    private TextView tvIcReview = null;
    private LinearLayout linDynamic = null;
    private View ivImg = null;
    private View vTemp = null;
    private View tvDelete = null;
    private ScrollStateView sv = null;
    private ResizeLayout linReview = null;
    private EditText etReview = null;
    private TextView tvSubmit = null;
    private ActionPopupWindow actionPopupWindow = null;
    private String tweetId = null;
    /**
     * Author of the post, taken from the details response and sent as the target of top-level
     * comments.
     */
    private String userId = null;
    /**
     * Null until the details load, then 1 if the current user has praised the post and 0 if not.
     * It picks the popup label and whether praising adds or removes.
     */
    private Integer isTop = null;
    /**
     * Current user's nickname from the details response, used to add or find their own entry in
     * the praise row.
     */
    private String myNickname = null;
    private String dynamicNickname = null;
    /**
     * Position of this post in the caller's list, read from the arguments and returned when the
     * post is deleted.
     */
    private int position;
    /**
     * Last bottom edge reported by the resize layout. It starts at height so the first comparison
     * in OnResize has a baseline.
     */
    private int bottom;

    public static final int REQUEST_CODE = 20;

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        setTopBarListener();
        mCommentDatum = new ArrayList();
        mImageDatum = new ArrayList();

        // Both arguments must be present; a missing key or a non-numeric s_position throws here
        // before any view is wired.
        Map<String, Object> argument = getArgument(new String[]{"s_id", "s_position"});
        tweetId = argument.get("s_id").toString();
        position = Integer.parseInt(argument.get("s_position").toString());

        tvIcReview.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
        tvDelete.setOnClickListener(this);

        gv.setAdapter(imageAdapter = new DynamicImageAdapter(getActivity(), mImageDatum, R.layout.lay_simple_imageview_110));
        gv.setOnItemClickListener(this);
        lv.setAdapter(commentAdapter = new DynamicCommentAdapter(getActivity(), mCommentDatum, R.layout.lay_dynamic_details_item));

        // Reset to the full height here and in hideInput so a later resize is compared against the
        // unshrunk layout.
        bottom = height;
        etReview.addTextChangedListener(this);
        linReview.setOnResizeListener(this);
        lv.setOnItemClickListener(this);
        sv.setOnScrollListener(this);

        compatibleScale(new View[]{ivPortrait}, new int[]{130});
        compatibleScale(new int[]{R.id.iv_img}, new int[]{36}, new int[]{22});
        // Details request with no request code. Its response falls to the default branch of
        // refreshDynamic.
        openUrl("https://api.neighbors.example/index.php/app/sns/tweet/infoDetial", new String[]{"sess_id", "tweetid"},
                new String[]{getSessId(), tweetId}, null, null, true, true);
    }

    @Override
    public void initView() {
        lv = (ListView) findViewById(R.id.lv);
        gv = (GridView) findViewById(R.id.gv);
        tvNickName = (TextView) findViewById(R.id.tv_nickname);
        tvDate = (TextView) findViewById(R.id.tv_date);
        tvDynamic = (TextView) findViewById(R.id.tv_dynamic);
        ivPortrait = (ImageView) findViewById(R.id.iv_portrait);
        flPraiseGroup = (FlowLayout) findViewById(R.id.fl_praise_group);
        tvIcPraise = (TextView) findViewById(R.id.tv_ic_praise);
        tvIcReview = (TextView) findViewById(R.id.tv_ic_review);
        linDynamic = (LinearLayout) findViewById(R.id.lin_dynamic);
        ivImg = findViewById(R.id.iv_img);
        vTemp = findViewById(R.id.v_temp);
        tvDelete = findViewById(R.id.tv_delete);
        sv = (ScrollStateView) findViewById(R.id.scrollview);
        linReview = (ResizeLayout) findViewById(R.id.lin_review);
        etReview = (EditText) findViewById(R.id.et_review);
        tvSubmit = (TextView) findViewById(R.id.tv_submit);
    }

    @Override
    public int inflater() {
        return R.layout.lay_dynamic_details;
    }

    @Override
    public void onConnComplete(String result, int which) throws IOException {
        switch (which) {
            case 4:
                // tweet deleted: hand its list position back to the caller
                Intent data = new Intent();
                data.putExtra("position", position);
                System.out.println(position + "立言");
                getActivity().setResult(Activity.RESULT_OK, data);
                finish();
                break;
            default:
                // Codes 0 to 3 all update the screen from the response and are handled together.
                refreshDynamic(result, which);
                break;
        }

    }

    /**
     * Applies one server response to the views, picking the work by the request code, and touches
     * views only through sendMessage or post.
     */
    private void refreshDynamic(String result, int which) {
        Map<String, Object> map = null;
        switch (which) {
            // Praise succeeded: flip the icon to the filled, coloured form and append the user's
            // name to the praise row.
            case 1:
                isTop = 1;
                sendMessage(tvIcPraise, getString(R.string.text_ic_praise), null, MessageHandler.WHAT_SET_TEXT);
                sendMessage(tvIcPraise, null, new ColorRes(getResources().getColor(R.color.c_18b4ed), 0), MessageHandler.WHAT_SET_COLOR);
                TextView tv = new TextView(getActivity());
                tv.setTextColor(getResources().getColor(R.color.c_18b4ed));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenInfo.getScaleTextSize(47));
                tv.setPadding(0, ScreenInfo.dip2Px(3), 0, 0);
                tv.setLayoutParams(new ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                // Child 0 of the praise row is not a name; names start at index 1. The first name
                // gets no separator and later ones are prefixed with " , ".
                if (flPraiseGroup.getChildCount() <= 1) {
                    tv.setText(myNickname);
                } else {
                    tv.setText(" , " + myNickname);
                }
                // Passing this makes onMessageFinish run once the view is added, so the praise row
                // can be shown.
                sendMessage(tv, null, flPraiseGroup, MessageHandler.WHAT_ADD_VIEW, this);
                break;
            case 2:
                // Unpraise succeeded: restore the hollow grey icon and take the user's own name
                // out of the row.
                isTop = 0;
                sendMessage(tvIcPraise, getString(R.string.text_ic_praise_hollow), null, MessageHandler.WHAT_SET_TEXT);
                sendMessage(tvIcPraise, null, new ColorRes(getResources().getColor(R.color.c_999999), 0), MessageHandler.WHAT_SET_COLOR);
                flPraiseGroup.post(new Runnable() {
                    @Override
                    public void run() {
                        // the user's own name goes, wherever it stands; a name moving up to the front loses its " , "
                        for (int i = flPraiseGroup.getChildCount() - 1; i > 0; i--) {
                            String name = ((TextView) flPraiseGroup.getChildAt(i)).getText().toString();
                            if (name.equals(myNickname) || name.equals(" , " + myNickname)) {
                                flPraiseGroup.removeViewAt(i);
                                // E.g. children [x, "me", " , Ann"]: removing index 1 leaves [x, "
                                // , Ann"], and substring(3) strips the three-character " , " to
                                // give "Ann".
                                if (i == 1 && flPraiseGroup.getChildCount() > 1)
                                    ((TextView) flPraiseGroup.getChildAt(1)).setText(((TextView) flPraiseGroup.getChildAt(1)).getText().toString().substring(3));
                                break;
                            }
                        }
                        // The removal ran in post rather than through sendMessage, so the
                        // visibility check is triggered by hand.
                        onMessageFinish(0, MessageHandler.WHAT_REMOVE_LAST_VIEW);
                    }
                });
                break;
            // Comment sent: the response carries the fresh comment list under reply.items, and it
            // replaces the adapter data.
            case 3:
                map = JsonFormat.formatJson(result, new String[]{"reply"});
                if (!Utils.isEmpty(map.get("reply"))) {
                    map = JsonFormat.formatJson(map.get("reply"), new String[]{"items"});
                    sendMessage(null, null, new BaseAdapterBean(commentAdapter, mCommentDatum,
                            JsonFormat.formatArray(map.get("items"), new String[]{"replyid", "tweetid",
                                    "create_time", "userid", "content", "referid", "reply_nickname",
                                    "reply_photo", "to_nickname", "to_photo"}), true), MessageHandler.WHAT_CHANGE_ADAPTER, this);
                }
                break;
            case 0:
            default:
                map = JsonFormat.formatJson(result, new String[]{"tweetInfo", "topInfo", "replyInfo", "is_top"});
                Map<String, Object> tweetInfo = JsonFormat.formatJson(map.get("tweetInfo"), new String[]{"tweetid",
                        "content", "referid", "create_time", "deleted", "nickname", "photo", "userid", "my_nickname",
                        "by_me"});
                // toString on these fields throws if the response lacks them. Both are needed
                // later for comment targets and praise matching.
                userId = tweetInfo.get("userid").toString();
                myNickname = tweetInfo.get("my_nickname").toString();
                Map<String, Object> content = JsonFormat.formatJson(tweetInfo.get("content"), new String[]{"text",
                        "images"});
                sendMessage(tvNickName, dynamicNickname = tweetInfo.get("nickname").toString(), null, MessageHandler.WHAT_SET_TEXT);
                // create_time is in seconds, and RelativeDateFormat is given milliseconds, e.g.
                // 1500 becomes 1500000.
                sendMessage(tvDate, RelativeDateFormat.format(Long.valueOf(tweetInfo.get("create_time").toString()) * 1000),
                        null, MessageHandler.WHAT_SET_TEXT);
                Utils.loadImage(tweetInfo.get("photo"), ivPortrait, ImageLoad.LoadType.URL, Cons.THUMBNAIL.T_300);
                if (!Utils.isEmpty(content.get("text"))) {
                    sendMessage(tvDynamic, content.get("text"), null, MessageHandler.WHAT_SET_TEXT);
                }
                if (!Utils.isEmpty(content.get("images"))) {
                    sendMessage(null, null, new BaseAdapterBean(imageAdapter, mImageDatum,
                            JsonFormat.formatArray(content.get("images")), true), MessageHandler.WHAT_CHANGE_ADAPTER);
                }
                // The delete button starts hidden and only appears when the response marks the
                // post as the user's own.
                if (tweetInfo.get("by_me").equals(1)) {
                    sendMessage(tvDelete, null, View.VISIBLE, MessageHandler.WHAT_VISIBLE);
                }

                // Each praising user becomes a TextView in the praise row, styled like the one
                // added on praise, with the first name unprefixed and later ones prefixed by " ,
                // ".
                List<Map<String, Object>> topInfo = JsonFormat.formatArray(map.get("topInfo"), new String[]{"top_nickname"});
                for (int i = 0; i < topInfo.size(); i++) {
                    TextView tv1 = new TextView(getActivity());
                    tv1.setTextColor(getResources().getColor(R.color.c_18b4ed));
                    tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenInfo.getScaleTextSize(47));
                    tv1.setPadding(0, ScreenInfo.dip2Px(3), 0, 0);
                    tv1.setLayoutParams(new ViewGroup.MarginLayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    if (i == 0) {
                        tv1.setText(topInfo.get(i).get("top_nickname") + "");
                    } else {
                        tv1.setText(" , " + topInfo.get(i).get("top_nickname"));
                    }
                    sendMessage(tv1, null, flPraiseGroup, MessageHandler.WHAT_ADD_VIEW, this);
                }

                // Only the praised state changes the icon here; the hollow icon from the layout
                // stands for not praised.
                isTop = Integer.valueOf(map.get("is_top").toString());
                if (isTop == 1) {
                    sendMessage(tvIcPraise, getString(R.string.text_ic_praise), null, MessageHandler.WHAT_SET_TEXT);
                    sendMessage(tvIcPraise, null, new ColorRes(getResources().getColor(R.color.c_18b4ed), 0), MessageHandler.WHAT_SET_COLOR);
                }
                if (!Utils.isEmpty(map.get("replyInfo"))) {
                    sendMessage(null, null, new BaseAdapterBean(commentAdapter, mCommentDatum,
                            JsonFormat.formatArray(map.get("replyInfo"), new String[]{"replyid", "tweetid",
                                    "create_time", "userid", "content", "referid", "reply_nickname",
                                    "reply_photo", "to_nickname", "to_photo"}), true), MessageHandler.WHAT_CHANGE_ADAPTER, this);
                }

                // Queued on the list so it runs after the pending layout, bringing the scroll view
                // back to the top of the post.
                lv.post(new Runnable() {
                    @Override
                    public void run() {
                        sv.smoothScrollTo(0, 0);
                    }
                });
                break;
        }
    }

    @Override
    public void onConnError(String result, int which) {
    }

    @Override
    public void onBackground(int which) {
    }

    @Override
    public void onLeftClickListener() {
        finish();
    }

    @Override
    public void onRightClickListener() {
        // Opens the report screen for this post with flag "1", added to the back stack.
        replaceFragment(new ReportFrag().setArgument(new String[]{"s_flag", "s_id"}, new Object[]{"1", tweetId}), true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                // Default submit: a top-level comment of type "one" on the post, with empty reply
                // and refer ids.
                submitReply("one", "", tweetId, userId, "");
                break;
            case R.id.tv_delete:
                // Request code 4 sends the deletion result to the first branch of onConnComplete,
                // which closes this screen.
                openUrl("https://api.neighbors.example/index.php/app/sns/tweet/deleteTweet", new String[]{"sess_id", "tweetid"},
                        new String[]{getSessId(), tweetId}, null, null, 4, true, true, true);
                break;
            case R.id.tv_ic_review:
                if (isTop == null) // the post's details (its praise state) have not loaded
                    break;
                // Two popup rows, each holding an icon string and a label. Row 0 toggles praise
                // and row 1 opens comment input; their indices reach onActionItemClick.
                String[][] str = new String[2][2];
                str[0][0] = getString(R.string.text_ic_praise_hollow);
                if (isTop == 1) {
                    str[0][1] = getString(android.R.string.cancel);
                } else {
                    str[0][1] = getString(R.string.text_praise);
                }
                str[1][0] = getString(R.string.text_ic_msg1);
                str[1][1] = getString(R.string.text_review);
                showActionPopup(v, str);
                break;
        }
    }

    /**
     * One popup is created on first use and reused, rebuilt and relabelled before each show.
     */
    private void showActionPopup(View v, String[][] str) {
        if (actionPopupWindow == null) {
            actionPopupWindow = new ActionPopupWindow(getActivity());
            actionPopupWindow.setOnActionItemClickListener(this);
        }
        actionPopupWindow.build();
        actionPopupWindow.setActionText(str);
        actionPopupWindow.show(v);
    }

    /**
     * Opens the keyboard on the input and sets the hint. If a nickname is given, the hint names
     * who is being replied to.
     */
    private void showInput(String nickname, final String type, final String replyId, final String tweetId,
                           final String userId, final String referId) {
        etReview.requestFocus();
        InputHelper.showInput(etReview);
        if (isEmpty(nickname)) {
            etReview.setHint(getString(R.string.text_review));
        } else {
            etReview.setHint(getString(R.string.text_f_reply, isEmpty(nickname) ? "" : nickname));
        }
        // Submit stays off until onTextChanged sees text.
        tvSubmit.setEnabled(false);
        // Replaces the fragment as submit listener with one that carries this reply's parameters.
        // After one submit it puts the fragment back, so the next plain submit is a top-level
        // comment again.
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitReply(type, replyId, tweetId, userId, referId);
                tvSubmit.setOnClickListener(DynamicDetailsFrag.this);
            }
        });
    }

    /**
     * Sends the current input text with the given type and ids. Request code 3 makes the response
     * reload the comment list, then the input is closed.
     */
    private void submitReply(String type, String replyId, String tweetId, String userId, String referId) {
        openUrl("https://api.neighbors.example/index.php/app/sns/tweet/speakTweet", new String[]{"sess_id", "type", "replyid", "tweetid",
                        "userid", "content", "referid"},
                new String[]{getSessId(), type, replyId, tweetId, userId, String.valueOf(etReview.getText()), referId},
                null, null, 3, true, true);
        hideInput();
    }

    /**
     * Does nothing when the input is not active. Otherwise it resets the baseline, hint, submit
     * listener and enabled state, dropping any pending reply target.
     */
    private void hideInput() {
        if (InputHelper.isActive(etReview)) {
            bottom = height;
            InputHelper.hideInput(etReview);
            etReview.setHint(getString(R.string.text_review));
            tvSubmit.setOnClickListener(this);
            tvSubmit.setEnabled(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Submit is enabled only for non-empty text that isEmpty does not treat as empty.
        if (s.length() > 0 && !isEmpty(s)) {
            tvSubmit.setEnabled(true);
        } else {
            tvSubmit.setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    private class DynamicImageAdapter extends CommonAdapter {

        public DynamicImageAdapter(Context context, List mDatum, int resItemID) {
            super(context, mDatum, resItemID);
        }

        @Override
        public void notifyDataSetChanged() {
            // a GridView in a ScrollView is measured one row high: give it the height of all its rows
            gv.getLayoutParams().height = (getCount() + 2) / 3 * ((int) (scale * 270) + ScreenInfo.dip2Px(8));
            super.notifyDataSetChanged();
        }

        @Override
        public void convert(Object item, ViewHolder holder, int position) {
            // Each cell's image is scaled to 270 before its thumbnail loads.
            DynamicDetailsFrag.this.compatibleScale(new View[]{holder.getView(R.id.iv_img)}, new int[]{270});
            holder.setImageViewByAddress(R.id.iv_img, item, ImageLoad.LoadType.URL, Cons.THUMBNAIL.T_300);
        }
    }

    private class DynamicCommentAdapter extends CommonAdapter {

        public DynamicCommentAdapter(Context context, List mDatum, int resItemID) {
            super(context, mDatum, resItemID);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void convert(Object item, ViewHolder holder, int position) {
            DynamicDetailsFrag.this.compatibleScale(new View[]{holder.getView(R.id.iv_portrait)},
                    new int[]{110});
            // Every row is rebound by position, so the first-row marker must be hidden explicitly
            // on the others.
            if (position == 0) {
                holder.setVisible(R.id.tv_ic_temp, View.VISIBLE);
            } else {
                holder.setVisible(R.id.tv_ic_temp, View.INVISIBLE);
            }
            Map<String, Object> map = (Map<String, Object>) item;

            holder.setText(R.id.tv_nickname, map.get("reply_nickname"));
            holder.setText(R.id.tv_date, Utils.formatUnixDate(map.get("create_time"), "yyyy-MM-dd HH:mm", true));
            holder.setImageViewByAddress(R.id.iv_portrait, map.get("reply_photo"),
                    ImageLoad.LoadType.URL, Cons.THUMBNAIL.T_300);

            StringBuffer sb = new StringBuffer();

            // A refer id marks a reply to another comment, shown as the reply label, the target
            // nickname, ": " and the content. E.g. to_nickname "Ann" and content "hi" give label +
            // "Ann: hi".
            boolean noReferId = Utils.isEmpty(map.get("referid"));
            if (!noReferId) {
                sb.append(DynamicDetailsFrag.this.getString(R.string.text_reply));
                String beNickname = Utils.isEmpty(map.get("to_nickname")) ? "" : map.get("to_nickname").toString();
                sb.append(beNickname);
                sb.append(": " + map.get("content").toString());
                holder.setVisible(R.id.tv_reply, View.INVISIBLE);
                holder.setVisible(R.id.tv_reply_nickname, View.VISIBLE);
                holder.setText(R.id.tv_reply_nickname, beNickname);
            } else {
                // Without a refer id both reply views are removed from the layout, not just
                // hidden, and only the content is shown.
                holder.setVisible(R.id.tv_reply, View.GONE);
                holder.setVisible(R.id.tv_reply_nickname, View.GONE);
                sb.append(map.get("content").toString());
            }
            holder.setText(R.id.tv_reviews, sb);
        }

    }

    @Override
    public void OnResize(int l, int t, int r, int b) {
        // A larger bottom than last time means the layout grew back, e.g. from 1100 to 1920 as the
        // soft keyboard closes, so the input is closed to match.
        if (bottom < b) {
            hideInput();
        }
        bottom = b;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        // A tap on a comment starts a reply of type "two" aimed at that comment's author, id and
        // refer id.
        if (parent instanceof ListView) {
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
            showInput(map.get("reply_nickname").toString(), "two", map.get("replyid").toString(), tweetId,
                    map.get("userid").toString(), map.get("referid").toString());
        } else {
            // A tap on an image opens the image viewer with every image address of this grid,
            // starting at the tapped index.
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
    }

    @Override
    public void onActionItemClick(ActionPopupWindow actionPopupWindow, int index, Object tag, Object flag) {
        // Index 0 toggles praise: with isTop 0 the praise request uses code 1, otherwise the
        // removal uses code 2. Index 1 opens a top-level comment.
        actionPopupWindow.dismiss();
        switch (index) {
            case 0:
                if (isTop == 0) {
                    openUrl("https://api.neighbors.example/index.php/app/sns/tweet/pointTop", new String[]{"sess_id", "tweetid"},
                            new String[]{getSessId(), tweetId}, null, null, 1, true, true);
                } else {
                    openUrl("https://api.neighbors.example/index.php/app/sns/tweet/deleteTop", new String[]{"sess_id", "tweetid"},
                            new String[]{getSessId(), tweetId}, null, null, 2, true, true);
                }
                break;
            case 1:
                showInput(null, "one", "", tweetId, userId, "");
                break;
        }
    }

    @Override
    public void onScroll(int l, int t, int oldl, int oldt) {
        // Any scroll closes the input and drops a pending reply target.
        hideInput();
    }

    /**
     * Runs after praise names or comment data change. Names exist when the praise row has more
     * than one child.
     */
    @Override
    public void onMessageFinish(int flag, int msgWhat) {
        if (msgWhat == MessageHandler.WHAT_ADD_VIEW || msgWhat == MessageHandler.WHAT_REMOVE_LAST_VIEW || msgWhat == MessageHandler.WHAT_CHANGE_ADAPTER) {
            // Names and comments: divider, block and praise row all show.
            if (flPraiseGroup.getChildCount() > 1 && lv.getAdapter().getCount() > 0) {
                sendMessage(vTemp, null, View.VISIBLE, MessageHandler.WHAT_VISIBLE);
                sendMessage(linDynamic, null, View.VISIBLE, MessageHandler.WHAT_VISIBLE);
                sendMessage(flPraiseGroup, null, View.VISIBLE, MessageHandler.WHAT_VISIBLE);
            } else if (flPraiseGroup.getChildCount() == 1 &&
                    lv.getAdapter().getCount() <= 0) {
                sendMessage(linDynamic, null, View.GONE, MessageHandler.WHAT_VISIBLE);
            } else {
                sendMessage(vTemp, null, View.GONE, MessageHandler.WHAT_VISIBLE);
                sendMessage(linDynamic, null, View.VISIBLE, MessageHandler.WHAT_VISIBLE);
                if (flPraiseGroup.getChildCount() > 1) {
                    sendMessage(flPraiseGroup, null, View.VISIBLE, MessageHandler.WHAT_VISIBLE);
                } else {
                    sendMessage(flPraiseGroup, null, View.GONE, MessageHandler.WHAT_VISIBLE);
                }
            }
        }
    }
}
