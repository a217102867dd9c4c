/*
 * A popup showing one item's image, name, description and old and new prices, with an add button
 * and a cancel button. initView looks up the views that setArgument fills, and initEvent registers
 * the two buttons for clicks. Pressing add hands the value stored by setAttribute to the listener.
 * Any registered click then dismisses the popup.
 */
package com.calvora.ztx.view;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvora.ztx.common.BasePopupWindow;
import com.calvora.ztx.common.ImageLoad;
import com.calvora.ztx.util.Utils;
import com.ztx.mfqq.R;

public class GoodsDetailsPopupWindow extends BasePopupWindow {
    private ImageView iv;
    private TextView tvDescribe;
    private TextView tvGoodsName;
    private TextView tvNewPrice;
    private TextView tvOldPrice;
    private Object mAttribute; //添加的菜品属性值;
    private onAddMenuListener mListener;

    public GoodsDetailsPopupWindow(Context context, Window window, int width, int height) {
        super(context, window, R.layout.lay_popup_goods_details, width, height, true);
    }

    @Override
    public void initView() {
        iv = (ImageView) findViewById(R.id.iv_goods_img);
        tvOldPrice = (TextView) findViewById(R.id.tv_old_price);
        tvNewPrice = (TextView) findViewById(R.id.tv_new_price);
        tvGoodsName = (TextView) findViewById(R.id.tv_goods_name);
        tvDescribe = (TextView) findViewById(R.id.tv_describe);
    }

    @Override
    public void initEvent() {
        setOnClick(R.id.tv_add_menu, R.id.tv_ic_cancel);
    }

    public void setArgument(String oldPrice, String newPrice, String goodsName, String describe,
                            String address) {
        tvOldPrice.setText(oldPrice);
        // Appends the unit 元 to the new price only; the old price is shown exactly as given.
        tvNewPrice.setText(newPrice + "元");
        tvGoodsName.setText(goodsName);
        tvDescribe.setText(describe);
        // Loaded from a network address at full size, since no thumbnail is passed; an empty
        // address leaves the image unchanged.
        Utils.loadImage(address, iv, ImageLoad.LoadType.URL, null);

        setAlpha(0.8);
    }

    @Override
    public void onClick(View v) {
        // Only add notifies the listener, and only if one is set; a missing listener is skipped
        // without error.
        switch (v.getId()) {
            case R.id.tv_add_menu:
                if (mListener != null) {
                    mListener.onAddMenu(mAttribute);
                }
                break;
            default:
                break;
        }
        // Runs after the switch for every clicked view, so both add and cancel close the popup.
        dismiss();
    }

    public void setOnAddMenuListener(onAddMenuListener l) {
        mListener = l;
    }

    public void setAttribute(Object attribute) {
        mAttribute = attribute;
    }

    /**
     * 设置该按钮是否显示
     *
     * @param b true visible false invisible;
     */
    public void setAddMenuVisible(boolean b) {
        // INVISIBLE rather than GONE, so the hidden button still keeps its space in the layout.
        findViewById(R.id.tv_add_menu).setVisibility(b ? View.VISIBLE : View.INVISIBLE);
    }

    public interface onAddMenuListener {
        public void onAddMenu(Object attribute);
    }
}
