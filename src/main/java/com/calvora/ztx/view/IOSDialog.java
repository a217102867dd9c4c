/*
 * Builds a bottom-anchored action-sheet dialog. builder() inflates the layout, finds the title,
 * cancel and content views and sets up the Dialog window, so it must run before any setter that
 * touches tvTitle or tvCancel and before show(). addListItem only records text, colour and
 * callback in listItem, and show() turns those records into TextViews each time it runs, then
 * displays the dialog. Tapping an item calls its listener with the item index, its text and the
 * tag from setTag, then dismisses the dialog, while the cancel label only dismisses it. showTitle,
 * set by setTitleText, chooses the background drawable used for every item row.
 */
package com.calvora.ztx.view;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calvora.ztx.entity.IOSItem;
import com.ztx.mfqq.R;

import java.util.ArrayList;

/**
 * @desc 类似IOSDialog样式的窗口
 */
public class IOSDialog implements View.OnClickListener{
    private final Context mContext;
    private final Display defaultDisplay;
    /**
     * Handed unchanged to every item listener so one callback can tell several dialogs apart; it
     * stays null until setTag is called.
     */
    private Object mTag;
    private Dialog dialog;
    
    private TextView tvTitle;
    private TextView tvCancel;
    private LinearLayout content;
    private ScrollView sl;

    /**
     * Created on the first addListItem call; while it is still null, showIOSItem treats the sheet
     * as having no items.
     */
    private ArrayList<IOSItem> listItem;
    
    /**
     * Only ever switched on, so once a title has been set every item uses the bottom-style
     * background.
     */
    private boolean showTitle;
    
    /**
     * Only caches the default display; no view or Dialog exists until builder() runs.
     */
    public IOSDialog(Context context) {
        this.mContext = context;
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        defaultDisplay = windowManager.getDefaultDisplay();
    }
    
    public IOSDialog builder() {
    	View view = LayoutInflater.from(mContext).inflate(R.layout.lay_ios_dialog, null);
    	// 设置宽度充满屏幕  
        view.setMinimumWidth(defaultDisplay.getWidth());
        
        content = (LinearLayout) view.findViewById(R.id.lin_content);
        sl = (ScrollView) view.findViewById(R.id.sl);
        
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        
        // Routes the cancel label to this object's onClick, which dismisses without calling any
        // item listener.
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        
        dialog = new Dialog(mContext, R.style.IOSDialogStyle);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        // The back key can close the sheet, but a touch outside it cannot.
        dialog.setCanceledOnTouchOutside(false);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        // Zero offsets with LEFT|BOTTOM gravity pin the window to the bottom-left corner, and the
        // minimum width set above makes it span the bottom edge.
        setGravity(Gravity.LEFT | Gravity.BOTTOM);
        dialogWindow.setAttributes(lp);

        return this;
    }
    
    /**
     * Valid only after builder() has created the dialog.
     */
    private Window getWindow() {
    	return dialog.getWindow();
    }
    
    private IOSDialog setGravity(int gravity) {
    	getWindow().setGravity(gravity);
    	return this;
    }
    
    /**
	 * @param title 标题
	 */
    public IOSDialog setTitleText(String title) {
    	showTitle = true;
        tvTitle.setText(title);
        tvTitle.setVisibility(View.VISIBLE);
        return this;
    }
    
    /**
	 * @param text 取消按钮描述文字
	 */
    public IOSDialog setCancelText(String text) {
    	tvCancel.setText(text);
    	return this;
    }
    
    /**
	 * @param tag 传入一个可以标识View的值<br>
	 * 用于在点击事件中判断<br>
	 */
    public IOSDialog setTag(Object tag) {
    	this.mTag = tag;
    	return this;
    }
    
    public IOSDialog addListItem(String text,int color,IOSOnClickListener listener) {
    	if (listItem == null) {
    		listItem = new ArrayList<IOSItem>();
    	}
    	listItem.add(new IOSItem(text, color, listener));
    	return this;
    }
    
    /**
     * Each call clears the content layout and builds views for every collected item again.
     */
    public void show() {
    	// Rebuilding the rows before showing picks up items added since the previous show.
    	showIOSItem();
        dialog.show();
    }
    
    /**
	 * 显示IOS 窗口列表样式
	 */
    private void showIOSItem() {
    	// Clearing first keeps repeated show() calls from appending the same rows again.
    	content.removeAllViews();
    	if (listItem != null &&listItem.size()>0) {
        	int itemSize = listItem.size();
        	
        	// With more than six items the ScrollView is capped at half the display height, e.g.
        	// 960 pixels on a 1920-pixel display; with six or fewer items its height is left as it
        	// was.
        	if (itemSize>6) {
        		ViewGroup.LayoutParams layoutParams = sl.getLayoutParams();
	        	layoutParams.height = (int) (defaultDisplay.getHeight()*0.5);
	        	sl.setLayoutParams(layoutParams);
			}
        	
        	for(int i=0;i<itemSize;i++) {
        		// Copied into finals so each click listener captures its own position and item.
        		final int index = i;
        		final IOSItem iosItem = listItem.get(i);
        		
        		TextView tv = new TextView(mContext);
        		
        		 DisplayMetrics dm = mContext.getResources().getDisplayMetrics();  
                 float density = dm.density; // 屏幕密度
                 
                 // Converts 46 dp to pixels rounded to the nearest whole pixel: at density 3.0
                 // this is 46*3+0.5 = 138.5, truncated to 138.
                 int h = (int) (46 * density + 0.5f);  
        		
        		if (showTitle) {
        			tv.setBackgroundResource(R.drawable.bg_bottom_selector);
				}else {
					tv.setBackgroundResource(R.drawable.bg_middle_selector);
				}
        		
        		tv.setGravity(Gravity.CENTER);
        		// The one-argument setTextSize reads 16 as scaled pixels.
        		tv.setTextSize(16);
        		// 设置高度
        		tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
        		//设置默认的文字颜色
        		tv.setTextColor(iosItem.color == 0 ? mContext.getResources().getColor(R.color.c_18b4ed) : iosItem.color);
        		
        		//点击事件
        		tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The item listener runs before the dialog is dismissed; a null listener
						// passed to addListItem would throw here when the row is tapped.
						iosItem.listener.onClick(index,iosItem.text,mTag);
						dialog.dismiss();
					}
				});
        		
        		tv.setText(iosItem.text);
        		content.addView(tv);
        	}
		}
    }

    @Override
    public void onClick(View v) {
    	dialog.dismiss();
    }

    public interface IOSOnClickListener{
    	/**
    	 * 选择回调
    	 * @param position item当前位置
    	 * @param item IOSItem内容
    	 * @param tag 当前ios dialog 的标识
    	 */
        void onClick(int position,String item,Object tag);
    }

}
