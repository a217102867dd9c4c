/*
 * Runs UI updates on the thread that owns its Looper, through one shared Handler instance. A
 * caller fills a MessageInfo with a view, text, tag, flag and listener, then calls the static
 * sendMessage with one of the WHAT_ codes. handleMessage switches on that code, casts the tag to
 * the type that case expects, and applies the change. It then reports back through the listener's
 * onMessageFinish, unless the indicator case returned early. getInstance must run before any
 * static helper, because every helper goes through the shared instance.
 */
package com.calvora.ztx.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.calvora.ztx.common.ImageLoad;
import com.calvora.ztx.entity.BaseAdapterBean;
import com.calvora.ztx.entity.BaseExpandAdapterBean;
import com.calvora.ztx.entity.ColorRes;
import com.calvora.ztx.entity.IOSAlertInfo;
import com.calvora.ztx.entity.IOSItem;
import com.calvora.ztx.entity.ImageIndicatorBean;
import com.calvora.ztx.entity.MessageInfo;
import com.calvora.ztx.view.IOSAlertDialog;
import com.calvora.ztx.view.IOSDialog;
import com.calvora.ztx.view.ViewPagerIndicator;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/*
 * 基于Handler接收消息统一处理模型
 */
public class MessageHandler extends Handler {

	/**
	 * Each code selects one case in handleMessage and fixes what type the MessageInfo tag must
	 * hold there; the values must stay distinct, since duplicate case labels would not compile.
	 */
	public static final int WHAT_TOAST = 95109;                  // 弹出Toast
	public static final int WHAT_VISIBLE = 95110;                // 设置控件显示状态
	public static final int WHAT_CHANGE_ADAPTER = 95111;         // 自定义ListView/GridView的多功能实现
	public static final int WHAT_SET_TEXT = 95112;               // 设置文本组件内容
	public static final int WHAT_SET_BITMAP = 95113;             // 设置ImageView的Bitmap
	public static final int WHAT_SET_IMAGES = 95120;             // 设置ImageView，无图片缓存线程
	public static final int WHAT_SET_TYPEFACE = 95121;           // 设置typeface
	public static final int WHAT_BUILD_IOS_DIALOG = 95122;       // 设置iosDialog
	public static final int WHAT_BUILD_IOS_ALERT_DIALOG = 95129; // 设置iosAlertDialog
	public static final int WHAT_ADD_VIEW = 95123;               // 动态添加view控件
	public static final int WHAT_VP_INDICATOR_NOTIFY = 95124;    // 动态设置ViewPagerIndicator控件用来切换viewPager中的图片
	public static final int WHAT_SET_COLOR = 95125;        // 设置背景色和文本颜色
	public static final int WHAT_ENABLE = 95128;        // 使View有效/无效

	public static final int WHAT_REMOVE_LAST_VIEW = 95232;       // 移除ViewGroup的最末view
	public static final int WHAT_DISMISS_WINDOW = 95233;         // 取消PopWindow
	public static final int WHAT_CHANGE_EXPAND_ADAPTER = 95234;  // 自定义ExpandableListView的多功能实现

	/**
	 * The first Context passed to getInstance is kept for every later Toast; contexts passed on
	 * later calls are ignored.
	 */
	private static MessageHandler handler;
	private Context mContext;
	private Toast toast;

	private MessageHandler(Context c) {
		mContext = c;
	}

	/**
	 * Handler's default constructor binds to the calling thread's Looper, so the first call
	 * decides which thread runs every update.
	 */
	public static MessageHandler getInstance(Context c) {
		if (handler == null) {
			handler = new MessageHandler(c);
		}
		return handler;
	}
	
	/**
	 * The message comes from the Handler's pool and is handled later on the handler's thread, not
	 * inside this call; calling this before getInstance leaves handler null and fails.
	 */
	public static void sendMessage(MessageInfo info, int what) {
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.obj = info;
		handler.sendMessage(msg);
	}
	
	/**
	 * Runs r once on the handler's thread after the delay; removeCallback cancels pending posts of
	 * that same Runnable instance.
	 */
	public static void postDelay(Runnable r, int delayMillis) {
		handler.postDelayed(r, delayMillis);
	}

	public static void removeCallback(Runnable r){
		handler.removeCallbacks(r);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void handleMessage(Message msg) {
		// Listener and flag are read before the switch so the callback after it can use them
		// whatever case ran.
		MessageInfo info = (MessageInfo) msg.obj;
		MessageInfo.OnMessageListener listener = getListener(info);
		int flag = getFlag(info);
		switch (msg.what) {
		case WHAT_TOAST:
			String toastText = getText(info);
			// A single Toast is reused, so new text replaces the one on screen instead of queueing
			// another toast.
			if (toast == null) {
				toast = Toast.makeText(mContext, toastText, Toast.LENGTH_SHORT);
			} else {
				toast.setText(toastText);
			}
			toast.show();
			break;
		case WHAT_VISIBLE:
			// The tag must be an Integer; a value other than VISIBLE, INVISIBLE or GONE matches no
			// case and leaves the view unchanged.
			int visibility = ((Integer) getTag(info)).intValue();
			switch (visibility) {
			case View.VISIBLE:
				getView(info).setVisibility(View.VISIBLE);
				break;
			case View.INVISIBLE:
				getView(info).setVisibility(View.INVISIBLE);
				break;
			case View.GONE:
				getView(info).setVisibility(View.GONE);
				break;
			}
			break;
		case WHAT_REMOVE_LAST_VIEW:
			// The tag is the ViewGroup, which must hold at least one child; this undoes
			// WHAT_ADD_VIEW, which appends at the end.
			ViewGroup group = (ViewGroup)getTag(info);
			group.removeViewAt(group.getChildCount() -1);
			break;
		case WHAT_CHANGE_ADAPTER:
			// Steps run in this order: remove, then clear, then append, each with its own notify;
			// e.g. datum [a,b,c], position 1, no clean, addDatum [d] gives [a,c] then [a,c,d].
			BaseAdapterBean bean = (BaseAdapterBean) getTag(info);
			if (bean.getAdapter() == null) {
				break;
			}
			List<Object> datum = bean.getDatum();
			if (datum == null) {
				break;
			}
			if (bean.isRemovePosition()) {
				datum.remove(bean.getPosition());
				bean.getAdapter().notifyDataSetChanged();
			}
			if (bean.getIsClean()) {
				datum.clear();
				bean.getAdapter().notifyDataSetChanged();
			}
			if (bean.getAddDatum() != null) {
				datum.addAll(bean.getAddDatum());
				bean.getAdapter().notifyDataSetChanged();
			}
			break;
		case WHAT_CHANGE_EXPAND_ADAPTER:
			// Same pattern for an expandable list, with a group list and a map of child lists
			// keyed by group position.
			BaseExpandAdapterBean expandBean = (BaseExpandAdapterBean) getTag(info);
			if (expandBean.getAdapter() == null) {
				break;
			}
			List<Object> gds = expandBean.getGroupDatum();
			Map<Integer, List> cds= expandBean.getChildDatum();
			
			if (gds != null && expandBean.isRemoveGroupPosition()) {
				gds.remove(expandBean.getGroupPosition());
				expandBean.getAdapter().notifyDataSetChanged();
			}
			if (cds != null && expandBean.isRemoveGroupPosition()) {
				// Keys are Integer group positions, so the int is boxed to remove the removed group's
				// entry rather than call an index overload; the groups after it move down one key.
				cds.remove(Integer.valueOf(expandBean.getGroupPosition()));
				// Keys are walked in ascending order over a sorted copy, so key k moves to k-1
				// only after k-1 is free, and the live key set is not changed while iterating;
				// e.g. keys {0,1,2,3}, remove group 1 gives 2→1, 3→2, ending with {0,1,2}.
				for (Integer key : new TreeSet<Integer>(cds.keySet())) {
					if (key > expandBean.getGroupPosition()) {
						cds.put(key - 1, cds.remove(key));
					}
				}
				expandBean.getAdapter().notifyDataSetChanged();
			}
			
			// This branch needs both the group list and the child map to be non-null; new data is
			// loaded only when both add sources are present, otherwise the groups stay empty.
			if (expandBean.isIsClean()) {
				gds.clear();
				cds.clear();
				expandBean.getAdapter().notifyDataSetChanged();

				if(expandBean.getGroupAddDatum() != null && expandBean.getChildAddDatum() != null){
					List<Object> aGds = expandBean.getGroupAddDatum();
					Map<Integer, List> aCds= expandBean.getChildAddDatum();
					for(int i = 0; i < aGds.size(); i++){
						gds.add(aGds.get(i));
						// The children for group i are taken from key i of the added map; a
						// missing key puts a null entry.
						cds.put(i, aCds.get(i));
					}
					expandBean.getAdapter().notifyDataSetChanged();
				}
			}

			ExpandableListView lv = expandBean.getLv();
			if(lv != null){
				// Expansion runs after all data changes and uses the current group count, so the
				// group list must be non-null here.
				if(expandBean.isExpandAll()){
					for (int i = 0; i < gds.size(); i++) {
						lv.expandGroup(i);
					}
				}
			}
			
			break;
		case WHAT_SET_TEXT:
			View vv = getView(info);
			if (vv instanceof TextView) {
				TextView tv = (TextView) vv;
				tv.setText(Utils.isEmpty(getText(info)) ? ""
						: getText(info));
			} else if (vv instanceof EditText) {
				EditText et = (EditText) vv;
				et.setText(Utils.isEmpty(getText(info)) ? ""
						: getText(info));
			}
			break;
		case WHAT_SET_BITMAP:
			ImageView iv2 = getView(info);
			// The bitmap is applied only if the view's tag still equals the text key it was loaded
			// for; if the view has been tagged with another key since, this bitmap is dropped.
			if (iv2.getTag() != null
					&& iv2.getTag().toString()
							.equals(getText(info))) {
				iv2.setImageBitmap((Bitmap) getTag(info));
			}
			break;
		case WHAT_SET_IMAGES:
			ImageView ivv = getView(info);
			// The tag is an Integer drawable resource id, set directly without loading on another
			// thread.
			ivv.setImageResource(((Integer) getTag(info))
					.intValue());
			break;
		case WHAT_SET_TYPEFACE:
			TextView tv = getView(info);
			tv.setText(Utils.getTypefaceString(getText(info)));
			break;
		case WHAT_BUILD_IOS_ALERT_DIALOG:
			// Each optional setting is applied only when present, leaving the dialog's defaults
			// otherwise; show comes last, after all setters.
			IOSAlertInfo alertInfo = (IOSAlertInfo) getTag(info);
			IOSAlertDialog alertDialog = new IOSAlertDialog(alertInfo.getToken())
					           .builder().setCancelable(alertInfo.isCancelAble());
			if (alertInfo.getOkText() != null) {
				alertDialog.setOkText(alertInfo.getOkText());
			}
			if (alertInfo.getCancelText() != null) {
				alertDialog.setCancelText(alertInfo.getCancelText());
			}
			if (alertInfo.isSingleOk()) {
				alertDialog.setSingleOkText();
			}
			if (alertInfo.getListener() != null) {
				alertDialog.setOnIOSAlertClickListener(alertInfo.getListener());
			}
			if (alertInfo.getCustomView() != null) {
				alertDialog.setCustomView(alertInfo.getCustomView());
			}
			if (alertInfo.getMessage() != null) {
				alertDialog.setMessage(alertInfo.getMessage());
			}
			if (alertInfo.getTitle() != null) {
				alertDialog.setTitle(alertInfo.getTitle());
			}
			if (alertInfo.getObj() != null) {
				alertDialog.setTag(alertInfo.getObj());
			}
			alertDialog.show();
			break;
		case WHAT_BUILD_IOS_DIALOG:
			IOSItem[] items = (IOSItem[]) getTag(info);
			// The first item creates the dialog with its context and supplies the tag and title;
			// every item, the first included, adds one row; a null or empty array shows nothing.
			if (items != null && items.length > 0) {
				IOSDialog iosDialog = null;
				for (int i = 0; i < items.length; i++) {
					if (i == 0) {
						iosDialog = new IOSDialog(
								items[i].mContext)
								.builder();
						if(items[i].mTag != null){
							iosDialog.setTag(items[i].mTag);
						}
						if (!TextUtils.isEmpty(items[i].mTitle)) {
							iosDialog.setTitleText(items[i].mTitle);
						}
					}
					iosDialog.addListItem(items[i].text,
							items[i].color,
							items[i].listener);
				}
				iosDialog.show();
			}
			break;
		case WHAT_ADD_VIEW:
			View v = getView(info);
			ViewGroup g = (ViewGroup)getTag(info);

			g.addView(v);
			break;
		case WHAT_VP_INDICATOR_NOTIFY:
			ViewPagerIndicator vp = getView(info);
			ImageIndicatorBean vpBean = null;
			// The text carries the image source and the tag an ImageIndicatorBean saying how to
			// read it.
			Object o =  info.getText();
			if (o != null) {
				vpBean = (ImageIndicatorBean) getTag(info);
			}else {
				// 无数据时直接返回，不回调监听
				return;
			}
			if (!Utils.isEmpty(o)) {
				List<String> images = null;
				switch (vpBean.ivType) {
				case JSON:
					images = JsonFormat.formatArray(o);
					break;
				case LIST:
					images = (List<String>)o;
					break;
				}
				// LinkedHashMap keeps the source order of the images; a repeated URL collapses
				// into one entry, and every entry gets the same load type.
				Map<String, ImageLoad.LoadType> imageDatum = new LinkedHashMap<String, ImageLoad.LoadType>();
				for (int i = 0; i < images.size(); i++) {
					imageDatum.put(images.get(i), vpBean.imgType);
				}
				vp.setAdapter(imageDatum);
			}
			break;
		case WHAT_SET_COLOR:
			View cv = getView(info);
			ColorRes cr = (ColorRes) getTag(info);
			if (cv instanceof TextView) {
				TextView t = (TextView) cv;
				t.setTextColor(cr.textColor);
			}
			// A background of 0 means no resource, so the existing background stays.
			if (cr.background != 0) {
				cv.setBackgroundResource(cr.background);
			}
			break;
		case WHAT_ENABLE:
			// The tag must be a non-null Boolean, or unboxing fails.
			getView(info).setEnabled((Boolean) getTag(info));
			break;
		case WHAT_DISMISS_WINDOW:
			PopupWindow window = (PopupWindow) getTag(info);
			window.dismiss();
			break;

		}

		// The sender's flag is echoed back, so one listener can tell its requests apart.
		if (listener != null) {
			listener.onMessageFinish(flag, msg.what);
		}
	}

	@SuppressWarnings("unchecked")
	private <T extends View> T getView(MessageInfo info) {
		return (T) info.getV();
	}

	private String getText(MessageInfo info) {
		// Null becomes an empty string; any other object goes through toString, so non-String
		// texts are accepted.
		return info.getText() == null ? "" : info.getText().toString();
	}

	@SuppressWarnings("unchecked")
	private <T> T getTag(MessageInfo info) {
		return (T) info.getTag();
	}

	private int getFlag(MessageInfo info) {
		return info.getFlag();
	}

	private MessageInfo.OnMessageListener getListener(MessageInfo info) {
		return info.getListener();
	}

}
