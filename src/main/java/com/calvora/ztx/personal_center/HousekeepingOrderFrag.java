/*
 * Shows the user's housekeeping appointments from the fixed myAppoint endpoint, queried with the
 * session id on first load and on pull-to-refresh. Responses and errors end the refresh and post
 * the adapter, the shared mDatum list and the parsed rows (or null) to the handler as
 * WHAT_CHANGE_ADAPTER. Each row's status decides the cancel button: "0" opens CancelOrderFrag,
 * while "1" and every other value disable it with a label. The cancel screen returns the row
 * position as a string, which onActivityResult turns back into an int and posts the same way.
 */
package com.calvora.ztx.personal_center;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.calvora.ztx.common.BaseFragment;
import com.calvora.ztx.common.CommonAdapter;
import com.calvora.ztx.common.ViewHolder;
import com.calvora.ztx.entity.BaseAdapterBean;
import com.calvora.ztx.entity.ScreenInfo;
import com.calvora.ztx.util.JsonFormat;
import com.calvora.ztx.util.MessageHandler;
import com.calvora.ztx.util.Utils;
import com.calvora.ztx.view.ReloadListView;
import com.ztx.mfqq.R;

import in.srain.cube.views.ptr.indicator.PtrIndicator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HousekeepingOrderFrag extends BaseFragment implements ReloadListView.onRefreshListener{

	private ReloadListView lv;
	@Override
	protected void initEvent(Bundle savedInstanceState) {
		lv = (ReloadListView) findViewById(R.id.lv);
		// Horizontal padding is converted from dp with ScreenInfo.dip2Px, so it scales with screen
		// density; the divider is removed entirely.
		lv.setPadding(ScreenInfo.dip2Px(10), 0, ScreenInfo.dip2Px(10), 0);
		lv.setDividerHeight(0);
		// The empty view goes into lv's parent with LinearLayout params and is registered as the
		// list's empty view, which requires lv to already have a parent.
		View emptyView = LayoutInflater.from(getActivity())
				.inflate(R.layout.lay_empty_list, null);
		((ViewGroup) lv.getParent()).addView(emptyView);
		emptyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		lv.setEmptyView(emptyView);
		
		// mDatum must exist before the adapter is built, because the same list object goes to the
		// adapter and to every posted BaseAdapterBean.
		mDatum = new ArrayList();
		mHousekeepingOrderAdapter = new HousekeepingOrderAdapter(
				getActivity(), mDatum,
				R.layout.lay_order_item);
		lv.setAdapter(mHousekeepingOrderAdapter);
		lv.setOnRefreshListener(this);
		// The initial load uses the eight-argument openUrl overload, and onRefresh sends the same
		// URL and session id through the seven-argument one.
		openUrl("https://api.community.example/index.php/app/service/housekeep/myAppoint", new String[]{"sess_id"}, new String[]{getSessId()}, null, null, true, true, false);
	}

	@Override
	public void initView() {
	}

	@Override
	public int inflater() {
		return R.layout.lay_simple_group_reload_lv;
	}

	@Override
	public void onConnComplete(String result, int which) throws IOException {
		lv.onRefreshComplete();
		// Only these keys are kept from each row; convert reads category, visit_time, address,
		// message, create_time, status and appointid from them.
		sendMessage(null, null, new BaseAdapterBean(mHousekeepingOrderAdapter, mDatum, JsonFormat.formatArray(result, new String[]{
				"appointid", "cateid", "contact_name", "mobile", "message", "visit_time", "create_time", "del", "status", "address", "category"}), true), MessageHandler.WHAT_CHANGE_ADAPTER);
	}

	@Override
	public void onConnError(String result, int which) {
		lv.onRefreshComplete();
		sendMessage(null, null, new BaseAdapterBean(mHousekeepingOrderAdapter, mDatum, null, true), MessageHandler.WHAT_CHANGE_ADAPTER);
	}

	@Override
	public void onBackground(int which) {
		
	}
	private List mDatum;
	private HousekeepingOrderAdapter mHousekeepingOrderAdapter;
	private class HousekeepingOrderAdapter extends CommonAdapter {

		public HousekeepingOrderAdapter(Context context, List mDatum,
				int resItemID) {
			super(context, mDatum, resItemID);
		}

		@Override
		public void convert(Object item, ViewHolder holder, int position) {
			compatTextSize(46f, new View[]{holder.getView(R.id.tv_date), holder.getView(R.id.tv_cate_name), holder.getView(R.id.tv_address), holder.getView(R.id.tv_leave_message),
					holder.getView(R.id.tv_order_time)});
			compatTextSize(40f, new View[]{holder.getView(R.id.tv_cancel_order)});
			compatTextSize(45f, new View[]{holder.getView(R.id.tv_ic_temp), holder.getView(R.id.tv_ic_temp1), holder.getView(R.id.tv_ic_temp2),
					holder.getView(R.id.tv_ic_temp3)});
			
			// Declared final because the click listener below captures it to read appointid.
			final Map<String, Object> map = (Map<String, Object>) item;
			// category is a nested object, and only its cate_name is shown.
			holder.setText(R.id.tv_cate_name, JsonFormat.formatJson(map.get("category"), 
					new String[]{"cateid", "cate_name"}).get("cate_name"));
			holder.setText(R.id.tv_date, Utils.formatUnixDate(map.get("visit_time"), "yyyy-MM-dd HH:mm", true));
			holder.setText(R.id.tv_address, map.get("address"));
			holder.setText(R.id.tv_leave_message, map.get("message"));
			// create_time is shown as a date only, while visit_time above also includes hours and
			// minutes.
			holder.setText(R.id.tv_order_time, getString(R.string.text_f_order_time, Utils.formatUnixDate(map.get("create_time"), "yyyy-MM-dd", true)));
			
			// Status is matched as a string, and "0" is the only state that can be cancelled.
			if (map.get("status").equals("0")) {
				holder.getView(R.id.tv_cancel_order).setEnabled(true);
				holder.setText(R.id.tv_cancel_order, getString(R.string.text_cancel_order));
				holder.getView(R.id.tv_cancel_order).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// CancelOrderFrag.REQUEST_CODE pairs with onActivityResult. The position goes
								// as a String under "s_position", which is why the result is read
								// back with getStringExtra.
								startFragmentForResult(
										new CancelOrderFrag()
												.setArgument(
														new String[]{"s_order_key", "s_order_value",
														"s_order_url", "s_position"},
														new String[]{"appointid", map.get("appointid").toString(), "https://api.community.example/index.php/app/service/housekeep/cancelAppoint",String.valueOf(position)}),
										CancelOrderFrag.REQUEST_CODE);
							}
						});
			} else if (map.get("status").equals("1")) {
				// The view is disabled, so a click listener left from an earlier bind of this row
				// does not fire.
				holder.getView(R.id.tv_cancel_order).setEnabled(false);
				holder.setText(R.id.tv_cancel_order, getString(R.string.text_have_order));
			} else {
				holder.getView(R.id.tv_cancel_order).setEnabled(false);
				holder.setText(R.id.tv_cancel_order, getString(R.string.text_have_cancelled));
			}
		}
	}

	@Override
	public void onRefreshStateChange(boolean isUnderTouch, byte status,
			PtrIndicator ptrIndicator) {
		
	}

	@Override
	public void onRefresh() {
		 openUrl("https://api.community.example/index.php/app/service/housekeep/myAppoint", new String[]{"sess_id"}, new String[]{getSessId()}, null, null, true, true);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result of the cancel-order screen started from the list item
		if (requestCode == CancelOrderFrag.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			// The extra must hold a decimal string; for example, "4" from row 4 becomes Integer 4,
			// and Integer.valueOf throws NumberFormatException if the extra is missing or not
			// numeric.
			final String position = data.getStringExtra("position");
			sendMessage(null, null, new BaseAdapterBean(mHousekeepingOrderAdapter, mDatum, true, Integer.valueOf(position)), MessageHandler.WHAT_CHANGE_ADAPTER);
		}
	}

}
