/*
 * Shows one product's detail page with its image pager, prices, shop, customer comments and an
 * HTML description. initEvent reads the goods and shop ids and fires three requests: goods detail,
 * comments (1) and shop detail (2). onConnComplete tells the responses apart by their request
 * number and hands each view update to sendMessage with a MessageHandler code. The add-to-cart
 * button sends request 3, and buy-now sends request 4, whose result opens ConfirmOrderFrag.
 * Buy-now builds its order from the text already on screen plus the stored homeImg and shopLogo,
 * so it only goes ahead once the goods and shop responses have both filled them.
 */
package com.calvora.ztx.shopping;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calvora.ztx.common.BaseFragment;
import com.calvora.ztx.common.CommonAdapter;
import com.calvora.ztx.common.ImageLoad;
import com.calvora.ztx.common.ViewHolder;
import com.calvora.ztx.entity.BaseAdapterBean;
import com.calvora.ztx.entity.ImageIndicatorBean;
import com.calvora.ztx.util.JsonFormat;
import com.calvora.ztx.util.MessageHandler;
import com.calvora.ztx.util.Utils;
import com.calvora.ztx.view.ScrollListView;
import com.calvora.ztx.view.ScrollViewContainer;
import com.calvora.ztx.view.TopBar;
import com.calvora.ztx.view.ViewPagerIndicator;
import com.ztx.mfqq.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsDetailsFrag extends BaseFragment implements ScrollViewContainer.onScrollChangeListener {
    private TopBar topbar;
    private ViewPagerIndicator vp;
    /**
     * Raw home_img value from the goods response, kept as an Object and put into the order JSON
     * unchanged; buy-now does nothing while it is empty.
     */
    private Object homeImg;
    private TextView tvGoodsName;
    private TextView tvShopName;
    private TextView tvGoodsDescribe;
    private TextView tvNewPrice;
    private TextView tvOldPrice;
    private TextView tvHasSales;
    private TextView tvAddress;
    private ScrollListView lv;
    private GoodsDetailsAdapter adapter;
    private List mDatum;
    private ScrollViewContainer sc;
    private TextView tvComments;
    private ScrollView scrollWeb;
    private String commentPage;
    private View linComments, linNoComments;
    private TextView tvRight;
    private WebView webView;
    /**
     * id is the goods id and shopId the shop id; both feed the initial requests and the cart and
     * order requests.
     */
    private String id, shopId;
    private String goodsName;
    /**
     * Set from the shop response (request 2); the call button dials it.
     */
    private String mobile;
    /**
     * Decides whether the back button finishes the activity or only pops this fragment.
     */
    private boolean bFromHome;
    private String shopLogo;
    private ScrollView scrollView;


    @Override
    protected void initEvent(Bundle savedInstanceState) {
        Map<String, Object> data = getArgument(new String[]{"s_id", "s_shop_id", "b_from_home"});
        setTopBarListener();
        setRightTextSize(60);
        // Every id registered here is dispatched to onClick below.
        setOnClick(new int[]{R.id.tv_ic_call, R.id.lin_shop, R.id.lin_add_shopping_cart, R.id.lin_buy_now, R.id.tv_look_more_comments, R.id.lin_top});
        this.id = data.get("s_id").toString();
        this.shopId = data.get("s_shop_id").toString();
        System.out.println(this.id + "id   shopId:" + this.shopId);
        // This is read as a String, so any value other than "true" (ignoring case), including a
        // missing key, becomes false.
        this.bFromHome = Boolean.valueOf(data.get("b_from_home").toString());
        // mDatum is the list shared by the comment adapter and the BaseAdapterBean built in
        // onConnComplete, so comment rows reach the list through this same object.
        mDatum = new ArrayList();
        adapter = new GoodsDetailsAdapter(getActivity(), mDatum, R.layout.lay_goods_details_item);
        lv.setAdapter(adapter);
        // The pager is set up empty; its images arrive later through WHAT_VP_INDICATOR_NOTIFY in
        // the goods branch of onConnComplete.
        vp.setIndicator(true).setAutoScroll().setColorList(R.color.bg_selector_state_ff5000_to_white);
        tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        // The goods request passes no request number and is parsed in the default branch of
        // onConnComplete; the comments and shop requests use 1 and 2.
        openUrl("https://api.shop.example/index.php/app/shop/Nearby/goodsDetail", new String[]{"sess_id", "id"}, new String[]{getSessId(), this.id}, null, null, true, true);
        openUrl("https://api.shop.example/index.php/app/shop/ShopComment/index", new String[]{"sess_id", "shop_id", "goods_id"}, new String[]{getSessId(), this.shopId, this.id}, null, null, 1, true, true);
        openUrl("https://api.shop.example/index.php/app/shop/Nearby/shopDetail", new String[]{"sess_id", "id"}, new String[]{getSessId(), shopId}, null, null, 2, true, true);

        // Links tapped inside the description load in this same WebView: returning true stops the
        // default handling, and loadUrl then opens the link here instead of in another app.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                GoodsDetailsFrag.this.webView.loadUrl(url);
                return true;
            }

        });
        // Page flips in the container call onScrollChange, which switches the top bar title.
        sc.setOnScrollChangeListener(this);
        // While the page is being touched, keep the enclosing scroll view from intercepting the gesture
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_UP lifts the block; DOWN, MOVE and every other action keep the outer
                // scroll view from taking the gesture.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    scrollWeb.requestDisallowInterceptTouchEvent(false);
                } else {
                    scrollWeb.requestDisallowInterceptTouchEvent(true);
                }
                // Returning false leaves the event to the WebView's own touch handling, so the
                // page still scrolls and its links still take taps.
                return false;
            }
        });
    }

    @Override
    public void initView() {
        // initEvent uses these fields (lv, vp, sc, webView and others), so they must be bound
        // before it runs.
        topbar = (TopBar) findViewById(R.id.topbar);
        vp = (ViewPagerIndicator) findViewById(R.id.vp);
        tvGoodsName = (TextView) findViewById(R.id.tv_goods_name);
        tvShopName = (TextView) findViewById(R.id.tv_shop_name);
        tvGoodsDescribe = (TextView) findViewById(R.id.tv_goods_describe);
        tvNewPrice = (TextView) findViewById(R.id.tv_new_price);
        tvOldPrice = (TextView) findViewById(R.id.tv_old_price);
        tvHasSales = (TextView) findViewById(R.id.tv_has_sales);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        tvComments = (TextView) findViewById(R.id.tv_comments);
        lv = (ScrollListView) findViewById(R.id.lv);
        linComments = findViewById(R.id.lin_comments);
        linNoComments = findViewById(R.id.lin_no_comments);
        sc = (ScrollViewContainer) findViewById(R.id.scroll_container);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        scrollWeb = (ScrollView) findViewById(R.id.scrollWeb);
        webView = (WebView) findViewById(R.id.web_view);
    }

    @Override
    public int inflater() {
        return R.layout.lay_goods_details;
    }

    @Override
    public void onConnComplete(String result, int which) throws IOException {
        // Request numbers: 1 comments, 2 shop detail, 3 add to cart, 4 confirm order; anything
        // else is the goods detail.
        switch (which) {
            case 1:
                Map<String, Object> comments = JsonFormat.formatJson(result, new String[]{"ret", "page"});
                Map<String, Object> pager = JsonFormat.formatJson(comments.get("page"), new String[]{"total", "curPage"});
                // With a total of 0 only the no-comments placeholder is shown, and the list, count
                // and commentPage are left untouched.
                if (Integer.valueOf(pager.get("total").toString()) <= 0) {
                    sendMessage(linNoComments, null, View.VISIBLE, MessageHandler.WHAT_VISIBLE);
                    break;
                }
                sendMessage(linComments, null, View.VISIBLE, MessageHandler.WHAT_VISIBLE);
                commentPage = pager.get("curPage").toString();
                // Each comment in ret becomes a map with these keys and is handed, with the shared
                // mDatum, to the handler to refresh the list.
                sendMessage(null, null, new BaseAdapterBean(adapter, mDatum, JsonFormat.formatArray(comments.get("ret"),
                        new String[]{"id", "shop_id", "user_name", "user_id", "user_photo", "order_id", "goods_id", "content", "images", "is_reply", "reply", "score", "reply_time", "add_time", "status"}), false), MessageHandler.WHAT_CHANGE_ADAPTER);
                // For a total of 12 the header reads the all-comments text followed by "(12)".
                sendMessage(tvComments, getString(R.string.text_all_comments) + "(" + pager.get("total") + ")", null, MessageHandler.WHAT_SET_TEXT);
                break;
            case 2:
                Map<String, Object> shopDetails = JsonFormat.formatJson(result,
                        new String[]{"id", "shop_name", "shop_logo", "address", "mobile", "open_time", "close_time", "longitude", "latitude", "exchange_rate", "shop_money", "total_money",
                                "score", "is_delivery", "delivery_price", "send_price", "delivery_info", "show_type", "goods_total"});
                mobile = shopDetails.get("mobile").toString();
                // The logo falls back to "" when absent; "Buy now" only needs shopLogo set, so a
                // shop without a logo can still be bought from.
                shopLogo = isEmpty(shopDetails.get("shop_logo")) ? "" : shopDetails.get("shop_logo").toString();
                // Buy-now checks that tvShopName has text, so it stays blocked until this shop
                // response has been shown.
                sendMessage(tvShopName, shopDetails.get("shop_name"), null, MessageHandler.WHAT_SET_TEXT);
                sendMessage(tvAddress, shopDetails.get("address"), null, MessageHandler.WHAT_SET_TEXT);
                break;
            case 3:
                // Shows the cart badge on the top bar; onRightClickListener hides it again when
                // the cart is opened.
                sendMessage(topbar.getPointView(), null, View.VISIBLE, MessageHandler.WHAT_VISIBLE);
                sendMessage(null, getString(R.string.text_add_shopping_cart_success), null, MessageHandler.WHAT_TOAST);
                break;
            case 4:
                // The raw confirmOrders response goes to ConfirmOrderFrag unparsed, with
                // b_isShopCart false because the order comes from this page.
                replaceFragment(new ConfirmOrderFrag().setArgument(new String[]{"s_result", "b_isShopCart"},
                        new Object[]{result, false}), true);
                break;
            default:
                Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"id", "shop_id", "title", "subtitle", "pro_cat_id", "shop_cat_id", "original_price",
                        "now_price", "home_img", "images", "info", "sum_sale"});
                // Kept only for the buy-now order payload.
                homeImg = map.get("home_img");
                // The images field is passed as JSON, and each entry is loaded by URL.
                sendMessage(vp, map.get("images"), new ImageIndicatorBean(ImageIndicatorBean.ImageLoadType.JSON, ImageLoad.LoadType.URL), MessageHandler.WHAT_VP_INDICATOR_NOTIFY);
                // An empty title leaves goodsName as "", which makes add-to-cart show the
                // incomplete-info toast.
                goodsName = Utils.isEmpty(map.get("title")) ? "" : map.get("title").toString();
                sendMessage(tvGoodsName, goodsName, null, MessageHandler.WHAT_SET_TEXT);
                sendMessage(tvGoodsDescribe, map.get("subtitle"), null, MessageHandler.WHAT_SET_TEXT);
                // The ¥ prefix is part of the shown text; buy-now strips it with substring(1), so
                // "¥25.00" is sent as "25.00".
                sendMessage(tvNewPrice, "¥" + map.get("now_price"), null, MessageHandler.WHAT_SET_TEXT);
                sendMessage(tvOldPrice, map.get("original_price"), null, MessageHandler.WHAT_SET_TEXT);
                sendMessage(tvHasSales, getString(R.string.text_f_sold, map.get("sum_sale")), null, MessageHandler.WHAT_SET_TEXT);
                // The info field is the HTML description shown on the image-and-text page.
                loadData(map.get("info").toString());
                break;
        }
    }

    private void loadData(final String data) {
        // post queues the load on the WebView's UI thread, so loadData can be called from whatever
        // thread delivers onConnComplete.
        webView.post(new Runnable() {

            @Override
            public void run() {
                // Loaded as it is, so a # or % in the HTML is not read as part of a URL.
                webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
            }
        });
    }

    @Override
    public boolean isShowWindow(int which) {
        // Request 4 (confirm order) always returns true; every other request uses the BaseFragment
        // answer.
        if (which == 4) {
            return true;
        }
        return super.isShowWindow(which);
    }

    @Override
    public void onConnError(String result, int which) {

    }

    @Override
    public void onBackground(int which) {

    }

    @Override
    public void onLeftClickListener() {
        if (bFromHome) {
            finish();
        } else {
            popBackStack();
        }
    }

    @Override
    public void onRightClickListener() {
        // Opening the cart clears the badge that a successful add-to-cart showed.
        replaceFragment(new ShoppingCartFrag(), true);
        topbar.setPointViewVisible(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_shop:
                replaceFragment(new ShopDetailsFrag().setArgument(new String[]{"s_id"}, new Object[]{shopId}), true);
                break;
            case R.id.tv_ic_call:// 打电话
                Utils.callDial(getActivity(), mobile);
                break;
            case R.id.lin_top:
                // Both scrollers are reset: the container returns to the goods page and the inner
                // scroll view to its top.
                sc.goToTop();
                scrollView.smoothScrollTo(0, 0);
                break;
            case R.id.lin_add_shopping_cart:
                // goodsName is null before the goods response arrives and "" for an empty title;
                // TextUtils.isEmpty rejects both.
                if (TextUtils.isEmpty(goodsName)) {
                    sendMessage(null, getString(R.string.text_goods_info_incomplete), null, MessageHandler.WHAT_TOAST);
                    break;
                }
                openUrl("https://api.shop.example/index.php/app/shop/ShopCart/add", new String[]{"sess_id", "goods_id", "shop_id", "goods_name"}, new String[]{getSessId(), id, shopId, goodsName}, null, null, 3, true, true);
                break;
            case R.id.lin_buy_now:
                // Any missing piece ends the click silently; shopLogo may be "" but not null, and
                // null means the shop response has not arrived yet.
                if (isEmpty(tvShopName.getText()) || shopLogo == null || isEmpty(shopId) || isEmpty(homeImg) || isEmpty(tvGoodsName.getText().toString())
                        || isEmpty(tvNewPrice.getText().toString())) {
                    return;
                }
                // The order holds one shop with one goods entry of quantity 1, so goods_amount
                // equals the unit price.
                JSONArray shopList = new JSONArray();
                JSONObject shop = new JSONObject();
                try {
                    JSONArray goodsList = new JSONArray();
                    JSONObject goodsObj = new JSONObject();
                    goodsObj.put("goods_id", this.id);
                    goodsObj.put("num", 1);
                    goodsObj.put("title", tvGoodsName.getText().toString());
                    goodsObj.put("subtitle", isEmpty(tvGoodsDescribe.getText()) ? "" : tvGoodsDescribe.getText().toString());
                    goodsObj.put("original_price", tvOldPrice.getText().toString());
                    goodsObj.put("now_price", tvNewPrice.getText().toString().substring(1));
                    goodsObj.put("home_img", homeImg);
                    goodsList.put(goodsObj);
                    shop.put("shop_id", shopId);
                    shop.put("shop_name", tvShopName.getText().toString());
                    shop.put("shop_logo", shopLogo);
                    shop.put("goods_amount", tvNewPrice.getText().toString().substring(1));
                    shop.put("goods_list", goodsList);

                    shopList.put(shop);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The response comes back as request 4 and opens ConfirmOrderFrag.
                openUrl("https://api.shop.example/index.php/app/shop/ordercenter/confirmOrders", new String[]{"sess_id", "shop_list"}, new String[]{getSessId(), shopList.toString()}, null, null, 4, true,
                        true);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hands the lifecycle on to the pager so its auto-scroll follows the fragment.
        vp.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        vp.onPause();
    }

    @Override
    public void onScrollChange(int status) {
        // PAGE_TOP means the first (goods) page is showing, and any other value means the
        // image-and-text page.
        if (status == ScrollViewContainer.PAGE_TOP) {
            topbar.setTitle(getString(R.string.text_goods_details));
        } else {
            topbar.setTitle(getString(R.string.text_image_text_details));
        }
    }

    /**
     * One row per comment: name, text, date, star rating and a grid of its images.
     */
    private class GoodsDetailsAdapter extends CommonAdapter {
        public GoodsDetailsAdapter(Context context, List mDatum, int resItemID) {
            super(context, mDatum, resItemID);
        }

        @Override
        public void convert(Object item, ViewHolder holder, int position) {
            Map<String, Object> map = (Map<String, Object>) item;
            holder.setText(R.id.tv_nickname, map.get("user_name"));
            holder.setText(R.id.tv_comment, map.get("content"));
            // The date shown is the comment's add_time; reply_time is empty until the shop replies.
            holder.setText(R.id.tv_date, Utils.formatUnixDate(map.get("add_time"), "yyyy-MM-dd HH:mm", true));
            RatingBar rating = (RatingBar) holder.getView(R.id.rating);
            // score is parsed as a float, so "4" gives 4.0 stars.
            rating.setRating(Float.valueOf(map.get("score").toString()));
            GridView gv = (GridView) holder.getView(R.id.gv);
            // Each row builds a new grid adapter from that comment's images array, parsed without
            // keys.
            gv.setAdapter(new GoodsImageAdapter(getActivity(), JsonFormat.formatArray(map.get("images")), R.layout.lay_goods_details_iv_item));
        }
    }

    private class GoodsImageAdapter extends CommonAdapter {
        public GoodsImageAdapter(Context context, List mDatum, int resItemID) {
            super(context, mDatum, resItemID);
        }

        @Override
        public void convert(Object item, ViewHolder holder, int position) {
            // Each item is an image address, loaded by URL with no thumbnail size.
            holder.setImageViewByAddress(R.id.iv_comment_img, item, ImageLoad.LoadType.URL, null);
        }
    }
}
