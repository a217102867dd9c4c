/*
 * Popup that shows a ListView from the layout passed in and hands both row binding and clicks back
 * to the caller. setDatum wraps the data in an adapter whose convert step only forwards each row
 * to the registered ListPopupDataSetObserver, so rows are left unbound without one. Clicks go to
 * the listener inside ListPopupClickListener together with its which value, letting one callback
 * serve several popups or triggers. lv is only assigned in initView, so setDatum and getListView
 * rely on it having run.
 */
package com.calvora.ztx.view;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calvora.ztx.common.BasePopupWindow;
import com.calvora.ztx.common.CommonAdapter;
import com.calvora.ztx.common.ViewHolder;
import com.ztx.mfqq.R;

import java.util.List;
import java.util.Map;

/**
 * @desc ListPopupWindow
 */
public class ListPopupWindow extends BasePopupWindow implements AdapterView.OnItemClickListener{
	
    private ListView lv;
	private ListPopupClickListener mItemClick;
	/**
	 * Kept for building the adapter in setDatum.
	 */
	private Context mContext;
	private ListPopupDataSetObserver mDataObserver;
	
    public ListPopupWindow(Context context, Window target,int layout,int width,int height) {
    	super(context, target, layout, width, height, true);
    	mContext = context;
    }
    
    public ListPopupWindow() {
    	super(null, null, 0,0,0);
    }
    
	@Override
	public void initView() {
		lv = (ListView)findViewById(R.id.lv);
	}
    
	@Override
	public void initEvent() {
		lv.setOnItemClickListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		if(mItemClick != null) {
			// The which value is passed back unchanged so the callback knows which popup or
			// trigger the click came from.
			mItemClick.listener.onPopupListItemClick(this, parent, view, position, id,mItemClick.which);
		}
	}
	
	public class ListPopupClickListener {
		// 点击监听
		OnItemClickListener listener;
		// 当前点击的哪个view
		int which;
		public ListPopupClickListener(OnItemClickListener listener,int which) {
			this.listener = listener;
			this.which = which;
		}
	}
	
	/**
	 * 设置item点击事件
	 * @param listener
	 */
	public void setOnItemClickListener(ListPopupClickListener listener) {
		mItemClick = listener;
	}
	/**
	 * 设置对应items
	 * @param data
	 * @param resItemID 传入R.layout.ID
	 */
	public void setDatum(List<Map<String,Object>> data,int resItemID) {
		// A null list leaves any adapter already set in place.
		if(data != null) {
			lv.setAdapter(new ListPopupAdapter(mContext, data, resItemID));
		}
	}
	/**
	 * 注册数据观察者
	 */
	public void registerListDataSetObserver(ListPopupDataSetObserver listener) {
		mDataObserver = listener;
	}
	
	/**
	 * @return 返回listview 
	 */
	public ListView getListView() {
		return lv;
	}
	
	private class ListPopupAdapter extends CommonAdapter {

		public ListPopupAdapter(Context context, List datum, int resItemID) {
			super(context, datum, resItemID);
		}

		@Override
		public void convert(Object item, ViewHolder holder, int position) {
			// The observer is read at bind time, so one registered after setDatum still binds rows
			// drawn later.
			if(mDataObserver != null) {
				mDataObserver.onDataChange(item, holder, position);
			}
		}
		
	}
	
	public interface ListPopupDataSetObserver {
		void onDataChange(Object item, ViewHolder holder, int position);
	}
	
	public interface OnItemClickListener {
		void onPopupListItemClick(ListPopupWindow popup, AdapterView<?> parent, View view, int position, long id, int which);
	}
}
