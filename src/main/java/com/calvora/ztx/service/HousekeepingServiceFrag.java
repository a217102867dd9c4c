/*
 * Shows housekeeping service categories as an expandable list, with top-level categories as groups
 * and each one's "son" array as its children. Data is loaded on start and on pull to refresh by
 * the same category request. onConnComplete builds a new group list and a child map keyed by group
 * index, and hands both, with the current mGroup and mChild, to sendMessage as
 * WHAT_CHANGE_EXPAND_ADAPTER. Tapping a child opens HousekeepingServiceEditFrag with that child's
 * cateid and cate_name.
 */
package com.calvora.ztx.service;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.calvora.ztx.common.BaseFragment;
import com.calvora.ztx.common.CommonExpandAdapter;
import com.calvora.ztx.common.ViewHolder;
import com.calvora.ztx.entity.BaseExpandAdapterBean;
import com.calvora.ztx.personal_center.ServiceOrderFrag;
import com.calvora.ztx.util.JsonFormat;
import com.calvora.ztx.util.MessageHandler;
import com.calvora.ztx.view.ReloadExpandListView;
import com.ztx.mfqq.R;

import in.srain.cube.views.ptr.indicator.PtrIndicator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HousekeepingServiceFrag extends BaseFragment implements ReloadExpandListView.onRefreshListener, ExpandableListView.OnChildClickListener {
	private ReloadExpandListView lv;
	private List<Map<String, Object>> mGroup;
	/**
	 * Keyed by the group's index in mGroup; a group with no sons has no entry.
	 */
	private Map<Integer, List> mChild;
	private HouseKeepingCategoryAdapter adapter;

	@Override
	protected void initEvent(Bundle savedInstanceState) {
		//获取家政服务列表
		openUrl("https://api.property-service.example/index.php/app/service/housekeep/category", new String[]{"sess_id"}, new String[]{getPreference("user_info", new String[]{"s_sess_id"}).get("s_sess_id").toString()}, null, null, true, true);
		mGroup = new ArrayList<>();
		mChild = new HashMap<>();
		setTopBarListener();
		adapter = new HouseKeepingCategoryAdapter(getActivity(), mGroup, mChild, R.layout.lay_housekeeping_service_group, R.layout.lay_housekeeping_service_child);
		lv.setAdapter(adapter);
		lv.setOnRefreshListener(this);
		lv.setOnChildClickListener(this);
		// Passing null removes the default expand arrow from each group row.
		lv.setGroupIndicator(null);
		lv.setDrawSelectorOnTop(true);
		setRightTextSize(60);
	}

	@Override
	public void initView() {
		lv = (ReloadExpandListView) findViewById(R.id.lv);
	}

	@Override
	public int inflater() {
		return R.layout.lay_housekeeping_service;
	}

	@Override
	public void onConnComplete(String result, int which) throws IOException {
		// Ends the refresh state on both success and error, before the data is handled.
		lv.onRefreshComplete();
		List<Map<String, Object>> groupAddDatum = JsonFormat.formatArray(result, new String[]{"icon", "cateid", "zone_id", "communityid"
				, "son", "show", "parentid", "cate_name",});
		Map<Integer, List> childAddDatum = new HashMap<>();
		// The key is the group's position in this reply; for example, if only the third category
		// has sons, childAddDatum holds just key 2.
		for (int i = 0; i < groupAddDatum.size(); i++) {
			if (!isEmpty(groupAddDatum.get(i).get("son"))) {
				childAddDatum.put(i, JsonFormat.formatArray(groupAddDatum.get(i).get("son"), new String[]{"cateid", "zone_id",
						"icon", "communityid", "show", "parentid", "cate_name"}));
			}
		}
		sendMessage(null, null, new BaseExpandAdapterBean(adapter, mGroup, mChild, groupAddDatum, childAddDatum, true, lv.getListView(), true), MessageHandler.WHAT_CHANGE_EXPAND_ADAPTER);

	}

	@Override
	public void onConnError(String result, int which) {
		lv.onRefreshComplete();
		// On failure the current lists are handed on with null in place of new groups and
		// children.
		sendMessage(null, null, new BaseExpandAdapterBean(adapter, mGroup, mChild, null, null, true, lv.getListView(), true), MessageHandler.WHAT_CHANGE_EXPAND_ADAPTER);
	}

	@Override
	public void onBackground(int which) {

	}
	@Override
	public void onLeftClickListener() {
		// Closes with finish, where the other screens use popBackStack.
		finish();
	}

	@Override
	public void onRightClickListener() {
		//订单跳转
		replaceFragment(new ServiceOrderFrag(),true);
	}

	@Override
	public void onRefresh() {
		openUrl("https://api.property-service.example/index.php/app/service/housekeep/category", new String[]{"sess_id"}, new String[]{getPreference("user_info", new String[]{"s_sess_id"}).get("s_sess_id").toString()}, null, null, true, true);
	}

	@Override
	public void onRefreshStateChange(boolean isInTouching, byte status, PtrIndicator ptrIndicator) {

	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// Each child is a map parsed from its group's "son" array.
		Map<String, Object> child = (Map<String, Object>) adapter.getChild(groupPosition, childPosition);
		replaceFragment(new HousekeepingServiceEditFrag().setArgument(new String[]{"s_cateid", "s_cate_name"}, new Object[]{child.get("cateid"), child.get("cate_name")}), true);
		// Returning true marks the click as handled.
		return true;
	}

	class HouseKeepingCategoryAdapter extends CommonExpandAdapter {

		public HouseKeepingCategoryAdapter(Context context, List groupDatum, Map childDatum, int groupResId, int childResId) {
			super(context, groupDatum, childDatum, groupResId, childResId);
		}

		@Override
		public void convertGroup(Object item, ViewHolder holder, int groupPosition, boolean isExpanded) {
			Map<String, Object> map = (Map<String, Object>) item;
			// icon is a JSON object whose name is passed to setTypeFace for the icon view and
			// whose color becomes that view's text color.
			Map<String, Object> icon = JsonFormat.formatJson(map.get("icon"), new String[]{"color", "name"});
			holder.setText(R.id.tv_service_item_category, map.get("cate_name").toString());
			holder.setTypeFace(R.id.tv_ic_service_item_icon, icon.get("name").toString());
			holder.setTextColor(R.id.tv_ic_service_item_icon, icon.get("color").toString());
			// A clickable row takes its own taps, so the list's group click handling does not
			// receive them.
			holder.getConvertView().setClickable(true);

		}

		@Override
		public void convertChild(Object item, ViewHolder holder, int groupPosition, int childPosition, boolean isLastChild) {
			holder.setText(R.id.tv_service_name, ((Map<String, Object>) item).get("cate_name").toString());
		}
	}

}
