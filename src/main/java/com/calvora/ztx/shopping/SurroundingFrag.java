/*
 * Shows a list of nearby shops with a category filter and a sort selector, both opening as a
 * drop-down list popup. initEvent wires clicks and the adapter, then sends two requests: the shop
 * list and, with request code 1, the category list. onConnComplete routes code 1 into cateList
 * with an added first "all" entry, and any other code into the shop list adapter. One popup is
 * created on first use and reused, its rows drawn by onDataChange and its clicks handled in
 * onPopupListItemClick, where the which value (0 sort, 1 category) decides whether a filtered shop
 * request is sent.
 */
package com.calvora.ztx.shopping;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calvora.ztx.common.BaseFragment;
import com.calvora.ztx.common.CommonAdapter;
import com.calvora.ztx.common.ImageLoad;
import com.calvora.ztx.common.ViewHolder;
import com.calvora.ztx.entity.BaseAdapterBean;
import com.calvora.ztx.util.JsonFormat;
import com.calvora.ztx.util.MessageHandler;
import com.calvora.ztx.view.ListPopupWindow;
import com.calvora.ztx.view.ReloadSwipeListView;
import com.ztx.mfqq.R;

import in.srain.cube.views.ptr.indicator.PtrIndicator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 周边fragment
 */
public class SurroundingFrag extends BaseFragment implements AdapterView.OnItemClickListener, ListPopupWindow.OnItemClickListener, ListPopupWindow.ListPopupDataSetObserver, ReloadSwipeListView.onRefreshListener {
    private ReloadSwipeListView lv;// 店家列表控件
    private TextView tvSort, tvCate;// 排序、分类控件
    /**
     * Anchor below which the popup drops down, offset 5 pixels lower.
     */
    private View linTemp;// 弹出窗口参照控件

    /**
     * Server categories plus an added first entry that has only a name, so position 0 means all
     * categories and later positions line up with server rows; stays null until the category
     * response arrives.
     */
    private List<Map<String, Object>> cateList;// 分类数据源
    /**
     * Created lazily on first show and then reused for both the sort list and the category list.
     */
    private ListPopupWindow listPopupWindow;// 弹出窗口
    private List mDatum;// 数据源
    private SurroundingAdapter adapter;// 适配器

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        setTopBarListener();
        setOnClick(new int[]{R.id.lin_cate, R.id.lin_sort});
        lv.setOnItemClickListener(this);
        mDatum = new ArrayList();
        adapter = new SurroundingAdapter(getActivity(), mDatum, R.layout.lay_surrounding_item);
        lv.setAdapter(adapter);
        // Pull-to-refresh is turned off, though the refresh listener is still registered.
        lv.setCanRefresh(false);
        lv.setOnRefreshListener(this);

        compatibleScaleHeight(new int[]{R.id.lin_temp}, 140);
        compatTextSize(new View[]{tvCate, tvSort});
        compatTextSize(new int[]{R.id.tv_ic_temp, R.id.tv_ic_temp1});

        // Both requests go out together; the category request carries code 1, which onConnComplete
        // and onConnError use to tell the responses apart.
        openUrl("https://api.shop.example/index.php/app/shop/Nearby/index", new String[]{"sess_id"}, new String[]{getSessId()}, null, null, true, true);
        openUrl("https://api.shop.example/index.php/app/shop/Nearby/shopType", new String[]{"sess_id"}, new String[]{getSessId()}, null, null, 1, true, true);
    }

    @Override
    public void initView() {
        lv = (ReloadSwipeListView) findViewById(R.id.lv);
        tvCate = (TextView) findViewById(R.id.tv_cate);
        tvSort = (TextView) findViewById(R.id.tv_sort);
        linTemp = findViewById(R.id.lin_temp);
    }

    @Override
    public int inflater() {
        return R.layout.lay_surrounding;
    }

    @Override
    public void onConnComplete(String result, int which) throws IOException {
        switch (which) {
            case 1:
                // cateList is replaced on every category response.
                cateList = JsonFormat.formatArray(result, new String[]{"id", "cat_name", "color", "icon"});
                Map<String, Object> map = new HashMap<>();
                map.put("cat_name", getString(R.string.text_all_cate));
                // Inserting at 0 shifts server rows to positions 1 and up, which
                // onPopupListItemClick relies on when it reads cateList.get(position) for the type
                // id.
                cateList.add(0, map);
                // The category label starts as the name of the added "all" entry.
                sendMessage(tvCate, cateList.get(0).get("cat_name"), null, MessageHandler.WHAT_SET_TEXT);
                break;
            default:
                // Any code other than 1 is the shop list, whose parsed rows replace the adapter
                // data through a message.
                sendMessage(null, null, new BaseAdapterBean(adapter, mDatum, JsonFormat.formatArray(result, new String[]{"id", "shop_name", "shop_logo", "address", "score", "count", "sum"}), true), MessageHandler.WHAT_CHANGE_ADAPTER);
                break;
        }
    }

    @Override
    public void onConnError(String result, int which) {
        // Only a failed shop list request (code 0) touches the list, passing null as the new data;
        // after a failed category request cateList stays null and showListPopupWindow shows
        // nothing for the category bar.
        if (which == 0) {
            sendMessage(null, null, new BaseAdapterBean(adapter, mDatum, null, true), MessageHandler.WHAT_CHANGE_ADAPTER);
        }
    }

    @Override
    public void onBackground(int which) {

    }

    @Override
    public void onClick(View v) {
        // Both bars toggle: while any popup is showing, either bar only hides it, so switching
        // from sort to category takes two clicks.
        switch (v.getId()) {
            case R.id.lin_cate:
                if (listPopupWindow != null && listPopupWindow.isShowing()) {
                    dismissListPopupWindow();// POP隐藏
                } else {
                    showListPopupWindow(cateList, 1);
                }
                break;
            case R.id.lin_sort:
                if (listPopupWindow != null && listPopupWindow.isShowing()) {
                    dismissListPopupWindow();// POP隐藏
                } else {
                    // Sort options are rebuilt on each open; picking one only changes the sort
                    // label, and no request uses it.
                    List<Map<String, Object>> datum = new ArrayList<>();
                    Map<String, Object> map = new HashMap<>();
                    map.put("cat_name", getString(R.string.text_intelligent_sorting));
                    datum.add(map);
                    Map<String, Object> map1 = new HashMap<>();
                    map1.put("cat_name", getString(R.string.text_sentiment_preferred));
                    datum.add(map1);
                    Map<String, Object> map2 = new HashMap<>();
                    map2.put("cat_name", getString(R.string.text_praise_preferred));
                    datum.add(map2);
                    showListPopupWindow(datum, 0);
                }
                break;
            case R.id.tv_ic_shrink:
                dismissListPopupWindow();// POP隐藏
                break;
            default:
                break;
        }
    }

    // 显示POP
    private void showListPopupWindow(List<Map<String, Object>> datum, int which) {
        // Null data, such as categories before their response, shows nothing.
        if (datum != null) {
            if (listPopupWindow == null) {
                listPopupWindow = new ListPopupWindow(getActivity(), getActivity().getWindow(), R.layout.lay_surrounding_popup_list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                listPopupWindow.findViewById(R.id.tv_ic_shrink).setOnClickListener(this);
                listPopupWindow.setAnimationStyle(R.style.ListPopupAnimation);
                listPopupWindow.setColorBackGroundDrawable("#000000", 76);
            }
            // The observer and click listener are set again on every show, so a later item click
            // reports the which value of the latest call (0 sort, 1 category).
            listPopupWindow.registerListDataSetObserver(this);
            listPopupWindow.setOnItemClickListener(new ListPopupWindow().new ListPopupClickListener(this, which));
            // More than five rows cap the list at a third of the inherited height, so 1920 gives
            // 640; up to five rows the list wraps its content.
            if (datum.size() > 5) {
                ViewGroup.LayoutParams lp = listPopupWindow.findViewById(R.id.lv).getLayoutParams();
                lp.height = height / 3;
            } else {
                ViewGroup.LayoutParams lp = listPopupWindow.findViewById(R.id.lv).getLayoutParams();
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            listPopupWindow.setDatum(datum, R.layout.lay_surrounding_list_popup_item);
            listPopupWindow.showAsDropDown(linTemp, 0, 5);// 下拉
        }
    }

    @Override
    public void onDataChange(Object item, ViewHolder holder, int position) {// 设置sort分类弹窗item的控件属性
        // The icon and the name both get size 50.
        compatTextSize(new float[]{50, 50}, new View[]{holder.getView(R.id.tv_ic), holder.getView(R.id.text1)});
        Map<String, Object> map = (Map<String, Object>) item;
        // Only server categories carry an icon; the added "all" entry and the sort entries show
        // just their name, and an entry with an icon is read for a color as well.
        if (map.get("icon") != null) {
            holder.setTypeFace(R.id.tv_ic, map.get("icon").toString());
            holder.setTextColor(R.id.tv_ic, map.get("color").toString());
        }
        holder.setText(R.id.text1, map.get("cat_name").toString());
    }

    // 隐藏POP
    private void dismissListPopupWindow() {
        if (listPopupWindow != null) {
            listPopupWindow.dismiss();
        }
    }

    @Override
    public void onLeftClickListener() {
        finish();
    }

    // item点击事件
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {// list点击事件
        // Closes any open popup, then replaces this fragment with ShopCenterFrag, passing the
        // row's id as s_id.
        dismissListPopupWindow();
        Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
        replaceFragment(new ShopCenterFrag().setArgument(new String[]{"s_id"}, new Object[]{map.get("id")}), true);// 商家详情，并传入商家id
    }

    // 分类弹窗点击事件
    @Override
    public void onPopupListItemClick(ListPopupWindow listPopupWindow, AdapterView<?> parent, View view, int position, long id, int which) {
        dismissListPopupWindow();// POP隐藏
        Object itemAtPosition = parent.getItemAtPosition(position);
        // The label falls back to an empty string when the row or its name is null.
        String cateName = "";
        if (itemAtPosition != null) {
            Map<String, Object> item = (Map<String, Object>) itemAtPosition;
            if (item.get("cat_name") != null) {
                cateName = item.get("cat_name").toString();
            }
        }

        // Sort choices only relabel the sort bar; category choices relabel the category bar and
        // reload the shop list.
        if (which == 0) {
            tvSort.setText(cateName);
        } else if (which == 1) {// 请求分类数据源
            tvCate.setText(cateName);
            // Position 0 is the added "all" entry and sends no type; any other position sends that
            // row's id, so position 2 sends the id of the second server category.
            if (position == 0) {
                openUrl("https://api.shop.example/index.php/app/shop/Nearby/index", new String[]{"sess_id"}, new String[]{getSessId()}, null, null, true, true);
            } else {
                openUrl("https://api.shop.example/index.php/app/shop/Nearby/index", new String[]{"sess_id", "type"}, new String[]{getSessId(), cateList.get(position).get("id").toString()}, null, null, true, true);
            }
        }
    }


    @Override
    public void onRefresh() {

    }

    @Override
    public void onRefreshStateChange(boolean isInTouching, byte status, PtrIndicator ptrIndicator) {

    }

    // 周边适配器
    private class SurroundingAdapter extends CommonAdapter {

        public SurroundingAdapter(Context context, List mDatum, int resItemID) {
            super(context, mDatum, resItemID);
        }

        @Override
        public void convert(Object item, ViewHolder holder, int position) {
            Map<String, Object> map = (Map) item;

            // The logo view is scaled with 300 and 240 before the image is loaded by URL with no
            // thumbnail size.
            compatibleScale(new View[]{holder.getView(R.id.iv_shop_img)}, new int[]{300}, new int[]{240});
            holder.setImageViewByAddress(R.id.iv_shop_img, map.get("shop_logo"), ImageLoad.LoadType.URL, null);
            holder.setText(R.id.tv_shop_name, map.get("shop_name"));
            // The comment count is filled into a format string resource.
            holder.setText(R.id.tv_comments, getString(R.string.text_f_comments, map.get("count")));
            holder.setText(R.id.tv_address, map.get("address"));
            holder.setText(R.id.tv_distance, 7);
            RatingBar rb = (RatingBar) holder.getView(R.id.rating);
            // The score is read as text and parsed, so "4.5" sets a 4.5 rating; a non-numeric
            // score throws NumberFormatException.
            rb.setRating(Float.valueOf(map.get("score").toString()));
        }
    }
}
