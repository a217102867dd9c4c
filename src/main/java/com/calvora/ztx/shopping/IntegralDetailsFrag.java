/*
 * Shows an item from the points shop: images, points cost, stock, an HTML description in a WebView
 * and buyer comments, plus an exchange dialog for picking a quantity. initEvent requests the item
 * detail, and onConnComplete routes responses by tag. Tag 1 fills the comment list, tag 3 passes
 * an order confirmation on to ConfirmIntegralOrderFrag, and any other tag fills the detail views
 * and loads the description HTML. The exchange button builds a dialog whose plus and minus
 * controls call back into onClick, which steps the quantity in tvNum within the limit held in
 * maxBuy. onIOSClick then submits that quantity.
 */
package com.calvora.ztx.shopping;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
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
import com.calvora.ztx.view.IOSAlertDialog;
import com.calvora.ztx.view.ScrollListView;
import com.calvora.ztx.view.ScrollViewContainer;
import com.calvora.ztx.view.TopBar;
import com.calvora.ztx.view.ViewPagerIndicator;
import com.ztx.mfqq.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IntegralDetailsFrag extends BaseFragment implements ScrollViewContainer.onScrollChangeListener, IOSAlertDialog.OnIOSAlertClickListener{


    private ViewPagerIndicator vp;
    private TextView tvGoodsName;
    private TextView tvShopName;
    private TextView tvShopDescribe;
    private TextView tvOldPrice;
    private TextView tvIntegral;
    private TextView tvHasDeal;
    private TextView tvInventory;
    private WebView webView;
    private ScrollListView lv;
    /**
     * Comment rows shown by the adapter; each row is a map parsed from the comments response.
     */
    private List mDatum;
    private String id;
    private ScrollViewContainer sc;
    private GoodsDetailsAdapter adapter;
    private TextView tvComments;
    private View linComments;
    private View linNoComments;
    private TopBar topbar;
    /**
     * Current page number reported by the last comments response that had a positive total.
     */
    private String commentPage;
    private ScrollView scrollView;
    private String mobile;
    /**
     * Quantity label inside the exchange dialog; it is set only when the dialog is built, so
     * addNum, minusNum and onIOSClick rely on the dialog having been opened.
     */
    private TextView tvNum;
    /**
     * A value of 0 turns off the cap check in addNum.
     */
    private int maxBuy; //购买上限
    private ScrollView scrollWeb;

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        Map<String, Object> map = getArgument(new String[]{"s_id"});
        setTopBarListener();
        // The plus and minus controls are not registered here; they live in the dialog and are
        // wired each time it is built.
        setOnClick(new int[]{R.id.tv_look_more_comments,R.id.tv_exchange,R.id.lin_top});

        // s_id must be present in the arguments; its value becomes the id sent with the detail and
        // order requests.
        id = map.get("s_id").toString();
        mDatum = new ArrayList();
        adapter = new GoodsDetailsAdapter(getActivity(),mDatum, R.layout.lay_goods_details_item);
        lv.setAdapter(adapter);

        vp.setIndicator(true).setAutoScroll().setColorList(R.color.bg_selector_state_ff5000_to_white);
        tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // Passes no tag, so the detail response is parsed by the default branch of onConnComplete.
        openUrl("https://api.shop.example/index.php/app/shop/IntegralShop/detail",new String[]{"sess_id","id"},new String[]{getSessId(),id},null,null,true,true);

        // Links clicked inside the description are loaded in this same WebView.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                webView.loadUrl(url);
                return true;
            }
        });
        sc.setOnScrollChangeListener(this);
        //触摸WebView时不让外层scrollWeb拦截事件，抬起后恢复
        webView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    scrollWeb.requestDisallowInterceptTouchEvent(false);
                }else {
                    scrollWeb.requestDisallowInterceptTouchEvent(true);
                }
                // Returning false leaves the event for the WebView's own handling.
                return false;
            }
        });

    }

    @Override
    public void initView() {
        topbar = (TopBar) findViewById(R.id.topbar);
        vp = (ViewPagerIndicator) findViewById(R.id.vp);
        tvGoodsName = (TextView) findViewById(R.id.tv_goods_name);
        tvShopName = (TextView) findViewById(R.id.tv_shop_name);
        tvShopDescribe = (TextView) findViewById(R.id.tv_shop_describe);
        tvOldPrice = (TextView) findViewById(R.id.tv_old_price);
        tvIntegral = (TextView) findViewById(R.id.tv_integral);
        tvHasDeal = (TextView) findViewById(R.id.tv_has_deal);
        tvInventory = (TextView) findViewById(R.id.tv_inventory);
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
        return R.layout.lay_integral_details;
    }

    @Override
    public void onConnComplete(String result, int which) throws IOException {
        switch (which) {
            case  1:
                Map<String,Object> comments = JsonFormat.formatJson(result, new String[]{"ret", "page"});
                Map<String, Object> pager = JsonFormat.formatJson(comments.get("page"), new String[]{"total", "curPage"});
                // A total of zero or less shows the empty placeholder and skips the list, the
                // title and the page update.
                if (Integer.valueOf(pager.get("total").toString()) <= 0) {
                    sendMessage(linNoComments,null,View.VISIBLE,MessageHandler.WHAT_VISIBLE);
                    break;
                }
                sendMessage(linComments,null,View.VISIBLE,MessageHandler.WHAT_VISIBLE);
                commentPage = pager.get("curPage").toString();
                // Each comment keeps only the listed keys; the row adapter reads user_name,
                // content, reply_time, score and images.
                sendMessage(null,null,new BaseAdapterBean(adapter,mDatum,JsonFormat.formatArray(comments.get("ret"),new String[]{"id","shop_id","user_name","user_id","user_photo","order_id","goods_id","content","images","is_reply","reply","score","reply_time","add_time","status"}),false),MessageHandler.WHAT_CHANGE_ADAPTER);
                // The title is the all-comments label followed by the total in brackets; e.g. a
                // total of 12 gives label(12).
                sendMessage(tvComments,getString(R.string.text_all_comments) + "(" + pager.get("total") + ")",null,MessageHandler.WHAT_SET_TEXT);
                break;
            case 3:
                // The order confirmation JSON is passed on unparsed under s_result.
                replaceFragment(new ConfirmIntegralOrderFrag().setArgument(new String[]{"s_result"}, new Object[]{result}),true);
                break;
            default:
                Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"id", "title", "subtitle", "original_price", "integral", "images", "info","max_buy","reserve","reserve_sum","delivery","buy_notice"});
                // max_buy must be numeric; it caps the quantity in addNum.
                maxBuy = Integer.valueOf(map.get("max_buy").toString());
                sendMessage(vp, map.get("images"), new ImageIndicatorBean(ImageIndicatorBean.ImageLoadType.JSON, ImageLoad.LoadType.URL), MessageHandler.WHAT_VP_INDICATOR_NOTIFY);
                sendMessage(tvGoodsName,Utils.isEmpty(map.get("title")) ? "" : map.get("title").toString(),null,MessageHandler.WHAT_SET_TEXT);
                sendMessage(tvShopDescribe,map.get("subtitle"),null,MessageHandler.WHAT_SET_TEXT);
                sendMessage(tvIntegral,map.get("integral") + "积分",null,MessageHandler.WHAT_SET_TEXT);
                sendMessage(tvOldPrice,map.get("original_price"),null,MessageHandler.WHAT_SET_TEXT);
                // Units sold are the total stock minus what remains: reserve_sum 50 and reserve 8
                // give 42.
                sendMessage(tvHasDeal,getString(R.string.text_f_has_the_deal,Integer.valueOf(map.get("reserve_sum").toString()) - Integer.valueOf(map.get("reserve").toString())),null,MessageHandler.WHAT_SET_TEXT);
                sendMessage(tvInventory,getString(R.string.text_f_pieces_of_inventory, map.get("reserve")),null,MessageHandler.WHAT_SET_TEXT);

                // An empty info field loads an empty page instead of passing null to the WebView.
                loadData(Utils.isEmpty(map.get("info"))? "" : map.get("info").toString());
                break;
        }
    }

    private void loadData(final String data) {
        //保证运行在UI线程
        webView.post(new Runnable() {
            @Override
            public void run() {
                // With a null base URL the page is treated as about:blank, so relative links in
                // the HTML have no site to resolve against.
                webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);

            }
        });
    }

    @Override
    public void onConnError(String result, int which) {

    }

    @Override
    public void onBackground(int which) {

    }

    @Override
    public void onLeftClickListener() {
        popBackStack();
    }

    @Override
    public void onRightClickListener() {
        // Opens the cart and hides the top bar's point marker.
        replaceFragment(new ShoppingCartFrag(),true);
        topbar.setPointViewVisible(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_exchange:
                //兑换
                IOSAlertDialog iosAlertDialog = new IOSAlertDialog(getActivity()).builder()
                        .setCustomView(R.layout.lay_integral_dialog)
                        .setTitle(getString(R.string.text_purchase_quantity))
                        .setCancelText(getString(android.R.string.ok))
                        .setOkText(getString(android.R.string.cancel))
                        .setOnIOSAlertClickListener(this)
                        .setCancelable(true);
                // The plus and minus controls inside the dialog report to this fragment's onClick,
                // and tvNum is rebound to the new dialog's label each time it opens.
                View contentView = iosAlertDialog.getContentView();
                contentView.findViewById(R.id.tv_ic_plus).setOnClickListener(this);
                contentView.findViewById(R.id.tv_ic_minus).setOnClickListener(this);
                tvNum = (TextView) contentView.findViewById(R.id.tv_num);
                iosAlertDialog.show();
                break;

            case R.id.tv_ic_minus:
                minusNum();
                break;
            case R.id.tv_ic_plus:
                addNum();
                break;
            case R.id.tv_ic_call:
                Utils.callDial(getActivity(),mobile);
                break;
            case R.id.lin_top:
                sc.goToTop();
                // Both the outer container and the inner detail scroll view are reset, so the page
                // returns to its top.
                scrollView.smoothScrollTo(0,0);
                break;
        }
    }

    /**
     * Raises the dialog quantity by one unless a non-zero maxBuy has been reached; e.g. with
     * maxBuy 3, 2 becomes 3 and a further tap only shows a toast, while maxBuy 0 means no cap. The
     * label text must parse as an integer.
     */
    private void addNum() {
        int i = Integer.valueOf(tvNum.getText().toString());
        if (maxBuy != 0 && maxBuy == i) {
            sendMessage(null, getString(R.string.text_has_reached_the_biggest_purchases), null, MessageHandler.WHAT_TOAST);
        }else {
            tvNum.setText("" + (++i));
        }
    }

    /**
     * Lowers the quantity by one but never below 0: 1 becomes 0, and 0 stays 0.
     */
    private void minusNum() {
        int i = Integer.valueOf(tvNum.getText().toString());
        if (i >= 1) {
            tvNum.setText("" + (--i));
        }
    }

    @Override
    public void onScrollChange(int status) {
        // The top page of the container shows the goods-details title; any other status shows the
        // image-and-text title.
        if (status == ScrollViewContainer.PAGE_TOP) {
            topbar.setTitle(getString(R.string.text_goods_details));
        } else {
            topbar.setTitle(getString(R.string.text_image_text_details));
        }
    }

    @Override
    public void onIOSClick(View v, Object tag) {
        //兑换
        switch (v.getId()) {
            case R.id.tv_cancel:
                // A quantity of 0 is refused with a toast; otherwise the order request goes out
                // under tag 3 with the label text as num.
                if (tvNum.getText().equals("0")) {
                    sendMessage(null,getString(R.string.text_at_least_one_of_choose_and_buy),null,MessageHandler.WHAT_TOAST);
                } else {
                    openUrl("https://api.shop.example/index.php/app/shop/ordercenter/integralconfirmOrders", new String[]{"sess_id","id","num"}, new String[]{getSessId(),id,tvNum.getText().toString()}, null, null, 3,true,true);

                }
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The pager's auto scroll follows the fragment's resume and pause.
        vp.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        vp.onPause();
    }

    /**
     * Comment row adapter; each row also builds its own image grid adapter.
     */
    private class GoodsDetailsAdapter extends CommonAdapter {

        public GoodsDetailsAdapter(Context context, List mDatum, int resItemID) {
            super(context, mDatum, resItemID);
        }

        @Override
        public void convert(Object item, ViewHolder holder, int position) {
            Map<String,Object> map = (Map) item;
            holder.setText(R.id.tv_nickname,map.get("user_name"));
            holder.setText(R.id.tv_comment,map.get("content"));
            holder.setText(R.id.tv_date, Utils.formatDate(map.get("reply_time"),"yyyy-MM-dd HH:mm",true));
            RatingBar ratingBar = (RatingBar) holder.getView(R.id.rating);
            // score must be a numeric string; it is set directly as the star rating.
            ratingBar.setRating(Float.valueOf(map.get("score").toString()));
            GridView gridView = (GridView) holder.getView(R.id.gv);
            // A new grid adapter is created on each bind from the comment's images array.
            gridView.setAdapter(new GoodsImageAdapter(getActivity(),JsonFormat.formatArray(map.get("images")),R.layout.lay_goods_details_iv_item));
        }
    }

    /**
     * Image cell adapter; each item is passed as the image address, with no thumbnail size.
     */
    private class GoodsImageAdapter extends CommonAdapter {

        public GoodsImageAdapter(Context context, List mDatum, int resItemID) {
            super(context, mDatum, resItemID);
        }

        @Override
        public void convert(Object item, ViewHolder holder, int position) {
            holder.setImageViewByAddress(R.id.iv_comment_img,item, ImageLoad.LoadType.URL,null);
        }
    }
}
