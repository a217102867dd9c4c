/*
 * Lists extra services from the server in a pull-to-refresh list. The first load and every pull
 * send the same request. A reply or an error first ends the refresh indicator, then posts a
 * BaseAdapterBean carrying the adapter, its backing list and the parsed rows, or null after an
 * error, to the handler. Each row gets an oval background in its bgcolor, its name and an icon,
 * and a tap opens ServiceMoreDetails with that row's url and name.
 */
package com.calvora.ztx.service;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.calvora.ztx.common.BaseFragment;
import com.calvora.ztx.common.CommonAdapter;
import com.calvora.ztx.common.ViewHolder;
import com.calvora.ztx.entity.BaseAdapterBean;
import com.calvora.ztx.util.JsonFormat;
import com.calvora.ztx.util.MessageHandler;
import com.calvora.ztx.view.ReloadListView;
import com.ztx.mfqq.R;

import in.srain.cube.views.ptr.indicator.PtrIndicator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 更多服务
 * 
 */
public class ServiceMore extends BaseFragment implements ReloadListView.onRefreshListener, AdapterView.OnItemClickListener {

	/**服务列表*/
	private ReloadListView lv;
	
	/**
	 * Backing list shared with the adapter; refreshed rows reach it through the BaseAdapterBean
	 * messages.
	 */
	private List mDatum;
	private ServiceMoreAdapter adapter;

	@Override
	protected void initEvent(Bundle savedInstanceState) {
		//设置TopBar监听器
		setTopBarListener();
		
		mDatum = new ArrayList();
		adapter = new ServiceMoreAdapter(getActivity(), mDatum, R.layout.lay_service_more_item);
		lv.setAdapter(adapter);
		lv.setOnRefreshListener(this);
		lv.setOnItemClickListener(this);
		
		openUrl("https://api.service.example/index.php/app/service/conservice/index", new String[]{"sess_id"}
		, new String[]{getSessId()}, null, null
		, true, true);
	}

	@Override
	public void initView() {
		lv = (ReloadListView)findViewById(R.id.lv);
	}

	@Override
	public int inflater() {
		return R.layout.lay_service_more;
	}

	@Override
	public void onConnComplete(String result, int which) throws IOException {
		// Ends the pull indicator before the list update is queued.
		lv.onRefreshComplete();
		
		//刷新
		sendMessage(null, null, new BaseAdapterBean(adapter, mDatum,
				JsonFormat.formatArray(result, new String[]{"funcid" ,"name", "icon", "bgcolor", "url"}), true), MessageHandler.WHAT_CHANGE_ADAPTER);
	}

	@Override
	public void onConnError(String result, int which) {
		// Errors also end the indicator so it does not stay open, and still send the adapter
		// message, with null as the new rows.
		lv.onRefreshComplete();
		
		//刷新
		sendMessage(null, null, new BaseAdapterBean(adapter, mDatum,
				null, true), MessageHandler.WHAT_CHANGE_ADAPTER);
	}

	@Override
	public void onBackground(int which) {

	}

	@Override
	public void onLeftClickListener() {
		popBackStack();
	}

	/**
	 * Same request as the first load, so a pull refetches the whole list.
	 */
	@Override
	public void onRefresh() {
		openUrl("https://api.service.example/index.php/app/service/conservice/index", new String[]{"sess_id"}
		, new String[]{getSessId()}, null, null
		, true, true);
	}

	@Override
	public void onRefreshStateChange(boolean isInTouching, byte status,
			PtrIndicator ptrIndicator) {
	}

	/**
	 * The row's url and name become the s_url and s_name arguments that ServiceMoreDetails reads.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//当前点击位置的数据
		@SuppressWarnings("unchecked")
		Map<String, Object> map = (Map<String, Object>)parent.getItemAtPosition(position);
		//打开更多服务详情
		replaceFragment(new ServiceMoreDetails().setArgument(new String[]{"s_url", "s_name"}
		, new Object[]{map.get("url"), map.get("name")}), true);
	}
	
	//-----------------------------------以下是类组件-------------------------------------
	//-----------------------------------以下是类组件-------------------------------------
	//-----------------------------------以下是类组件-------------------------------------
	//-----------------------------------以下是类组件-------------------------------------
	private class ServiceMoreAdapter extends CommonAdapter {

		public ServiceMoreAdapter(Context context, List mDatum,
				int resItemID) {
			super(context, mDatum, resItemID);
		}

		@Override
		public void convert(Object item, ViewHolder holder, int position) {
			// Scales the circle holder from base 132 before the oval is drawn into it.
			compatibleScale(new View[]{holder.getView(R.id.rl_temp)}
			, new int[]{132});
			
			//当前位置的数据实体
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>)item;
			
			//创建圆形背景
			ShapeDrawable bgDrawable = new ShapeDrawable();  
	        bgDrawable.setShape(new OvalShape());  
	        // bgcolor must be a string Color.parseColor accepts, such as #RRGGBB; other text makes
	        // it throw IllegalArgumentException.
	        bgDrawable.getPaint().setColor(Color.parseColor(map.get("bgcolor").toString()));  
	        holder.setBackgroundDrawable(R.id.rl_temp, bgDrawable);
	        
	        //显示名字
	        holder.setText(R.id.tv_service_name, map.get("name").toString());
	        //显示图标
	        holder.setTypeFace(R.id.tv_ic_service, map.get("icon").toString());
		}
		
	}
	
}
