/*
 * Lists the user's addresses and either returns one to a caller or opens it for viewing, depending
 * on the "b_isChoose" argument. initEvent sets up the adapter over mDatum, the add button and a
 * one-item swipe menu, then requests the list. onConnComplete feeds parsed rows to the adapter
 * through the message handler. Deleting, adding or coming back from the detail screen all lead to
 * the same list request. Results from child screens arrive in onActivityResult and decide whether
 * to reload.
 */
package com.calvora.ztx.personal_center;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.calvora.ztx.common.BaseFragment;
import com.calvora.ztx.common.CommonAdapter;
import com.calvora.ztx.common.ViewHolder;
import com.calvora.ztx.entity.BaseAdapterBean;
import com.calvora.ztx.entity.ScreenInfo;
import com.calvora.ztx.swipelistview.SwipeMenu;
import com.calvora.ztx.swipelistview.SwipeMenuCreator;
import com.calvora.ztx.swipelistview.SwipeMenuItem;
import com.calvora.ztx.swipelistview.SwipeMenuListView;
import com.calvora.ztx.util.JsonFormat;
import com.calvora.ztx.util.MessageHandler;
import com.ztx.mfqq.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的地址界面
 */
public class MyAddressFrag extends BaseFragment implements AdapterView.OnItemClickListener, SwipeMenuListView.OnMenuItemClickListener {
    /**
     * Result code for a picked address; the row travels as a JSON string in the "data" extra.
     */
    public final static int REQUEST_CODE_ADDRESS = 2651256;
    private SwipeMenuListView lv;
    private MyAddressAdapter adapter;
    /**
     * Row list shared with the adapter; each entry is a map holding id, phone, consigneename and
     * address, and onMenuItemClick indexes it by position.
     */
    private List mDatum;
    /**
     * True when opened to pick an address for a caller, false when opened to browse addresses.
     */
    private boolean isChoose;


    @Override
    public int inflater() {
        return R.layout.lay_my_address;
    }

    @Override
    public void onBackground(int which) {

    }

    @Override
    public void initView() {
        lv = (SwipeMenuListView) this.findViewById(R.id.lv);
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {

        mDatum = new ArrayList<>();

        lv.setOnItemClickListener(this);

        adapter = new MyAddressAdapter(getActivity(), mDatum, R.layout.lay_my_address_item);
        lv.setAdapter(adapter);

        this.setOnClick(new int[]{
                R.id.btn_add_address
        });
        this.compatibleScaleHeight(new int[]{
                R.id.btn_add_address
        }, 175);

        this.compatTextSize(new int[]{R.id.btn_add_address});

        setTopBarListener();

        // The list request goes out before isChoose is read; onItemClick is the only reader of
        // isChoose.
        this.openUrl("https://api.estate.example/index.php/app/main/addrecenter/index", new String[]{"sess_id"}, new String[]{this.getSessId()}, null, null, true, true);


        isChoose = (Boolean) getArgument(new String[]{"b_isChoose"}).get("b_isChoose");

        //设置删除按钮
        lv.setMenuCreator(new SwipeMenuCreator() {
            // Each row gets one menu item, so index 0 is the only menu index this creator defines,
            // and it means delete.
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getActivity());
                // set item background
                deleteItem.setBackground(R.color.c_ef4437);
                // set item width
                deleteItem.setWidth(ScreenInfo.dip2Px(85));
                // set item title and its font color
                deleteItem.setTitle(R.string.text_delete);
                deleteItem.setTitleColor(MyAddressFrag.this.getResources().getColor(android.R.color.white));
                // set item title font size
                deleteItem.setTitleSize(20);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        });

        lv.setOnMenuItemClickListener(this);
    }


    @Override
    public void onLeftClickListener() {
        popBackStack();
    }

    @Override
    public void onConnComplete(String result, int which) throws IOException {

        // The delete call in onMenuItemClick passes 1 as its which value, so a response tagged 1
        // means a deletion finished and the list is fetched again instead of being parsed.
        if (which == 1) {
            //删除完之后的操作
            this.openUrl("https://api.estate.example/index.php/app/main/addrecenter/index", new String[]{"sess_id"}, new String[]{this.getSessId()}, null, null, true, true);
        } else {

            // Rows from "addrelist", keeping the four keys the adapter and item click read, go to
            // the message handler as a BaseAdapterBean rather than being written into mDatum here.
            sendMessage(null, null,
                    new BaseAdapterBean(
                            adapter,
                            mDatum,
                            JsonFormat.formatArray(JsonFormat.formatJson(result, new String[]{"addrelist"}).get("addrelist"), new String[]{"id", "phone", "consigneename", "address"}),
                            true
                    ),
                    MessageHandler.WHAT_CHANGE_ADAPTER
            );
        }
    }

    @Override
    public void onConnError(String result, int which) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
        if (null != map && map.size() > 0) {
            if (isChoose) {//选择模式
                Intent data = new Intent();

                // Copies each key of the row into a JSONObject; a key whose put throws is logged
                // and left out, so the caller may receive fewer fields than the row had.
                JSONObject obj = new JSONObject();
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    try {
                        obj.put(entry.getKey(), entry.getValue());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                data.putExtra("data", obj.toString());
                setResult(MyAddressFrag.REQUEST_CODE_ADDRESS, Activity.RESULT_OK, data);
            } else {//查看模式
                // Browse mode passes the row id as "s_id"; the list reloads when the detail screen
                // reports back.
                startFragmentForResult(new MyAddressDetailFrag().setArgument(new String[]{"s_id"}, new Object[]{map.get("id")}), MyAddressDetailFrag.REQUEST_CODE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_address:
                startFragmentForResult(new AddAddressFrag(), AddAddressFrag.REQUEST_CODE);
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Because && binds tighter than ||, an add-screen result reloads whatever its result code,
        // while a detail-screen result reloads only on RESULT_OK.
        if (requestCode == AddAddressFrag.REQUEST_CODE || requestCode == MyAddressDetailFrag.REQUEST_CODE && resultCode == Activity.RESULT_OK) {

            this.openUrl("https://api.estate.example/index.php/app/main/addrecenter/index", new String[]{"sess_id"}, new String[]{this.getSessId()}, null, null, true, true);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        Map<String, Object> map = (Map<String, Object>) mDatum.get(position);

        switch (index) {
            case 0://删除

                // Sends only the session and row id, tagged 1; the refresh happens in
                // onConnComplete once the response arrives.
                this.openUrl("https://api.estate.example/index.php/app/main/addrecenter/delAddre", new String[]{"sess_id", "id"}, new String[]{this.getSessId(), map.get("id").toString()}, null, null, 1, true, true);
                break;
        }
        return false;
    }


    /**
     * Binds phone, consignee name and address per row; toString is called on each, so all three
     * keys must be present in every map.
     */
    private class MyAddressAdapter extends CommonAdapter {
        public MyAddressAdapter(Context context, List mDatum, int resItemID) {
            super(context, mDatum, resItemID);
        }

        @Override
        public void convert(Object item, ViewHolder holder, int position) {

            Map<String, Object> map = (Map<String, Object>) item;

            holder.setText(R.id.tv_phone_num, map.get("phone").toString());
            holder.setText(R.id.tv_user_name, map.get("consigneename").toString());
            holder.setText(R.id.tv_address, map.get("address").toString());
        }
    }
}
