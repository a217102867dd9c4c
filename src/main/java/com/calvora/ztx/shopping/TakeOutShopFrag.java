/*
 * Shows one shop's take-out menu. On start it requests the shop's goods categories, builds a
 * clickable side list of them and loads the goods of the first; later category clicks reload the
 * goods list for that category. A row's plus and minus buttons, and the add button of the details
 * popup opened from its image, all update the same shared state: the per-category count map
 * cateMap, the selectGoods cart list, and the running count and price text views. The price total
 * decides whether the chosen button is enabled against the shop's minimum send price. Pressing
 * that button posts the cart as JSON and opens the order confirmation screen with the server's
 * reply.
 */
package com.calvora.ztx.shopping;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvora.ztx.common.BaseFragment;
import com.calvora.ztx.common.CommonAdapter;
import com.calvora.ztx.common.Cons;
import com.calvora.ztx.common.ImageLoad;
import com.calvora.ztx.common.ViewHolder;
import com.calvora.ztx.entity.BaseAdapterBean;
import com.calvora.ztx.entity.ColorRes;
import com.calvora.ztx.entity.ScreenInfo;
import com.calvora.ztx.util.JsonFormat;
import com.calvora.ztx.util.MessageHandler;
import com.calvora.ztx.util.Utils;
import com.calvora.ztx.view.BadgeView;
import com.calvora.ztx.view.GoodsDetailsPopupWindow;
import com.calvora.ztx.view.ReloadSwipeListView;
import com.ztx.mfqq.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**外卖点餐界面
 * 说明：第一个商家列表读取的有两个,一个是二级分类,另一个是选中的一级分类的商品
 */
public class TakeOutShopFrag extends BaseFragment implements AdapterView.OnItemClickListener, GoodsDetailsPopupWindow.onAddMenuListener {

    private ReloadSwipeListView lv;
    private LinearLayout linGoodsCate;
    private TextView tvCateName;
    private TextView tvChosen;
    private TextView tvCurrentCount;
    private TextView tvCurrentPrice;

    private TakeOutShopAdapter adapter;
    /**
     * Raw list shared with the adapter; goods list replies are handed over in a BaseAdapterBean
     * together with this list and the adapter.
     */
    private List mDatum;

    private String shopId;
    private String shopName;
    private String shopLogo;
    /**
     * Minimum order amount; setChosenMoney keeps the chosen button disabled while the running
     * total is below it.
     */
    private double sendPrice;
    /**
     * Read by onLeftClickListener to choose between finishing the activity and only popping this
     * fragment.
     */
    private Boolean isCus;
    //选中的菜单
    private ArrayList<Map<String,Object>> selectGoods;
    //记录点击查看详情的菜品位置,添加菜品的回调中需要用到
    private int currentPosition;
    //当前分类
    private int currentCate;
    //某个分类的key和value,value还是map,大map的key是菜品分类,
    // 小map的key是position,value是该分类下选中该位置菜品的数量
    //通过菜品分类和该分类下菜品的位置可以算出某个菜品被选中的数量
    private Map<Integer,Map<Integer,Integer>> cateMap;
    //分类和其对应的View
    private Map<Integer,TextView> cateView;
    @Override
    public int inflater() {
        return R.layout.lay_take_out_shop;
    }

    @Override
    public void initView() {
        lv= (ReloadSwipeListView) findViewById(R.id.lv);
        linGoodsCate= (LinearLayout) findViewById(R.id.lin_goods_cate);
        tvCurrentCount= (TextView) findViewById(R.id.tv_current_count);
        tvCurrentPrice= (TextView) findViewById(R.id.tv_current_price);
        tvCateName= (TextView) findViewById(R.id.tv_cate_name);
        tvChosen= (TextView) findViewById(R.id.tv_chosen);
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        cateMap=new HashMap<>();
        cateView=new HashMap<>();
        selectGoods=new ArrayList<>();
        // The arguments are converted from their text here, so s_send_price must hold text that
        // Double.valueOf accepts. b_isCus becomes true only for the text true, in any letter case.
        Map<String, Object> map = getArgument(new String[]{"s_id","s_name","s_shop_logo","s_send_price","b_isCus"});
        shopId=map.get("s_id").toString();
        shopName=map.get("s_name").toString();
        shopLogo=map.get("s_shop_logo").toString();
        //起送价格
        sendPrice=Double.valueOf(map.get("s_send_price").toString());
        //是否是消费
        isCus= Boolean.valueOf(map.get("b_isCus").toString());
        setTopBarListener();
        setTopBarTitle(shopName);
        mDatum=new ArrayList();
        adapter=new TakeOutShopAdapter(getActivity(),mDatum,R.layout.lay_take_out_shop_item);
        // Starts the button disabled, showing the full send price as the amount still needed,
        // before any goods are picked.
        setChosenMoney(0);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
        // Pull-to-refresh is switched off, so the list only changes through category clicks.
        lv.setOnRefreshListener(null);
        lv.setCanRefresh(false);
        // Requests the category list that the default branch of onConnComplete turns into the side
        // list.
        openUrl(getGoodsType(), new String[]{"sess_id","id"}, new String[]{getSessId(),shopId}, null, null, true, true);
        setOnClick(new int[]{R.id.tv_ic_shop});
        tvChosen.setOnClickListener(this);
        compatTextSize(new int[]{R.id.tv_ic_shop, R.id.tv_temp});
        compatibleScaleHeight(new int[]{R.id.lin_temp,R.id.lin_temp1},new int[]{100,134});
        compatibleScaleHeight(new View[]{tvChosen},new int[]{100});
        compatTextSize(new View[]{tvCateName,tvCurrentCount,tvCurrentPrice,tvChosen});
    }

    public String getGoodsType() {
        return "https://api.shopapp.example/index.php/app/shop/TakeOut/goodsType";
    }

    /**
     * Example: with sendPrice 20 and a total of 12.5, the button shows the still-needed text for
     * 7.5 and stays disabled. At 20 or more it reads chosen and is enabled. A zero or negative
     * total always counts as not enough, even when sendPrice is 0.
     */
    private void setChosenMoney(double price){
        if (price<=0 || price<sendPrice){
            tvChosen.setText(getString(R.string.text_f_still_need_money,formatPrice(sendPrice-price)));
            tvChosen.setEnabled(false);
        }else{
            tvChosen.setText(R.string.text_chosen);
            tvChosen.setEnabled(true);
        }
    }

    @Override
    public boolean isShowWindow(int reqCode) {
        // Request 2 is the order confirmation post and returns true here; every other code keeps
        // the base class answer.
        if (reqCode==2){
            return true;
        }else{
            return super.isShowWindow(reqCode);
        }
    }

    @Override
    public void onConnComplete(String json, int reqCode) throws IOException {
        switch (reqCode){
            // Goods list of one category: the rows are parsed with the listed keys and passed to
            // the adapter through the message handler, with the same true flag that onConnError
            // passes.
            case 1:
                sendMessage(
                        null,
                        null,
                        new BaseAdapterBean(adapter, mDatum,
                                JsonFormat.formatArray(json, new String[]{"goods_id", "shop_id", "title", "subtitle", "shop_cat_id", "original_price", "now_price", "home_img", "pro_cat_id"}), true),
                        MessageHandler.WHAT_CHANGE_ADAPTER
                );
                break;
            case 2:
                // The raw confirmation reply goes unparsed to ConfirmOrderFrag under s_result.
                replaceFragment(new ConfirmOrderFrag().setArgument(new String[]{"s_result"}, new Object[]{json}),true);
                break;
            default:
                // Category reply: one TextView per category is built and appended to linGoodsCate
                // in server order. Each is tagged with a GoodsCate whose position is its loop
                // index, so a click can set currentCate.
                Map<String, Object> result = JsonFormat.formatJson(json, new String[]{"category", "shop_info"});
                List<Map<String, Object>> cateList = JsonFormat.formatArray(result.get("category"), new String[]{"id", "cat_name"});
                for (int i = 0; i < cateList.size(); i++) {
                    Map<String, Object> cate = cateList.get(i);
                    // A null entry ends the loop, so no category after it is shown.
                    if (cate==null)break;
                    TextView tvGoodsCate=new TextView(getActivity());
                    // The height of 118 is multiplied by the screen scale factor, like the other
                    // sizes on this screen.
                    tvGoodsCate.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (118 * scale)));
                    tvGoodsCate.setTag(new GoodsCate(cate.get("id").toString(), cate.get("cat_name").toString(),i));
                    tvGoodsCate.setText(cate.get("cat_name")+"");
                    tvGoodsCate.setTextColor(getResources().getColor(R.color.c_676767));
                    tvGoodsCate.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenInfo.getScaleTextSize(50));
                    tvGoodsCate.setSingleLine();
                    tvGoodsCate.setPadding(ScreenInfo.dip2Px(8), 0, ScreenInfo.px2Dip(8), 0);
                    tvGoodsCate.setGravity(Gravity.CENTER_VERTICAL);
                    tvGoodsCate.setClickable(true);
                    tvGoodsCate.setOnClickListener(this);
                    sendMessage(tvGoodsCate, null, linGoodsCate, MessageHandler.WHAT_ADD_VIEW);
                    // The first category starts selected, matching currentCate's initial 0. Its
                    // goods are requested with code 1, it is painted in the highlight colours, and
                    // its name goes to the header.
                    if (i==0){
                        openUrl(getGoodsList(), new String[]{"sess_id", "id", "cat_id"}, new String[]{getSessId(), shopId, cate.get("id").toString()}, null, null, 1, false, true, false);
                        sendMessage(tvGoodsCate,null,new ColorRes(getResources().getColor(R.color.c_ff0000),android.R.color.white),MessageHandler.WHAT_SET_COLOR);
                        sendMessage(tvCateName,cate.get("cat_name") + "",null,MessageHandler.WHAT_SET_TEXT);
                    }
                }
                break;
        }
    }

    public String getGoodsList(){
        return "https://api.shopapp.example/index.php/app/shop/TakeOut/goodsList";
    }

    @Override
    public void onConnError(String error, int reqCode) {
        // Only a failed goods list load touches the list, by passing a null result through the
        // same adapter message used on success.
        if (reqCode==1){
            sendMessage(null, null, new BaseAdapterBean(adapter, mDatum, null, true), MessageHandler.WHAT_CHANGE_ADAPTER);
        }

    }

    @Override
    public void onBackground(int which) {}

    @Override
    public void onLeftClickListener() {
        // When the screen was opened with b_isCus true the whole activity closes; otherwise only
        // this fragment is popped.
        if (isCus) {
            finish();
        }else{
            popBackStack();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_ic_shop:
                // The shop icon opens the shop details, passing only the shop id.
                replaceFragment(new ShopDetailsFrag().setArgument(new String[]{"s_id"},new Object[]{shopId}), true);
                break;
            case R.id.tv_chosen:
                //点击选好了
                JSONArray jsonArr=new JSONArray();
                JSONObject json=new JSONObject();
                try {
                    json.put("shop_id",shopId);
                    json.put("shop_name",shopName);
                    json.put("shop_logo",shopLogo);
                    // The amount is taken from the price text view, so it is the formatted total
                    // that addCurrentPrice or minCurrentPrice last wrote.
                    json.put("goods_amount",tvCurrentPrice.getText().toString());
                    json.put("goods_list",JsonFormat.decodeJsonArray(selectGoods));
                    jsonArr.put(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Sent with request code 2, so the reply reaches case 2 of onConnComplete and
                // isShowWindow answers true for it.
                openUrl("https://api.shopapp.example/index.php/app/shop/ordercenter/confirmOrders",new String[]{"sess_id","shop_list"},new String[]{getSessId(),jsonArr.toString()},null, null, 2, true, true);
                break;
            default:
                // Category TextViews are the only views given a GoodsCate tag, so this branch
                // handles every category click.
                if (v.getTag() instanceof GoodsCate){
                    //点击菜单分类
                    GoodsCate goodsCate= (GoodsCate) v.getTag();
                    tvCateName.setText(goodsCate.cateName);
                    // currentCate must be set before the list reloads, because the adapter reads
                    // cateMap by currentCate when binding rows, and setCateCount badges the child
                    // at that index.
                    currentCate=goodsCate.position;
                    openUrl(getGoodsList(), new String[]{"sess_id", "id", "cat_id"}, new String[]{getSessId(), shopId, goodsCate.id}, null, null, 1, true, true, false);
                    // A child may be the plain TextView or a FrameLayout holding it as first
                    // child, the same two shapes setCateCount handles. Every child is reset to the
                    // unselected colours before the clicked one is highlighted.
                    for (int i=0;i<linGoodsCate.getChildCount();i++){
                        View view=linGoodsCate.getChildAt(i);
                        if (view instanceof FrameLayout){
                            TextView view1= (TextView) ((FrameLayout) view).getChildAt(0);

                            view1.setBackgroundResource(android.R.color.transparent);
                            view1.setTextColor(getResources().getColor(R.color.c_676767));
                        }else if (view instanceof TextView){
                            TextView view1= (TextView) view;
                            view1.setBackgroundResource(android.R.color.transparent);
                            view1.setTextColor(getResources().getColor(R.color.c_676767));
                        }
                    }
                    if (v instanceof FrameLayout){
                        FrameLayout frame= (FrameLayout) v;
                        TextView view = (TextView) frame.getChildAt(0);
                        view.setBackgroundResource(android.R.color.white);
                        view.setTextColor(getResources().getColor(R.color.c_ef4437));
                    }else if (v instanceof TextView){
                        TextView view= (TextView) v;
                        view.setBackgroundResource(android.R.color.white);
                        view.setTextColor(getResources().getColor(R.color.c_ef4437));
                    }
                }
                break;
        }
    }


    @Override
    public void onAddMenu(Object obj) {
        //选中菜品后的回调
        Map<Integer,Integer> positionMap=cateMap.get(currentCate);
        // Called by the details popup when its add is pressed. It raises by one the count stored
        // under currentCate for currentPosition, the row whose image opened the popup. Example:
        // cateMap {0: {2: 1}} with currentCate 0 and currentPosition 2 becomes {0: {2: 2}}.
        if (positionMap==null)positionMap=new HashMap<>();
        int count=positionMap.get(currentPosition)==null?0:positionMap.get(currentPosition);
        positionMap.put(currentPosition,++count);
        cateMap.put(currentCate,positionMap);
        addCurrentCount();
        adapter.notifyDataSetChanged();
        // The price and cart are only updated when the popup passes the goods map; the count and
        // badge change either way.
        if (obj!=null){
            Map<String,Object> goods= (Map<String, Object>) obj;
            addCurrentPrice(Double.valueOf(goods.get("now_price").toString()));
            addGoods(goods);
        }
        setCateCount();
    }



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Tag carried by each category view: the id sent as cat_id, the name shown in the header, and
     * the index used as currentCate.
     */
    private class GoodsCate {
        String id;
        String cateName;
        int position;

        public GoodsCate(String id, String cateName, int position) {
            this.id = id;
            this.cateName = cateName;
            this.position = position;
        }
    }

    /**
     * Binds goods rows. The count shown on a row comes from currentCate's entry in cateMap, keyed
     * by row position, so the same position in another category keeps a separate count.
     */
    private class TakeOutShopAdapter extends CommonAdapter {

        /**
         * Reset by every convert call to the map of the current category. The click listeners read
         * and write this field rather than a copy, so they use whichever map the latest bound row
         * fetched.
         */
        private Map<Integer,Integer> positionMap;

        public TakeOutShopAdapter(Context context, List mDatum, int resItemID) {
            super(context, mDatum, resItemID);
        }

        @Override
        public void convert(Object datum, final ViewHolder holder, final int position) {
            compatTextSize(new float[]{50, 40, 40, 40, 40,82,82},
                    new View[]{holder.getView(R.id.tv_goods_name), holder.getView(R.id.tv_sales),
                            holder.getView(R.id.tv_praise), holder.getView(R.id.tv_price), holder.getView(R.id.tv_count),
                            holder.getView(R.id.tv_ic_minus),holder.getView(R.id.tv_ic_plus)});
            compatibleScale(new View[]{holder.getView(R.id.iv_goods_img)}, new int[]{200});
            positionMap=cateMap.get(currentCate);
            // A category with nothing picked yet gets an empty map, which enters cateMap only once
            // a button click stores it.
            if (positionMap==null)positionMap=new HashMap<>();
            final Map<String, Object> map = (Map<String, Object>) datum;
            holder.setText(R.id.tv_goods_name, map.get("title"));
            final Object price=map.get("now_price");
            holder.setText(R.id.tv_sales, getString(R.string.text_f_sales_volume1, 1));
            holder.setText(R.id.tv_praise, getString(R.string.text_f_praise, 2));
            holder.setText(R.id.tv_price, "¥" + price);
            holder.setImageViewByAddress(R.id.iv_goods_img, map.get("home_img"), ImageLoad.LoadType.URL, Cons.THUMBNAIL.T_100);
            final TextView tv= (TextView) holder.getView(R.id.tv_count);
            // View.INVISIBLE, not GONE, keeps the row layout from
            // shifting when the count goes to zero.
            int count=getTvCount(position);
            if (count>0){
                holder.setVisible(R.id.tv_count,View.VISIBLE);
                holder.setVisible(R.id.tv_ic_minus, View.VISIBLE);
                holder.setText(R.id.tv_count,count);
            }else{
                holder.setVisible(R.id.tv_count,View.INVISIBLE);
                holder.setVisible(R.id.tv_ic_minus, View.INVISIBLE);
                holder.setText(R.id.tv_count,"");
            }
            holder.getView(R.id.tv_ic_minus).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Updates the footer count, the total and the cart first, then the row. The
                    // count is read from positionMap; at 1 or less the count and minus views are
                    // hidden before the value is lowered and stored. Example: a count of 1 hides
                    // both views and stores 0.
                    minCurrentCount();
                    minCurrentPrice(Double.valueOf(price.toString()));
                    minGoods(map);
                    int count=getTvCount(position);
                    if (count<=1){
                        holder.setVisible(R.id.tv_count,View.INVISIBLE);
                        holder.setVisible(R.id.tv_ic_minus, View.INVISIBLE);
                    }
                    tv.setText(--count+"");
                    positionMap.put(position,count);
                    cateMap.put(currentCate,positionMap);
                    // Runs after the put so the badge sums the updated map.
                    setCateCount();
                }
            });
            holder.getView(R.id.tv_ic_plus).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mirror of the minus listener. The check passes for any count of 0 or more,
                    // so both views are shown, then count plus one is written to the row and
                    // stored. Example: 0 becomes 1 and the minus button appears.
                    addCurrentCount();
                    addCurrentPrice(Double.valueOf(price.toString()));
                    addGoods(map);
                    int count=getTvCount(position);
                    if (count>=0){
                        holder.setVisible(R.id.tv_count,View.VISIBLE);
                        holder.setVisible(R.id.tv_ic_minus, View.VISIBLE);
                    }
                    tv.setText(++count + "");
                    positionMap.put(position,count);
                    cateMap.put(currentCate,positionMap);
                    setCateCount();
                }
            });
            holder.getView(R.id.iv_goods_img).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Remembers the row so onAddMenu knows which count to raise. The popup is
                    // sized to 80% of the fragment width and 60% of its height, e.g. 864 by 1152
                    // for 1080 by 1920.
                    currentPosition=position;
                    GoodsDetailsPopupWindow popupWindow=new GoodsDetailsPopupWindow(getActivity(),getActivity().getWindow(),(int)(TakeOutShopFrag.this.width*0.8),(int)(TakeOutShopFrag.this.height*0.6));
                    popupWindow.setArgument(map.get("original_price").toString(),map.get("now_price").toString(),map.get("title").toString(),map.get("subtitle").toString(),map.get("home_img").toString());
                    popupWindow.showAtLocation(tvCateName, Gravity.CENTER, 0, 0);
                    popupWindow.setAttribute(map);
                    popupWindow.setOnAddMenuListener(TakeOutShopFrag.this);
                }
            });
        }

        private int getTvCount(int position){
            // A missing entry means zero, so a row never picked shows no count.
            return positionMap.get(position)==null?0:positionMap.get(position);
        }

    }

    /**
     * 更新当前分类角标上的已选数量
     */
    private void setCateCount(){
        // Sums every position count in the current category; e.g. {0: 2, 3: 1} gives a badge of 3.
        // Every caller stores currentCate's map in cateMap just before calling. The view is taken
        // by index currentCate, which matches the category's place in linGoodsCate because the
        // views were appended in loop order.
        Map<Integer,Integer> posMap=cateMap.get(currentCate);
        int count=0;
        for (Map.Entry<Integer,Integer> entry:posMap.entrySet()){
            count+=entry.getValue();
        }
        View v=linGoodsCate.getChildAt(currentCate);
        // A FrameLayout child already holds a badge as its second child, which is updated; a plain
        // TextView gets a new BadgeView targeting it.
        if (v instanceof FrameLayout){
            FrameLayout frame= (FrameLayout) v;
            frame.getChildAt(1);
            BadgeView tvCount= (BadgeView) frame.getChildAt(1);
            tvCount.setBadgeCount(count);
        }else if (v instanceof TextView){
            BadgeView tvCount=new BadgeView(getActivity());
            tvCount.setBadgeCount(count);
            tvCount.setTargetView(v);
        }
    }

    private void addCurrentCount(){
        // The footer count lives only in its text view; empty text counts as 0.
        int currentCount=TextUtils.isEmpty(tvCurrentCount.getText())?0:Integer.valueOf(tvCurrentCount.getText().toString());
        tvCurrentCount.setText(++currentCount + "");
    }

    private void minCurrentCount(){
        int currentCount=TextUtils.isEmpty(tvCurrentCount.getText())?0:Integer.valueOf(tvCurrentCount.getText().toString());
        currentCount--;
        // The count is floored at zero.
        currentCount=currentCount<=0?0:currentCount;
        tvCurrentCount.setText(currentCount + "");
    }

    private void addCurrentPrice(double price){
        // The total is parsed back from the shown text, so formatPrice output must stay readable
        // by Double.valueOf. setChosenMoney gets the sum before formatting.
        double currentPrice=TextUtils.isEmpty(tvCurrentPrice.getText())?0:Double.valueOf(tvCurrentPrice.getText().toString());
        currentPrice+=price;
        setChosenMoney(currentPrice);
        tvCurrentPrice.setText(formatPrice(currentPrice));
    }

    private void minCurrentPrice(double price){
        double currentPrice=TextUtils.isEmpty(tvCurrentPrice.getText())?0:Double.valueOf(tvCurrentPrice.getText().toString());
        currentPrice-=price;
        setChosenMoney(currentPrice);
        // A total of zero or below is shown as 0.00 rather than formatted.
        tvCurrentPrice.setText(currentPrice<=0?"0.00":formatPrice(currentPrice));
    }

    private void minGoods(Map<String,Object> goods){
        // Finds the first cart entry with the same goods_id. A num of 1 removes the entry and a
        // higher num is lowered by one; a goods missing from the cart leaves it unchanged.
        for (int i=0;i<selectGoods.size();i++){
            Map<String,Object> current=selectGoods.get(i);
            if (!goods.get("goods_id").equals(current.get("goods_id")))continue;
            int num=Integer.valueOf(current.get("num").toString());
            if (num==1){
                selectGoods.remove(i);
            }else{
                current.put("num",--num);
            }
            break;
        }
    }

    private void addGoods(Map<String,Object> goods){
        // Walks the cart looking for the goods_id: a match has its num raised by one, and reaching
        // the last entry without a match appends a new entry with num 1. Example: cart [A×2] plus
        // B gives [A×2, B×1], and then A again gives [A×3, B×1].
        for (int i=0;i<selectGoods.size();i++){
            Map<String,Object> current=selectGoods.get(i);
            if (!goods.get("goods_id").equals(current.get("goods_id"))){
                if (i!=selectGoods.size()-1){
                    continue;
                }else{
                    Map<String,Object> value=new HashMap<>();
                    value.put("goods_id",goods.get("goods_id"));
                    value.put("num",1);
                    value.put("title",goods.get("title"));
                    value.put("subtitle",goods.get("subtitle"));
                    value.put("original_price",goods.get("original_price"));
                    value.put("now_price",goods.get("now_price"));
                    value.put("home_img",goods.get("home_img"));
                    selectGoods.add(value);
                    break;
                }
            }
            int num=Integer.valueOf(current.get("num").toString());
            current.put("num",++num);
            break;
        }
        //列表为空时上面的循环不会执行,直接添加
        if (selectGoods.size()<=0){
            Map<String,Object> value=new HashMap<>();
            value.put("goods_id",goods.get("goods_id"));
            value.put("num",1);
            value.put("title",goods.get("title"));
            value.put("subtitle",goods.get("subtitle"));
            value.put("original_price",goods.get("original_price"));
            value.put("now_price",goods.get("now_price"));
            value.put("home_img",goods.get("home_img"));
            selectGoods.add(value);
        }
    }

    private String formatPrice(double price){
        // All money shown on this screen goes through here, including the still-needed amount on
        // the button.
        return Utils.formatDoubleMoney(price);
    }

}
