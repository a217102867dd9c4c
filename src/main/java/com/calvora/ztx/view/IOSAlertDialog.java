/*
 * A confirm dialog with a title, a message and OK and cancel buttons, built from a layout into a
 * Dialog. builder() must be called first, because it inflates the layout and creates the dialog
 * that every setter and show() use. Setters return this for chaining. Both buttons go to one
 * listener, which receives the clicked view and the caller's tag. The dialog closes on a button
 * click only while mCancelable is true.
 */
package com.calvora.ztx.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvora.ztx.entity.ScreenInfo;
import com.ztx.mfqq.R;

/**
 * ios样式的alertDialog
 *
 */
public class IOSAlertDialog implements View.OnClickListener {
    private final Context mContext;
    private Dialog dialog;
    private ViewGroup mView;
    private TextView tvTitle;
    private TextView tvMessage;
    private TextView tvOk, tvCancel;
    private View vDivide;

    /**
     * Governs dismissal on button clicks only; it is separate from Dialog.setCancelable, which
     * builder sets to true.
     */
    private boolean mCancelable = true;

    private Object mTag;
    private OnIOSAlertClickListener mListener;

    public IOSAlertDialog(Context context) {
        mContext = context;
    }

    /**
     * 必须调用此方法来创建；
     *
     * @return
     */
    public IOSAlertDialog builder() {
        //获取Dialog布局
        mView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.lay_ios_alert_dialog, null);
        //获取控件
        tvTitle = (TextView) mView.findViewById(R.id.tv_title);
        tvMessage = (TextView) mView.findViewById(R.id.tv_message);
        tvOk = (TextView) mView.findViewById(R.id.tv_ok);
        vDivide = mView.findViewById(R.id.v_divide);
        tvOk.setOnClickListener(this);

        tvCancel = (TextView) mView.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(this);

        //定义Dialog布局
        dialog = new Dialog(mContext, R.style.IOSAlertDialogStyle);
        dialog.setContentView(mView); //设置布局

        // The back key cancels the dialog, but touching outside it does not.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        return this;
    }

    public IOSAlertDialog setTag(Object tag) {
        mTag = tag;
        return this;
    }

    public IOSAlertDialog setTitle(String title) {
        tvTitle.setText(title);
        return this;
    }

    public IOSAlertDialog setMessage(String message) {
        tvMessage.setText(message);
        return this;
    }

    public void show() {
        // With no message, the message view is removed from layout and the title is padded 18 dp
        // above and below instead.
        if (TextUtils.isEmpty(tvMessage.getText())) {
            tvMessage.setVisibility(View.GONE);
            tvTitle.setPadding(0, ScreenInfo.dip2Px(18), 0, ScreenInfo.dip2Px(18));
        }
        dialog.show();
    }

    public IOSAlertDialog setCancelable(boolean cancelable) {
        mCancelable = cancelable;
        return this;
    }

    /**
     * 设置取消按钮的文字
     *
     * @param text
     * @return
     */
    public IOSAlertDialog setCancelText(String text) {
        // Null or empty text keeps the layout's default label.
        if (!TextUtils.isEmpty(text)) {
            tvCancel.setText(text);
        }
        return this;
    }

    /**
     * 设置确定按钮的文字
     *
     * @param text
     * @return
     */
    public IOSAlertDialog setOkText(String text) {
        if (!TextUtils.isEmpty(text)) {
            tvOk.setText(text);
        }
        return this;
    }

    /**
     * 只显示确定按钮
     *
     * @return
     */
    public IOSAlertDialog setSingleOkText() {
        // Hides cancel and its divider, leaving one button, and gives both OK and the title 13 dp
        // padding above and below.
        vDivide.setVisibility(View.GONE);
        tvCancel.setVisibility(View.GONE);
        int px = ScreenInfo.dip2Px(13);
        tvOk.setPadding(0, px, 0, px);
        tvTitle.setPadding(0, px, 0, px);
        return this;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the listener runs; the listener tells the buttons apart
        // by v's id, R.id.tv_ok or R.id.tv_cancel.
        if (mCancelable) {
            dialog.dismiss();
        }
        if (mListener != null) {
            mListener.onIOSClick(v, mTag);
        }
    }

    public IOSAlertDialog setOnIOSAlertClickListener(OnIOSAlertClickListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * 设置一个自定义控件
     *
     * @return
     */
    public IOSAlertDialog setCustomView(int resId) {
        View v = LayoutInflater.from(mContext).inflate(resId, null);
        // Replaces whatever child sits at index 1 of the layout root; mView must already exist
        // from builder().
        mView.removeViewAt(1);
        mView.addView(v, 1);
        return this;
    }

    public IOSAlertDialog setCustomView(View view) {
        mView.removeViewAt(1);
        mView.addView(view, 1);
        return this;
    }

    public View getContentView() {
        return mView;
    }

    public interface OnIOSAlertClickListener {
        public void onIOSClick(View v, Object tag);
    }
}
