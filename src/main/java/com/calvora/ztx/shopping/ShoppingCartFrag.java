/*
 * Shows the user's shopping cart as an expandable list with one group per shop and one child per
 * goods item. The user can tick items, change quantities and delete goods, then submit the ticked
 * goods for order confirmation. The cart is requested when the fragment starts, and onConnComplete
 * dispatches on the request id. The cart load rebuilds the data and the selection flags, id 1
 * opens ConfirmOrderFrag with the server's answer, and id 2 (after a delete) reloads the cart.
 * Selection lives in groupSelect and childrenSelect, which are kept in step with mGroup and
 * mChildren by index. Every tick handler updates both levels, the submit button, the select-all
 * icon and the total price.
 */
package com.calvora.ztx.shopping;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.calvora.ztx.common.BaseFragment;
import com.calvora.ztx.common.CommonExpandAdapter;
import com.calvora.ztx.common.Cons;
import com.calvora.ztx.common.ImageLoad;
import com.calvora.ztx.common.ViewHolder;
import com.calvora.ztx.entity.BaseExpandAdapterBean;
import com.calvora.ztx.util.JsonFormat;
import com.calvora.ztx.util.MessageHandler;
import com.calvora.ztx.util.Utils;
import com.calvora.ztx.view.IOSAlertDialog;
import com.ztx.mfqq.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own delete-confirmation listener and long-click listener, so both deletion paths,
 * the minus button and the long press, end in onIOSClick.
 */
public class ShoppingCartFrag extends BaseFragment implements IOSAlertDialog.OnIOSAlertClickListener, AdapterView.OnItemLongClickListener {


    private ExpandableListView lv;
    private TextView tvCurrentPrice;
    private TextView tvIcAll;
    private TextView tvSubmit;

    /**
     * Read from the b_isCus argument; decides whether the back button finishes the hosting
     * activity or pops this fragment off the back stack.
     */
    private boolean isCus;

    private ShoppingCartAdapter adapter;
    /**
     * Adapter data: mGroup holds one map per shop, and mChildren maps a shop's index in mGroup to
     * its list of goods maps.
     */
    private List mGroup;
    private Map<Integer, List> mChildren;
    /**
     * Selection flags parallel the adapter data: groupSelect.get(i) is shop i's tick and
     * childrenSelect.get(i).get(j) is goods j of shop i. Both are rebuilt with all flags false on
     * every cart load.
     */
    private List<Boolean> groupSelect;
    private Map<Integer, List<Boolean>> childrenSelect;

    @Override
    protected void initEvent(final Bundle savedInstanceState) {

        setTopBarListener();

        // The argument goes through toString, so any value other than the text true (case ignored)
        // gives false.
        isCus = Boolean.valueOf(getArgument(new String[]{"b_isCus"}).get("b_isCus").toString());


        mGroup = new ArrayList();
        mChildren = new HashMap<>();

        groupSelect = new ArrayList<>();
        childrenSelect = new HashMap<>();

        // The adapter is given the same list and map instances held here, so changes to mGroup and
        // mChildren show after notifyDataSetChanged.
        adapter = new ShoppingCartAdapter(getActivity(), mGroup, mChildren, R.layout.lay_shopping_cart_group, R.layout.lay_shopping_cart_list_item);

        lv = (ExpandableListView) findViewById(R.id.lv);
        lv.setAdapter(adapter);
        // Passing null removes the default expand arrow; convertGroup draws its own expand icon
        // instead.
        lv.setGroupIndicator(null);

        lv.setOnItemLongClickListener(this);

        setOnClick(new int[]{R.id.tv_ic_all, R.id.tv_submit});

        // Initial cart load; it passes no explicit request id, and its result is handled by the
        // default branch of onConnComplete.
        openUrl("https://api.shop.example/index.php/app/shop/ShopCart/index",
                new String[]{"sess_id"},
                new String[]{getSessId()}, null, null, true, true);


    }

    @Override
    public void initView() {
        tvCurrentPrice = (TextView) findViewById(R.id.tv_current_price);
        tvIcAll = (TextView) findViewById(R.id.tv_ic_all);
        tvSubmit = (TextView) findViewById(R.id.tv_submit);
    }


    @Override
    public int inflater() {
        return R.layout.lay_shopping_cart;
    }

    @Override
    public void onConnComplete(final String result, int which) throws IOException {


        // Request 1 is the order confirmation and 2 is the delete; every other id, including the
        // cart load, falls to default.
        switch (which) {
            default:
                // Flags are cleared first so the rebuilt lists start at index 0 and line up with
                // the new shop list.
                groupSelect.clear();
                childrenSelect.clear();
                List<Map<String, Object>> shopList = JsonFormat.formatArray(result, new String[]{"shop_id", "shop_name", "shop_logo", "goods_list", "goods_amount"});

                Map<Integer, List> childAddDatum = new HashMap<>();
                for (int i = 0; i < shopList.size(); i++) {
                    // Each shop's goods list is parsed twice: once as child data for the adapter,
                    // and once only to count how many false flags the shop needs.
                    childAddDatum.put(i, JsonFormat.formatArray(shopList.get(i).get("goods_list"), new String[]{"userid", "goods_id", "num", "title", "subtitle", "original_price",
                            "now_price", "home_img"}));
                    groupSelect.add(false);
                    List<Map<String, Object>> temp = JsonFormat.formatArray(shopList.get(i).get("goods_list"), new String[]{"userid", "goods_id", "num", "title", "subtitle", "original_price",
                            "now_price", "home_img"});
                    List<Boolean> childSelect = new ArrayList<>();
                    for (Map<String, Object> aTemp : temp) {
                        childSelect.add(false);
                    }
                    childrenSelect.put(i, childSelect);
                }
                // The parsed shops and goods are sent together with the adapter and list view in a
                // BaseExpandAdapterBean under WHAT_CHANGE_EXPAND_ADAPTER, rather than being
                // written into mGroup and mChildren here.
                sendMessage(null, null, new BaseExpandAdapterBean(adapter,
                        mGroup, mChildren, shopList, childAddDatum,
                        true, lv, true), MessageHandler.WHAT_CHANGE_EXPAND_ADAPTER);

                // Posted to a view so the reset runs on the UI thread. Nothing is ticked after a
                // reload, so submit is disabled, the select-all icon is hollow and the total is
                // recalculated.
                tvIcAll.post(new Runnable() {
                    @Override
                    public void run() {
                        setSubmitEnable(false);
                        setCheck(false);
                        updatePrice();
                    }
                });
                break;
            case 1:

                // The raw server answer is passed on as s_result with b_isShopCart true, and the
                // new fragment replaces this one.
                replaceFragment(new ConfirmOrderFrag().setArgument(
                        new String[]{"s_result", "b_isShopCart"},
                        new Object[]{result, true}), true);


                break;
            case 2:

                // After a delete the whole cart is requested again, which resets every tick
                // through the default branch.
                openUrl("https://api.shop.example/index.php/app/shop/ShopCart/index",
                        new String[]{"sess_id"},
                        new String[]{getSessId()}, null, null, true, true);
                break;
        }
    }

    @Override
    public boolean isShowWindow(int which) {
        // Only the order confirmation request asks for the window to be shown; other ids follow
        // the base class.
        if (which == 1) {
            return true;
        }
        return super.isShowWindow(which);
    }

    @Override
    public void onConnError(String result, int which) {

        switch (which) {
            // A failed cart load empties the list and, with no goods left, brings the total to
            // zero; failures of other requests are ignored here.
            case 0:

                tvIcAll.post(new Runnable() {
                    @Override
                    public void run() {
                        mGroup.clear();
                        mChildren.clear();
                        adapter.notifyDataSetChanged();
                        setSubmitEnable(false);
                        updatePrice();
                    }
                });
                break;
        }
    }

    @Override
    public void onBackground(int which) {

    }

    private void setSubmitEnable(boolean enable) {
        tvSubmit.setEnabled(enable);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                //提交
                JSONArray array = new JSONArray();
                // Builds one JSON object per shop from the ticked goods only, and a shop with no
                // ticked goods is left out of the array. Example: two ticked goods, num 2 at
                // now_price 12.5 and num 1 at 3.0, give goods_amount 28.0 and a goods_list holding
                // those two maps.
                for (int i = 0; i < groupSelect.size(); i++) {
                    List<Map<String, Object>> list = mChildren.get(i);
                    JSONObject obj = new JSONObject();
                    Map<String, Object> group = (Map<String, Object>) mGroup.get(i);
                    try {
                        obj.put("shop_id", group.get("shop_id"));
                        obj.put("shop_name", group.get("shop_name"));
                        obj.put("shop_logo", group.get("shop_logo"));
                        //商店
                        List<Map<String, Object>> goodList = new ArrayList<>();
                        double amount = 0;
                        for (int j = 0; j < list.size(); j++) {
                            if (childrenSelect.get(i).get(j)) {
                                Map<String, Object> map = list.get(j);
                                amount += (Integer.valueOf(map.get("num").toString()) * Double.valueOf(map.get("now_price").toString()));
                                goodList.add(map);
                            }
                        }
                        obj.put("goods_amount", amount);
                        obj.put("goods_list", JsonFormat.decodeJsonArray(goodList));
                        if (goodList.size() > 0) {
                            array.put(obj);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }


                // Sent as request 1, so the answer goes to the ConfirmOrderFrag branch of
                // onConnComplete.
                openUrl("https://api.shop.example/index.php/app/shop/ordercenter/confirmOrders",
                        new String[]{"sess_id", "shop_list"},
                        new String[]{getSessId(), array.toString()}, null, null, 1,
                        true, true);
                break;
            case R.id.tv_ic_all:
                // The tag on tvIcAll holds the select-all state set by setCheck. When it is null,
                // a tap ticks every shop and item and enables submit; otherwise a tap clears every
                // tick and disables submit.
                if (v.getTag() == null) {
                    setSubmitEnable(true);
                    setCheck(true);
                    for (int i = 0; i < groupSelect.size(); i++) {
                        groupSelect.set(i, true);
                        List<Boolean> childSelect = childrenSelect.get(i);
                        for (int j = 0; j < childSelect.size(); j++) {
                            childSelect.set(j, true);
                        }
                    }
                } else {
                    setSubmitEnable(false);
                    setCheck(false);
                    for (int i = 0; i < groupSelect.size(); i++) {
                        groupSelect.set(i, false);
                        List<Boolean> childSelect = childrenSelect.get(i);
                        for (int j = 0; j < childSelect.size(); j++) {
                            childSelect.set(j, false);
                        }
                    }
                }
                // The total is recalculated from the new flags, and the redraw makes every row
                // show them.
                updatePrice();
                adapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Keeps the tag and the icon of the select-all view in step; onClick reads only the tag to
     * decide what a tap does.
     */
    private void setCheck(boolean isCheck) {
        if (isCheck) {
            tvIcAll.setTag(1);
            tvIcAll.setTextColor(getResources().getColor(R.color.c_18b4ed));
            tvIcAll.setText(R.string.text_ic_big_tick);
        } else {
            tvIcAll.setTag(null);
            tvIcAll.setTextColor(getResources().getColor(R.color.c_c9c9c9));
            tvIcAll.setText(R.string.text_ic_hollow_circle);
        }
    }

    /**
     * Sums num times now_price over the ticked goods of every shop. Example: a ticked item with
     * num 3 at 4.5 and an unticked one at 10.0 give 13.5, which Utils.formatDoubleMoney formats
     * for display. Both fields are parsed from their text on each call, because the plus and minus
     * buttons rewrite num.
     */
    private void updatePrice() {
        double allPrice = 0;
        for (int i = 0; i < mChildren.size(); i++) {
            List<Map<String, Object>> list = mChildren.get(i);
            for (int j = 0; j < list.size(); j++) {
                if (childrenSelect.get(i).get(j)) {
                    Map<String, Object> map = list.get(j);
                    double newPrice = Double.valueOf(map.get("now_price").toString());
                    int num = Integer.valueOf(map.get("num").toString());
                    allPrice += num * newPrice;
                }
            }
        }
        tvCurrentPrice.setText(Utils.formatDoubleMoney(allPrice));
    }

    @Override
    public void onLeftClickListener() {
        if (isCus) {
            finish();
        } else {
            popBackStack();
        }
    }


    /**
     * Binds shop rows and goods rows, and wires their tick, plus and minus controls to the
     * fragment's flag lists and price.
     */
    private class ShoppingCartAdapter extends CommonExpandAdapter {


        public ShoppingCartAdapter(Context context, List groupDatum, Map childDatum, int groupResId, int childResId) {
            super(context, groupDatum, childDatum, groupResId, childResId);
        }

        @Override
        public void convertGroup(Object item, ViewHolder holder, final int groupPosition, boolean isExpanded) {
            final Map<String, Object> map = (Map<String, Object>) item;
            holder.setText(R.id.tv_shop_name, map.get("shop_name"));
            holder.setText(R.id.tv_shop_name, map.get("shop_name"));
            holder.setText(R.id.tv_shop_name, map.get("shop_name"));
            holder.setImageViewByAddress(R.id.iv_shop_img, map.get("shop_logo"), ImageLoad.LoadType.URL, Cons.THUMBNAIL.T_300);

            compatibleScale(new View[]{holder.getView(R.id.iv_shop_img)}, new int[]{50});

            // The lin_temp view is hidden on the first shop row and shown on every later one.
            if (groupPosition == 0) {
                holder.setVisible(R.id.lin_temp, View.GONE);
            } else {
                holder.setVisible(R.id.lin_temp, View.VISIBLE);
            }

            final TextView tvIcChoose = (TextView) holder.getView(R.id.tv_ic_choose);
            // Icon text and colour show the shop's flag: a tick in the blue colour when set, a
            // hollow circle in grey otherwise.
            if (groupSelect.get(groupPosition) != null && groupSelect.get(groupPosition)) {
                tvIcChoose.setText(getString(R.string.text_ic_big_tick));
                tvIcChoose.setTextColor(getResources().getColor(R.color.c_18b4ed));
            } else {
                tvIcChoose.setText(getString(R.string.text_ic_hollow_circle));
                tvIcChoose.setTextColor(getResources().getColor(R.color.c_c9c9c9));
            }

            // The expand icon is chosen from the list's own expanded state, since the default
            // indicator was removed.
            if (isExpanded) {
                holder.setText(R.id.tv_ic_expand, getString(R.string.text_ic_above_arrow1));
            } else {
                holder.setText(R.id.tv_ic_expand, getString(R.string.text_ic_arrow_down));
            }

            //更新选中

            tvIcChoose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //更换本组的全部选中
                    groupSelect.set(groupPosition, !groupSelect.get(groupPosition));

                    // Flipping a shop copies its new flag to all of its goods, so ticking a shop
                    // ticks every item in it and unticking clears them.
                    for (int i = 0; i < childrenSelect.get(groupPosition).size(); i++) {
                        childrenSelect.get(groupPosition).set(i, groupSelect.get(groupPosition));
                    }

                    //是否显示提交按钮
                    for (int i = 0; i < groupSelect.size(); i++) {
                        // Submit is enabled as soon as any shop holds a ticked item; the else
                        // branch disables it only once the loop reaches the last shop without
                        // finding one.
                        if (childrenSelect.get(i).contains(true)) {
                            setSubmitEnable(true);
                            break;
                        } else {
                            if (i == groupSelect.size() - 1) {
                                setSubmitEnable(false);
                            }
                        }
                    }


                    // Select-all shows ticked only when no shop flag is false.
                    if (groupSelect.contains(false)) {
                        setCheck(false);
                    } else {
                        setCheck(true);
                    }

                    updatePrice();

                    notifyDataSetChanged();
                }
            });

        }

        @Override
        public void convertChild(Object item, ViewHolder holder, final int groupPosition, final int childPosition, boolean isLastChild) {
            final Map<String, Object> map = (Map<String, Object>) item;

            final TextView tvIcChoose = (TextView) holder.getView(R.id.tv_ic_choose);
            compatTextSize(44.0f, new View[]{holder.getView(R.id.tv_count_x)});
            final TextView tvCount = (TextView) holder.getView(R.id.tv_count);
            final TextView tvCountX = (TextView) holder.getView(R.id.tv_count_x);
            holder.setText(R.id.tv_goods_name, map.get("title"));
            holder.setText(R.id.tv_count_x, "x" + map.get("num"));
            holder.setText(R.id.tv_count, map.get("num"));
            // now_price is parsed to a double, so the shown price is that double's text, for
            // example 12.5 rather than 12.50.
            double nowPrice = Double.valueOf(map.get("now_price").toString());
            holder.setText(R.id.tv_new_price, "¥" + nowPrice);
            // The old price is shown struck through only when the goods map has an original_price.
            if (map.get("original_price") != null) {
                holder.setText(R.id.tv_old_price, "¥" + map.get("original_price"));
                ((TextView) (holder.getView(R.id.tv_old_price))).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }

            holder.setImageViewByAddress(R.id.iv_goods_img, map.get("home_img"), ImageLoad.LoadType.URL, Cons.THUMBNAIL.T_300);

            compatibleScale(new View[]{holder.getView(R.id.iv_goods_img)}, new int[]{200});

            if (isLastChild) {
                holder.setVisible(R.id.v_temp, View.GONE);
            } else {
                holder.setVisible(R.id.v_temp, View.VISIBLE);
            }

            if (childrenSelect.get(groupPosition).get(childPosition)) {
                tvIcChoose.setText(R.string.text_ic_big_tick);
                tvIcChoose.setTextColor(getResources().getColor(R.color.c_18b4ed));
            } else {
                tvIcChoose.setText(R.string.text_ic_hollow_circle);
                tvIcChoose.setTextColor(getResources().getColor(R.color.c_c9c9c9));
            }


            tvIcChoose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles one item, then sets the shop flag true only when none of its items
                    // is unticked, so unticking one item also unticks its shop.
                    childrenSelect.get(groupPosition).set(childPosition, !childrenSelect.get(groupPosition).get(childPosition));
                    if (childrenSelect.get(groupPosition).contains(false)) {
                        groupSelect.set(groupPosition, false);
                    } else {
                        groupSelect.set(groupPosition, true);
                    }

                    // Same any-ticked scan as the shop handler, walked over childrenSelect, which
                    // decides whether submit is enabled.
                    for (int i = 0; i < childrenSelect.size(); i++) {
                        List<Boolean> booleanList = childrenSelect.get(i);
                        if (booleanList.contains(true)) {
                            setSubmitEnable(true);
                            break;
                        } else {
                            if (i == childrenSelect.size() - 1) {
                                setSubmitEnable(false);
                            }
                        }
                    }
                    //是否选择全部
                    if (groupSelect.contains(false)) {
                        setCheck(false);
                    } else {
                        setCheck(true);
                    }

                    updatePrice();

                    adapter.notifyDataSetChanged();
                }
            });

            holder.getView(R.id.tv_ic_plus).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // num is incremented in the row's map itself. The count views are updated
                    // directly instead of redrawing the list, and the total follows from
                    // updatePrice.
                    int count = Integer.valueOf(map.get("num").toString());
                    count += 1;
                    map.put("num", count);
                    mChildren.get(groupPosition).set(childPosition, map);
                    tvCount.setText("" + count);
                    tvCountX.setText("x" + count);
                    updatePrice();
                }
            });

            holder.getView(R.id.tv_ic_minus).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int count = Integer.valueOf(map.get("num").toString());
                    // The quantity never drops below 1; at 1 a tap asks to delete the item
                    // instead, with its goods_id as the dialog tag.
                    if (count > 1) {
                        count -= 1;
                        map.put("num", count);
                        mChildren.get(groupPosition).set(childPosition, map);
                        tvCount.setText("" + count);
                        tvCountX.setText("x" + count);
                        updatePrice();
                    } else {
                        // The button labels are set the other way round from their ids, so the
                        // button showing the platform's OK text is the tv_cancel one, which is the
                        // button onIOSClick acts on.
                        new IOSAlertDialog(getActivity()).builder().setCancelable(true).setTitle(getString(R.string.text_confirm_del_goods))
                                .setOnIOSAlertClickListener(ShoppingCartFrag.this).setTag(map.get("goods_id"))
                                .setOkText(getString(android.R.string.cancel))
                                .setCancelText(getString(android.R.string.ok)).show();
                    }

                }
            });

        }
    }

    @Override
    public void onIOSClick(View v, Object tag) {

        // Deletes only on the tv_cancel button. The tag is either a single goods_id or a
        // comma-separated list from a long press, and the request goes out as id 2, whose result
        // reloads the cart.
        if (v.getId() == R.id.tv_cancel) {
            //del goods
            openUrl("https://api.shop.example/index.php/app/shop/ShopCart/delete",
                    new String[]{"sess_id", "goods_id"},
                    new String[]{getSessId(), tag.toString()}, null, null, 2, true, true);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        // The position is the list view's flat position, so the item is either a goods map or a
        // shop map; only goods maps carry goods_id.
        Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
        String title = "";
        StringBuffer goodsIds = new StringBuffer();
        if (map.containsKey("goods_id")) {
            //是单个商品
            title = getString(R.string.text_confirm_del_goods);
            goodsIds.append(map.get("goods_id"));
        } else {
            //是店铺商品
            title = getString(R.string.text_confirm_del_shop_goods);
            // For a shop, all of its goods ids are joined with commas and the trailing comma is
            // removed, for example 11,12,13.
            List<Map<String, Object>> list = JsonFormat.formatArray(map.get("goods_list"), new String[]{"goods_id"});
            for (int i = 0; i < list.size(); i++) {
                goodsIds.append(list.get(i).get("goods_id"));
                goodsIds.append(",");
            }
            goodsIds.deleteCharAt(goodsIds.length() - 1);
        }


        new IOSAlertDialog(getActivity()).builder().setCancelable(true).setTitle(title)
                .setOnIOSAlertClickListener(ShoppingCartFrag.this).setTag(goodsIds)
                .setOkText(getString(android.R.string.cancel))
                .setCancelText(getString(android.R.string.ok)).show();
        // Returning true marks the long press as consumed.
        return true;
    }
}
