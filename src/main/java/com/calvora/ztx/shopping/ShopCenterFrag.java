/*
 * Shows one shop's storefront: a header with name, logo, counters and a collect toggle, plus a
 * pull-to-refresh list of the shop's hot goods. initEvent fires three requests (header, goods list
 * with code 1, categories with code 2), and onConnComplete routes each reply by its code. View
 * updates go through sendMessage with MessageHandler constants rather than touching views
 * directly. Clicks open goods or shop screens through replaceFragment or startFragmentForResult,
 * and a category popup lists goodsCate. The collect label doubles as state: its text picks the add
 * or delete call, and replies 3 and 4 flip it.
 */
package com.calvora.ztx.shopping;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvora.ztx.common.BaseFragment;
import com.calvora.ztx.common.CommonAdapter;
import com.calvora.ztx.common.ImageLoad;
import com.calvora.ztx.common.ViewHolder;
import com.calvora.ztx.entity.BaseAdapterBean;
import com.calvora.ztx.util.JsonFormat;
import com.calvora.ztx.util.MessageHandler;
import com.calvora.ztx.util.Utils;
import com.calvora.ztx.view.ListPopupWindow;
import com.calvora.ztx.view.ReloadSwipeListView;
import com.ztx.mfqq.R;

import in.srain.cube.views.ptr.indicator.PtrIndicator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShopCenterFrag extends BaseFragment implements AdapterView.OnItemClickListener, ListPopupWindow.ListPopupDataSetObserver, ListPopupWindow.OnItemClickListener, ReloadSwipeListView.onRefreshListener {

    private ImageView ivShop;
    private TextView tvShopName, tvOnTheNew, tvAllTreasure, tvPreferential, tvCollect;
    private ReloadSwipeListView lv;
    private ListPopupWindow listPopupWindow;
    private ShopCenterAdapter adapter;
    /**
     * Raw backing list owned by adapter; replies with code 1 are handed to the handler together
     * with this list and the adapter.
     */
    private List mDatum;
    private View linTemp, group;
    private String id, mMobile;
    /**
     * Stays null until a code 2 reply arrives, so the category button does nothing before then.
     */
    private List<Map<String, Object>> goodsCate;
    /**
     * Chooses between finishing the host activity and popping the back stack when the top-bar left
     * button is pressed.
     */
    private boolean bFromHome;

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        Map<String, Object> map = getArgument(new String[]{"s_id", "b_from_home"});
        // Boolean.valueOf yields true only for the text "true" in any case; any other string, such
        // as "1", gives false.
        bFromHome = Boolean.valueOf(map.get("b_from_home").toString());
        id = map.get("s_id").toString();
        System.out.println(id+"id  ");
        setTopBarListener();
        lv.setOnItemClickListener(this);
        adapter = new ShopCenterAdapter(getActivity(), mDatum = new ArrayList(), R.layout.lay_all_goods_item);
        lv.setAdapter(adapter);
        lv.setOnRefreshListener(this);

        openUrl("https://api.shop.example/index.php/app/shop/Nearby/shopCenter", new String[]{"sess_id", "id"}, new String[]{getSessId(), id, "1"}, null, null, true, true, false);
        // Code 1 routes this reply to the list branch of onConnComplete; is_hot "1" asks only for
        // hot goods, the same request onRefresh repeats.
        openUrl("https://api.shop.example/index.php/app/shop/Nearby/goodsList", new String[]{"sess_id", "id", "is_hot"}, new String[]{getSessId(), id, "1"}, null, null, 1, true, true, false);
        // Code 2 routes the reply to the branch that fills goodsCate for the category popup.
        openUrl("https://api.shop.example/index.php/app/shop/Nearby/goodsType", new String[]{"sess_id", "id"}, new String[]{getSessId(), id}, null, null, 2, true, true, false);
        compatibleScaleHeight(new int[]{R.id.rl_temp, R.id.v_temp, R.id.tv_look_all_treasure}, new int[]{340, 84, 140});
        compatibleScaleHeight(new View[]{linTemp}, new int[]{134});
        compatibleScale(new View[]{ivShop}, new int[]{168});
        compatTextSize(new int[]{R.id.tv_all_treasure, R.id.tv_temp, R.id.tv_on_the_new, R.id.tv_temp1, R.id.tv_preferential, R.id.tv_temp2, R.id.tv_temp3, R.id.tv_look_all_treasure, R.id.tv_cate, R.id.tv_describe, R.id.tv_call});
        compatTextSize(new View[]{tvShopName, tvCollect});
        setOnClick(new int[]{R.id.lin_on_the_new, R.id.lin_preferential, R.id.lin_all_treasure, R.id.tv_collect, R.id.tv_look_all_treasure, R.id.tv_describe, R.id.tv_call, R.id.tv_cate});
    }

    @Override
    public void initView() {
        ivShop = (ImageView) findViewById(R.id.iv_shop_img);
        tvShopName = (TextView) findViewById(R.id.tv_shop_name);
        tvOnTheNew = (TextView) findViewById(R.id.tv_on_the_new);
        tvAllTreasure = (TextView) findViewById(R.id.tv_all_treasure);
        tvPreferential = (TextView) findViewById(R.id.tv_preferential);
        tvCollect = (TextView) findViewById(R.id.tv_collect);
        lv = (ReloadSwipeListView) findViewById(R.id.lv);
        linTemp = findViewById(R.id.lin_temp1);
        group = findViewById(R.id.group);
    }

    @Override
    public int inflater() {
        return R.layout.lay_shop_center;
    }

    @Override
    public void onConnComplete(String result, int which) throws IOException {
        // Codes 1 and 2 are the list and category requests, 3 and 4 the collect add and delete
        // calls; any other code is treated as the shop header reply.
        switch (which) {
            case 1:
                // Ends the pull-to-refresh spinner before the data is posted, so it stops even if
                // parsing throws.
                lv.onRefreshComplete();
                sendMessage(null, null, new BaseAdapterBean(adapter, mDatum, JsonFormat.formatArray(result, new String[]{"id", "shop_id", "title", "subtitle", "shop_cat_id", "original_price", "now_price", "home_img", "pro_cat_id"}),
                        true), MessageHandler.WHAT_CHANGE_ADAPTER);
                break;
            case 2:
                // Categories arrive nested under "category" in the reply object, so that entry is
                // parsed again as an array.
                goodsCate = JsonFormat.formatArray(JsonFormat.formatJson(result, new String[]{"category", "shop_info"}).get("category"), new String[]{"id", "shop_id", "cat_name", "weight", "icon", "color"});
                break;
            case 3:
                sendMessage(tvCollect, getString(R.string.text_have_collect), null, MessageHandler.WHAT_SET_TEXT);
                break;
            case 4:
                sendMessage(tvCollect, getString(R.string.text_collect), null, MessageHandler.WHAT_SET_TEXT);
                break;
            default:
                Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"id", "shop_name", "shop_logo", "shop_image", "mobile", "total", "is_new", "is_promote", "is_collect"});
                sendMessage(tvShopName, map.get("shop_name"), null, MessageHandler.WHAT_SET_TEXT);
                sendMessage(tvOnTheNew, map.get("is_new"), null, MessageHandler.WHAT_SET_TEXT);
                sendMessage(tvAllTreasure, map.get("total"), null, MessageHandler.WHAT_SET_TEXT);
                sendMessage(tvPreferential, map.get("is_promote"), null, MessageHandler.WHAT_SET_TEXT);
                // Only a value equal to Integer 0 shows the "collect" label; every other value,
                // including the string "0", shows the already-collected label.
                sendMessage(tvCollect, map.get("is_collect").equals(0) ? getString(R.string.text_collect) : getString(R.string.text_have_collect), null, MessageHandler.WHAT_SET_TEXT);
                Utils.loadImage(map.get("shop_logo"), ivShop, ImageLoad.LoadType.URL, null);
                // Kept for tv_call; until this reply arrives mMobile is null and the call button
                // shows a toast instead.
                mMobile = map.get("mobile").toString();
                break;
        }
    }

    @Override
    public void onConnError(String result, int which) {
        switch (which) {
            case 1:
                // Only list requests need cleanup on failure, so the refresh spinner does not
                // hang.
                lv.onRefreshComplete();
                break;
        }
    }

    @Override
    public void onBackground(int which) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
        // Item data comes from the parent view at the given position, passing the goods id and
        // shop id to the details screen.
        replaceFragment(new GoodsDetailsFrag().setArgument(new String[]{"s_id", "s_shop_id"}, new Object[]{map.get("id"), map.get("shop_id")}), true);
        // The popup is created lazily, so this helper checks for null before dismissing.
        dismissListPopupWindow();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_describe:
                startFragmentForResult(new ShopDetailsFrag().setArgument(new String[]{"s_id"}, new Object[]{id}), ShopDetailsFrag.REQUEST_CODE);
                break;
            case R.id.tv_call:
                if (TextUtils.isEmpty(mMobile)) {
                    sendMessage(null, getString(R.string.text_seller_no_mobile), null, MessageHandler.WHAT_TOAST);
                } else {
                    Utils.callDial(getActivity(), mMobile);
                }
                break;
            case R.id.tv_cate:
                if (!Utils.isListEmpty(goodsCate)) {
                    showListPopupWindow(goodsCate);
                }
                break;
            case R.id.tv_collect:
                // The shown label is the collect state: matching the "collect" text sends an add
                // request (reply code 3), anything else a delete (code 4).
                if (tvCollect.getText().equals(getString(R.string.text_collect))) {
                    openUrl("https://api.shop.example/index.php/app/shop/Collect/add", new String[]{"sess_id", "shop_id"}, new String[]{getSessId(), id}, null, null, 3, true, true);
                } else {
                    openUrl("https://api.shop.example/index.php/app/shop/Collect/delete", new String[]{"sess_id", "shop_id"}, new String[]{getSessId(), id}, null, null, 4, true, true);
                }
                break;
            case R.id.lin_all_treasure:
                replaceFragment(new GoodsFrag().setArgument(new String[]{"s_id", "s_name"}, new Object[]{id, getString(R.string.text_all_goods)}), true);
                break;
            case R.id.lin_on_the_new:
                replaceFragment(new GoodsFrag().setArgument(new String[]{"s_id", "i_new", "s_name"}, new Object[]{id, "1", getString(R.string.text_on_the_new)}), true);
                break;
            case R.id.lin_preferential:
                replaceFragment(new GoodsFrag().setArgument(new String[]{"s_id", "i_promote", "s_name"}, new Object[]{id, "1", getString(R.string.text_preferential)}), true);
                break;
            case R.id.tv_look_all_treasure:
                replaceFragment(new GoodsFrag().setArgument(new String[]{"s_id", "s_name"}, new Object[]{id, getString(R.string.text_all_goods)}), true);
                break;
            // This id is wired only when the popup is built, so listPopupWindow is non-null
            // whenever this case runs.
            case R.id.tv_ic_shrink:
                listPopupWindow.dismiss();
                break;
        }
    }

    /**
     * Builds the popup once and reuses it; later calls only swap the data and show it again above
     * linTemp.
     */
    private void showListPopupWindow(List<Map<String, Object>> datum) {
        int[] location = new int[2];
        linTemp.getLocationOnScreen(location);
        if (listPopupWindow == null) {
            // Height fills the group minus linTemp and 2 px; e.g. a 1200 px group and 134 px
            // linTemp give 1064 px.
            listPopupWindow = new ListPopupWindow(getActivity(), getActivity().getWindow(), R.layout.lay_surrounding_popup_list1, ViewGroup.LayoutParams.MATCH_PARENT, group.getHeight() - linTemp.getHeight() - 2);
            listPopupWindow.findViewById(R.id.tv_ic_shrink).setOnClickListener(this);
            // Checked only on first creation, so later lists keep whatever height the first list
            // set; e.g. 6 categories and an inherited height of 1920 cap the inner list at 640.
            if (datum.size() > 5) {
                ViewGroup.LayoutParams lp = listPopupWindow.findViewById(R.id.lv).getLayoutParams();
                lp.height = height / 3;
            }
            ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#000000"));
            // Alpha 76 of 255 makes the black backdrop about 30% opaque.
            colorDrawable.setAlpha(76);
            listPopupWindow.findViewById(R.id.v_temp).setBackgroundDrawable(colorDrawable);
            listPopupWindow.registerListDataSetObserver(this);
            listPopupWindow.setOnItemClickListener(new ListPopupWindow().new ListPopupClickListener(this, 0));
        }
        listPopupWindow.setDatum(datum, R.layout.lay_surrounding_list_popup_item);
        // Places the popup so its bottom sits 2 px above linTemp; e.g. linTemp at y 1100 with a
        // 1064 px popup gives y 34.
        listPopupWindow.showAtLocation(linTemp, Gravity.NO_GRAVITY, location[0], location[1] - listPopupWindow.getHeight() - 2);
    }

    private void dismissListPopupWindow() {
        if (listPopupWindow != null) {
            listPopupWindow.dismiss();
        }
    }

    @Override
    public void onLeftClickListener() {
        if(bFromHome){
            finish();
        }else{
            popBackStack();
        }
    }

    @Override
    public void onDataChange(Object item, ViewHolder holder, int position) {
        Map<String, Object> map = (Map<String, Object>) item;
        holder.setText(R.id.text1, map.get("cat_name"));
    }

    @Override
    public void onPopupListItemClick(ListPopupWindow listPopupWindow, AdapterView<?> parent, View view, int position, long id, int which) {
        // position indexes goodsCate directly, which holds because goodsCate is the only list ever
        // passed to the popup.
        replaceFragment(new GoodsFrag().setArgument(new String[]{"s_id", "i_cate_id", "s_name"}, new Object[]{this.id, goodsCate.get(position).get("id"), getString(R.string.text_goods_cate)}), true);
        dismissListPopupWindow();
    }

    private class ShopCenterAdapter extends CommonAdapter {

        public ShopCenterAdapter(Context context, List mDatum, int resItemID) {
            super(context, mDatum, resItemID);
        }

        @Override
        public void convert(Object item, ViewHolder holder, int position) {
            Map<String, Object> map = (Map<String, Object>) item;
            // Rescales the image view on every bind, since recycled rows may come back with other
            // sizes.
            compatibleScale(new View[]{holder.getView(R.id.iv_goods_img)}, new int[]{278});
            holder.setImageViewByAddress(R.id.iv_goods_img, map.get("home_img"), ImageLoad.LoadType.URL, null);
            holder.setText(R.id.tv_goods_name, map.get("title"));
            holder.setText(R.id.tv_describe, map.get("subtitle"));
            TextView tvOldPrice = (TextView) holder.getView(R.id.tv_old_price);
            // setFlags replaces all paint flags with strike-through alone, so the original price
            // is shown crossed out.
            tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            holder.setText(R.id.tv_old_price, "¥" + map.get("original_price"));
            holder.setText(R.id.tv_new_price, "¥" + map.get("now_price"));
            // The counts given to these format strings are fixed numbers, not fields of the item.
            holder.setText(R.id.tv_payments, getString(R.string.text_f_people_payments, 10));
            holder.setText(R.id.tv_comments, getString(R.string.text_f_people_comments, 10));
            holder.setText(R.id.tv_integral, getString(R.string.text_f_giving_integral, 7));
        }
    }

    @Override
    public void onRefresh() {
        // 刷新商品列表
        openUrl("https://api.shop.example/index.php/app/shop/Nearby/goodsList", new String[]{"sess_id", "id", "is_hot"}, new String[]{getSessId(), id, "1"}, null, null, 1, true, true);
    }

    @Override
    public void onRefreshStateChange(boolean isInTouching, byte status, PtrIndicator ptrIndicator) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the shop details screen updates the label, taking its text from
        // the "s_collect" extra.
        if(requestCode==ShopDetailsFrag.REQUEST_CODE&&resultCode== Activity.RESULT_OK){
            tvCollect.setText(data.getStringExtra("s_collect"));
        }
    }

}
