/*
 * Modal popup with a circular progress bar, a progress text and an optional message, sized from
 * the screen width. initEvent clears the window background and gives the inner container a
 * rounded, half-transparent black shape. setDefaultContentBackGround replaces that shape with an
 * opaque white one and darkens the progress text to match. contentView is only assigned in
 * initEvent, so both background setters depend on it having run.
 */
package com.calvora.ztx.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.calvora.ztx.common.BasePopupWindow;
import com.calvora.ztx.entity.ScreenInfo;
import com.calvora.ztx.util.Utils;
import com.ztx.mfqq.R;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class ProgressPopupWindow extends BasePopupWindow{

	private TextView tvProgress;
	private CircularProgressBar progress;
	private TextView tvMessage;
	private View contentView;
	
    public ProgressPopupWindow(Context context, Window target) {
    	// Both dimensions derive from the screen width, e.g. a 1080-pixel width gives a 702 by 324
    	// popup.
    	super(context, target, R.layout.lay_popup_progress, (int) (ScreenInfo.getWidth() * 0.65), (int) (ScreenInfo.getWidth() * 0.3), true);
	}
    
	@Override
	public void initView() {
		progress = (CircularProgressBar) findViewById(R.id.pro_bar);
		tvMessage= (TextView) findViewById(R.id.tv_message);
		tvProgress = (TextView) findViewById(R.id.tv_progress);
	}
    
	@Override
	public void initEvent() {
		setBackgroundDrawable(null);
		contentView = findViewById(R.id.lin_temp);
		
		int radius =  ScreenInfo.dip2Px(3);
		// RoundRectShape takes an x and a y radius for each of the four corners, hence eight equal
		// entries for a 3 dp radius on every corner.
		float[] outerR = new float[] { radius, radius, radius, radius, radius, radius, radius, radius };

		RoundRectShape rs = new RoundRectShape(outerR, null, null);
		ShapeDrawable bgDrawable = new ShapeDrawable(rs);
		bgDrawable.getPaint().setColor(Color.BLACK);
		// Alpha 127 out of 255 makes the black roughly half transparent.
		bgDrawable.setAlpha(127);
		contentView.setBackgroundDrawable(bgDrawable);
	}
	
	/**
	 * 设置窗口提示信息
	 * @param msg
	 */
	public void setMessage(String msg) {
		// An empty message keeps the previous text but still makes the message view visible.
		if (!Utils.isEmpty(msg)) {
			tvMessage.setText(msg);
		}
		tvMessage.setVisibility(View.VISIBLE);
	}
	
	public void setContentBackGround(Drawable draw) {
		contentView.setBackgroundDrawable(draw);
	}
	
	public void setDefaultContentBackGround() {
		int radius =  ScreenInfo.dip2Px(3);
		float[] outerR = new float[] { radius, radius, radius, radius, radius, radius, radius, radius };

		RoundRectShape rs = new RoundRectShape(outerR, null, null);
		ShapeDrawable bgDrawable = new ShapeDrawable(rs);
		// Unlike the shape set in initEvent, no alpha is applied, so this background stays opaque.
		bgDrawable.getPaint().setColor(Color.WHITE);
		contentView.setBackgroundDrawable(bgDrawable);
		
		tvProgress.setTextColor(contentView.getContext().getResources().getColor(R.color.c_343434));
	}
	
	public void setProgress(String text) {
		tvProgress.setText(text);
	}
	
}
