/*
 * Numeric keypad popup that writes one character at a time into a row of TextViews supplied by the
 * caller, such as PIN cells. Each key press fills the first empty cell in array order, and delete
 * clears the last non-empty cell, so the row behaves like a stack. When the final cell is filled
 * and every cell then holds one character, the submit listener fires. setTextView must be called
 * before any key press, since both paths read tvs directly.
 */
package com.calvora.ztx.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.calvora.ztx.common.BasePopupWindow;
import com.calvora.ztx.entity.ScreenInfo;
import com.ztx.mfqq.R;

public class KeyboardPopupWindow extends BasePopupWindow{

    private OnSubmitListener mListener;
	/**
	 * Target cells in entry order; set only through setTextView.
	 */
	private TextView[] tvs;
	
    public KeyboardPopupWindow(Context context, Window target) {
    	// The popup spans the full width and 35% of the screen height.
    	super(context, target, R.layout.lay_popup_keyboard, ViewGroup.LayoutParams.MATCH_PARENT, keyboardHeight(context), true);
	}
    
    /**
     * 初始化屏幕信息后计算键盘高度
     */
    private static int keyboardHeight(Context context) {
    	// Called for its side effect of initialising ScreenInfo before the static height is read;
    	// e.g. a height of 2000 pixels gives a 700-pixel keyboard.
    	ScreenInfo.getInstance(context);
    	return (int) (ScreenInfo.getHeight() * 0.35);
    }
    
	@Override
	public void initView() {
		
	}
    
	@Override
	public void initEvent() {
		// All twelve keys (ten digits, delete and point) are routed to onClick below.
		setOnClick(R.id.tv_one, R.id.tv_two, R.id.tv_three, R.id.tv_four, R.id.tv_five, R.id.tv_six,
				R.id.tv_seven, R.id.tv_eight, R.id.tv_nine, R.id.tv_zero, R.id.tv_ic_del,R.id.tv_point);
    	setAnimationStyle(R.style.IOSDialogAnimation);
	}
    
	@Override
    public void onClick(View v) {
    	switch(v.getId()) {
    		case R.id.tv_one:
    			setValue(String.valueOf(1));
    			break;
    		case R.id.tv_two:
    			setValue(String.valueOf(2));
    			break;
    		case R.id.tv_three:
    			setValue(String.valueOf(3));
    			break;
    		case R.id.tv_four:
    			setValue(String.valueOf(4));
    			break;
    		case R.id.tv_five:
    			setValue(String.valueOf(5));
    			break;
    		case R.id.tv_six:
    			setValue(String.valueOf(6));
    			break;
    		case R.id.tv_seven:
    			setValue(String.valueOf(7));
    			break;
    		case R.id.tv_eight:
    			setValue(String.valueOf(8));
    			break;
    		case R.id.tv_nine:
    			setValue(String.valueOf(9));
    			break;
    		case R.id.tv_zero:
    			setValue(String.valueOf(0));
    			break;
    		case R.id.tv_ic_del:
    			delValue();
    			break;
    		case R.id.tv_point:
    			setValue(".");
    			break;
    	}
    }
    
    /**
     * 设置是否可用
     * @param enable
     */
    public void setPointEnable(boolean enable) {
    	// Disabling the point key stops '.' from being entered, e.g. for integer-only input.
    	findViewById(R.id.tv_point).setEnabled(enable);
    }
    
    public KeyboardPopupWindow setTextView(TextView... tvs) {
    	this.tvs = tvs;
    	return this;
    }
    
    /**
     * 删除值
     */
    public KeyboardPopupWindow delValue() {
    	TextView target;
    	// Scans from the end so the most recently filled cell is cleared; when every cell is empty
    	// nothing changes.
    	for (int i = tvs.length-1; i >= 0; i--) {
			target = tvs[i];
			if (!TextUtils.isEmpty(target.getText())) {
				target.setText("");
				break;
			}
		}
    	
    	return this;
    }
    
    /**
     * 设置参数
     * @param value
     */
    private void setValue(String value) {
    	TextView target;
    	for(int i=0;i<tvs.length;i++) {
    		target = tvs[i];
    		if (TextUtils.isEmpty(target.getText())) {
    			target.setText(value);
    			// Submission is checked only when the final cell was the one just filled, so
    			// filling earlier cells never submits.
    			if (i == tvs.length-1 && mListener != null) {
    				StringBuffer sb = new StringBuffer();
    				for (TextView tv : tvs) {
    					sb.append(tv.getText());
    				}
    				
					// The joined length equals the cell count only if every cell holds exactly one
					// character; e.g. six cells with one digit each give length 6 and submit.
					if (!TextUtils.isEmpty(sb) && sb.length() == tvs.length) {
						mListener.onSubmit();
					}
				}
    			// Stops at the first empty cell so one press fills exactly one cell; when all
    			// cells are already full the press is ignored.
    			break;
			}
    	}
    }
    
    public interface OnSubmitListener {
    	void onSubmit();
    }
    
    public void setOnSubmitListener(OnSubmitListener listener) {
    	mListener = listener;
    }
    
}
