/*
 * Builds the shopping home page: a list whose unselectable header holds an image carousel, three
 * advertisement images and an eight-entry category grid, followed by recommended goods. initView
 * inflates the header and finds every view, and initEvent then fills the grid from fixed entries,
 * attaches adapters and requests the home data once. onConnComplete splits the response into
 * carousel, advertisement and goods data, handing view updates off through sendMessage. Clicks on
 * goods, ads and carousel pages all end in advertisingJump, which decodes a slash-separated route
 * into a ShopActivity launch, while grid cells and the top bar start ShopActivity for a result
 * that can switch MainActivity's page.
 */
package com.calvora.ztx.shopping;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.calvora.ztx.common.BaseFragment;
import com.calvora.ztx.common.CommonAdapter;
import com.calvora.ztx.common.Cons;
import com.calvora.ztx.common.ImageLoad;
import com.calvora.ztx.common.ViewHolder;
import com.calvora.ztx.entity.BaseAdapterBean;
import com.calvora.ztx.entity.ImageIndicatorBean;
import com.calvora.ztx.main.MainActivity;
import com.calvora.ztx.util.JsonFormat;
import com.calvora.ztx.util.MessageHandler;
import com.calvora.ztx.util.Utils;
import com.calvora.ztx.view.ViewPagerIndicator;
import com.ztx.mfqq.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 购物fragment
 */
public class ShoppingFrag extends BaseFragment implements AdapterView.OnItemClickListener, ViewPagerIndicator.OnItemClickListener {
    private ViewPagerIndicator vp;// 广告轮播控件
    private ListView lv;// 商品列表控件
    private GridView gv;// 九宫格控件

    private List gvDatum;// 九宫格数据源
    private ShoppingLvAdapter adapter;// 商品列表适配器
    private List mDatum;// 商品列表数据源
    /**
     * Rows parsed from the "ad1" array; a clicked carousel page position is used directly as an
     * index into this list.
     */
    private List<Map<String, Object>> pageDatum;// 轮播数据源
    private ImageView[] ivAdvertising;// 广告控件
    /**
     * Rows parsed from the "ad2" array; indexes 0, 1 and 2 line up with the three ad images, and
     * fewer rows leave the later images without a target.
     */
    private List<Map<String, Object>> advertisingDatum;// 广告数据源

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        // Grid entries are fixed, and their order is the contract with onItemClick: position 0 is
        // the first map added here and position 7 the last, so reordering or inserting entries
        // must be mirrored in that switch. Each entry keeps "bg" as an Integer drawable id, which
        // ShoppingGvAdapter casts back.
        gvDatum = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();
        map.put("name", getString(R.string.text_the_surrounding));
        map.put("icon", getString(R.string.text_ic_surrounding));
        map.put("bg", R.drawable.bg_oval_solid_ff8822);
        gvDatum.add(map);
        Map<String, Object> map1 = new HashMap<>();
        map1.put("name", getString(R.string.text_take_out));
        map1.put("icon", getString(R.string.text_ic_take_out1));
        map1.put("bg", R.drawable.bg_oval_solid_ea6644);
        gvDatum.add(map1);
        Map<String, Object> map2 = new HashMap<>();
        map2.put("name", getString(R.string.text_life_supermarkets));
        map2.put("icon", getString(R.string.text_ic_life_supermarket));
        map2.put("bg", R.drawable.bg_oval_solid_7687f1);
        gvDatum.add(map2);
        Map<String, Object> map3 = new HashMap<>();
        map3.put("name", getString(R.string.text_group_purchase));
        map3.put("icon", getString(R.string.text_ic_group_purchase1));
        map3.put("bg", R.drawable.bg_oval_solid_f7ba5b);
        gvDatum.add(map3);
        Map<String, Object> map4 = new HashMap<>();
        map4.put("name", getString(R.string.text_integral_mall));
        map4.put("icon", getString(R.string.text_ic_integral_mall));
        map4.put("bg", R.drawable.bg_oval_solid_18b4ed);
        gvDatum.add(map4);
        Map<String, Object> map5 = new HashMap<>();
        map5.put("name", getString(R.string.text_selling));
        map5.put("icon", getString(R.string.text_ic_selling));
        map5.put("bg", R.drawable.bg_oval_solid_ff8822);
        gvDatum.add(map5);
        Map<String, Object> map6 = new HashMap<>();
        map6.put("name", getString(R.string.text_new_recommendations));
        map6.put("icon", getString(R.string.text_ic_new_recommendations));
        map6.put("bg", R.drawable.bg_oval_solid_66ccee);
        gvDatum.add(map6);
        Map<String, Object> map7 = new HashMap<>();
        map7.put("name", getString(R.string.text_activity));
        map7.put("icon", getString(R.string.text_ic_activity));
        map7.put("bg", R.drawable.bg_oval_solid_ff7d00);
        gvDatum.add(map7);
        // Starts empty and is shared with the goods adapter; later rows reach both together
        // through BaseAdapterBean in onConnComplete.
        mDatum = new ArrayList<>();
        gv.setAdapter(new ShoppingGvAdapter(getActivity(), gvDatum, R.layout.lay_shopping_gv_item));
        adapter = new ShoppingLvAdapter(getActivity(), mDatum, R.layout.lay_shopping_lv_item);
        lv.setAdapter(adapter);
        // The carousel scrolls on its own, shows its page indicator and reports page clicks to
        // onClick(int, View, ViewGroup).
        vp.setAutoScroll().setIndicator(true).setOnItemClickListener(this);

        // All three ad images share onClick(View), which tells them apart by view id.
        for (ImageView iv : ivAdvertising) {
            iv.setOnClickListener(this);
        }
        // Heights pair with the views by index: 400 for each ad image and 540 for the carousel.
        compatibleScaleHeight(new View[]{ivAdvertising[0], ivAdvertising[1], ivAdvertising[2], vp}, new int[]{400, 400, 400, 540});
        // One home request fetches carousel, ad and goods data together; it is sent after the
        // adapters exist because onConnComplete writes into them.
        openUrl("https://api.shop.example/index.php/app/shop/Index/index", new String[]{"sess_id"}, new String[]{getSessId()}, null, null, true, true);// 请求首页数据
        setTopBarListener();
        setRightTextSize(60);
    }

    /**
     * Runs ahead of initEvent, which uses vp, gv, lv and ivAdvertising as assigned here, so a view
     * not found here surfaces there as a null.
     */
    @Override
    public void initView() {// 可视化组件
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.lay_shopping_header, null);
        ivAdvertising = new ImageView[]{(ImageView) header.findViewById(R.id.iv_advertising1), (ImageView) header.findViewById(R.id.iv_advertising2), (ImageView) header.findViewById(R.id.iv_advertising3)};
        vp = (ViewPagerIndicator) header.findViewById(R.id.vp);
        gv = (GridView) header.findViewById(R.id.gv);
        gv.setOnItemClickListener(this);
        compatibleScaleHeight(new View[]{header.findViewById(R.id.v_temp), header.findViewById(R.id.v_temp3), header.findViewById(R.id.v_temp4)}, new int[]{2, 2, 2});
        compatibleScaleWidth(new View[]{header.findViewById(R.id.v_temp1), header.findViewById(R.id.v_temp2)}, new int[]{2, 2});
        compatTextSize(new View[]{header.findViewById(R.id.tv_temp)});// 设置调整字体的组件
        lv = (ListView) findViewById(R.id.lv);
        // Passing false makes the header unselectable; positions in onItemClick still count it,
        // and getItemAtPosition resolves them through the header-wrapping adapter so goods rows
        // map to their own data.
        lv.addHeaderView(header, null, false);
        // The list and the grid report to the same onItemClick, which branches on the parent's
        // type.
        lv.setOnItemClickListener(this);
    }

    @Override
    public int inflater() {
        return R.layout.lay_shopping;
    }

    @Override
    public void onConnComplete(String result, int which) throws IOException {
        // Three top-level keys are pulled out; each is then parsed as an array of rows with the
        // listed fields.
        Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"recommend", "ad1", "ad2"});
        // 轮播数据
        pageDatum = JsonFormat.formatArray(map.get("ad1"), new String[]{"id", "ad_name", "ad_position", "ad_image", "ad_url", "ad_info", "weight", "create_time"});
        // Only image addresses go to the carousel, in the same order as pageDatum, so a page
        // position can be looked up there on click.
        List list = new ArrayList<>();
        for (int i = 0; i < pageDatum.size(); i++) {
            list.add(pageDatum.get(i).get("ad_image").toString());
        }
        sendMessage(vp, list, new ImageIndicatorBean(ImageIndicatorBean.ImageLoadType.LIST, ImageLoad.LoadType.URL), MessageHandler.WHAT_VP_INDICATOR_NOTIFY);
        // 广告数据
        advertisingDatum = JsonFormat.formatArray(map.get("ad2"), new String[]{"id", "ad_name", "ad_position", "ad_image", "ad_url", "ad_info", "weight", "create_time"});
        // Bounded by both sizes: two ad rows load images 0 and 1 and leave the third untouched,
        // while five rows still load only three.
        for (int i = 0; i < advertisingDatum.size() && i < ivAdvertising.length; i++) {
            Utils.loadImage(advertisingDatum.get(i).get("ad_image"), ivAdvertising[i], ImageLoad.LoadType.URL, Cons.THUMBNAIL.T_300);
        }
        // 商品数据源
        sendMessage(null, null, new BaseAdapterBean(adapter, mDatum, JsonFormat.formatArray(map.get("recommend"), new String[]{"id", "shop_id", "title", "subtitle", "original_price", "send_integral", "now_price", "home_img", "shop_name", "show_type"}), true), MessageHandler.WHAT_CHANGE_ADAPTER);
    }

    @Override
    public void onConnError(String result, int which) {

    }

    @Override
    public void onBackground(int which) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Goods rows build a "goods/shop_id/id/show_type" route; shop_id 7, id 42 and show_type 1
        // give "goods/7/42/1", which advertisingJump opens as goods details.
        if (parent instanceof ListView) {
            Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
            advertisingJump("goods/" + map.get("shop_id") + "/" + map.get("id") + "/" + map.get("show_type"));
        } else if (parent instanceof GridView) {
            // Positions follow gvDatum's insertion order; cases 0 to 6 start ShopActivity for a
            // result with a "what_surrounding" value naming the section, and case 7 only shows a
            // toast.
            switch (position) {
                case 0:// 周边
                    startActivityForResult(ShopActivity.class, new String[]{"what_surrounding"}, new String[]{"surrounding"}, ShopActivity.REQUEST_CODE);
                    break;
                case 1:// 外卖
                    startActivityForResult(ShopActivity.class, new String[]{"what_surrounding"}, new String[]{"take_out"}, ShopActivity.REQUEST_CODE);
                    break;
                case 2:// 生活超市
                    startActivityForResult(ShopActivity.class, new String[]{"what_surrounding"}, new String[]{"supermarket"}, ShopActivity.REQUEST_CODE);
                    break;
                case 3:// 团购
                    startActivityForResult(ShopActivity.class, new String[]{"what_surrounding"}, new String[]{"group_purchase"}, ShopActivity.REQUEST_CODE);
                    break;
                case 4:// 积分商城
                    startActivityForResult(ShopActivity.class, new String[]{"what_surrounding"}, new String[]{"integral_mall"}, ShopActivity.REQUEST_CODE);
                    break;
                case 5:// 热卖
                    startActivityForResult(ShopActivity.class, new String[]{"what_surrounding"}, new String[]{"selling"}, ShopActivity.REQUEST_CODE);
                    break;
                case 6:// 新品推荐
                    startActivityForResult(ShopActivity.class, new String[]{"what_surrounding"}, new String[]{"new_recommendations"}, ShopActivity.REQUEST_CODE);
                    break;
                case 7:// 活动
                    sendMessage(null, getString(R.string.text_do_please_look_forward_to), null, MessageHandler.WHAT_TOAST);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Picks the ad_url of the row matching the clicked image; the size checks turn a missing
     * second or third row into null, which advertisingJump ignores.
     */
    @Override
    public void onClick(View v) {
        String cate = null;
        // Before the home data arrives, or when it has no ad rows, these clicks do nothing.
        if (!Utils.isListEmpty(advertisingDatum)) {
            switch (v.getId()) {
                case R.id.iv_advertising1:
                    cate = advertisingDatum.get(0).get("ad_url").toString();
                    break;
                case R.id.iv_advertising2:
                    cate = advertisingDatum.size() > 1 ? advertisingDatum.get(1).get("ad_url").toString() : null;
                    break;
                case R.id.iv_advertising3:
                    cate = advertisingDatum.size() > 2 ? advertisingDatum.get(2).get("ad_url").toString() : null;
                    break;
                default:
                    break;
            }
            advertisingJump(cate);
        }
    }

    @Override
    public void onClick(int position, View v, ViewGroup parent) {
        String cate;
        // Position indexes pageDatum, the same rows whose images were sent to the carousel.
        if (!Utils.isListEmpty(pageDatum)) {
            cate = pageDatum.get(position).get("ad_url").toString();
            advertisingJump(cate);
        }
    }


    /**
     * The top-bar right button opens the cart section the same way the grid opens sections, so an
     * OK result from it also switches the main page.
     */
    @Override
    public void onRightClickListener() {
        startActivityForResult(ShopActivity.class, new String[]{"what_surrounding"}, new String[]{"cus_shop_cart"}, ShopActivity.REQUEST_CODE);
    }

    // 商品列表适配器
    private class ShoppingLvAdapter extends CommonAdapter {


        public ShoppingLvAdapter(Context context, List mDatum, int resItemID) {
            super(context, mDatum, resItemID);
        }

        @Override
        public void convert(Object item, ViewHolder holder, int position) {
            // Text sizes pair with the views by index: 50 for the name, 40 for the description, 60
            // for the price and 40 for the integral.
            compatTextSize(new float[]{50, 40, 60, 40}, new View[]{holder.getView(R.id.tv_goods_name), holder.getView(R.id.tv_describe), holder.getView(R.id.tv_price), holder.getView(R.id.tv_integral)});
            Map<String, Object> map = (Map) item;
            holder.setText(R.id.tv_goods_name, map.get("title"));
            holder.setText(R.id.tv_describe, map.get("subtitle"));
            // Integral text comes from a format string resource filled with send_integral.
            holder.setText(R.id.tv_integral, getString(R.string.text_f_giving_integral, map.get("send_integral")));
            // The price gets a yuan sign prefix; now_price 12.5 shows as "¥12.5".
            holder.setText(R.id.tv_price, "¥" + map.get("now_price"));
            compatibleScale(new View[]{holder.getView(R.id.iv_goods_img)}, new int[]{278});// 调整适配
            holder.setImageViewByAddress(R.id.iv_goods_img, map.get("home_img"), ImageLoad.LoadType.URL, Cons.THUMBNAIL.T_100);
        }

    }

    // 九宫格适配器
    private class ShoppingGvAdapter extends CommonAdapter {

        public ShoppingGvAdapter(Context context, List mDatum, int resItemID) {
            super(context, mDatum, resItemID);
        }

        @Override
        public void convert(Object item, ViewHolder holder, int position) {
            Map<String, Object> map = (Map) item;
            // Sizes pair by index: 40 for the name and 77 for the icon text.
            compatTextSize(new float[]{40, 77}, new View[]{holder.getView(R.id.tv_shop_cate), holder.getView(R.id.tv_ic_shop_cate)});
            // The icon is a string resource shown as text in a TextView, not an image.
            holder.setText(R.id.tv_ic_shop_cate, map.get("icon"));
            holder.setText(R.id.tv_shop_cate, map.get("name"));
            compatibleScale(new View[]{holder.getView(R.id.rl_temp)}, new int[]{132});
            // The "bg" value was stored as an Integer resource id in initEvent, and this cast
            // depends on that.
            holder.setBackgroundResource(R.id.rl_temp, (Integer) map.get("bg"));
        }
    }

    @Override
    public void onResume() {
        // Lifecycle calls are forwarded so the carousel's own resume and pause stay in step with
        // the fragment.
        super.onResume();
        vp.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        vp.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for a ShopActivity request switches MainActivity to page index 3; any
        // other result is ignored.
        if (requestCode == ShopActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            ((MainActivity) getActivity()).setCurrentItem(3);
        }
    }

    // 进入广告相应的页面
    private void advertisingJump(String cate) {
        // Null or empty routes are ignored. Routes split on "/": "shop/<type>/<id>" needs exactly
        // three parts, and type 1 opens the shop center, 2 take-out and anything else the
        // supermarket, each with s_id set to the id; "shop/2/15" opens take-out with s_id 15.
        if (!TextUtils.isEmpty(cate)) {
            String[] split = cate.split("/");
            if (split[0].equals("shop")) {// 商家
                if (split.length == 3) {
                    if (split[1].equals("1")) {// 1:商家中心 2:外卖详情 其他:生活超市
                        startActivity(ShopActivity.class, new String[]{"what_surrounding", "s_id"}, new String[]{"cus_shop_center", split[2]}, false);// 商家中心
                    } else if (split[1].equals("2")) {
                        startActivity(ShopActivity.class, new String[]{"what_surrounding", "s_id"}, new String[]{"take_out", split[2]}, false);// 外卖详情
                    } else {
                        startActivity(ShopActivity.class, new String[]{"what_surrounding", "s_id"}, new String[]{"supermarket", split[2]}, false);// 生活超市
                    }
                }
            } else { // 商品
                // Any first part other than "shop" is read as
                // "<prefix>/<shop_id>/<id>/<show_type>" and needs exactly four parts; show_type 1
                // opens goods details with both ids, 2 opens take-out and anything else the
                // supermarket, those two using the shop_id part. "goods/7/42/2" opens take-out
                // with s_id 7, and routes of other lengths do nothing.
                if (split.length == 4) {
                    if (split[3].equals("1")) {
                        startActivity(ShopActivity.class, new String[]{"what_surrounding", "s_shop_id", "s_id"}, new String[]{"cus_goods_details", split[1], split[2]}, false);// 详情
                    } else if (split[3].equals("2")) {
                        startActivity(ShopActivity.class, new String[]{"what_surrounding", "s_id"}, new String[]{"take_out", split[1]}, false);// 外卖详情
                    } else {
                        startActivity(ShopActivity.class, new String[]{"what_surrounding", "s_id"}, new String[]{"supermarket", split[1]}, false);// 生活超市

                    }
                }
            }
        }
    }
}
