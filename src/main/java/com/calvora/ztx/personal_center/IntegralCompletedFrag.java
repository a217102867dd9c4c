/*
 * Lists integral orders for the endpoint path given in "s_url", requesting order_status "2"
 * through the overridable openUrl(), which both the first load and pull-to-refresh call. Responses
 * end the refresh and post the adapter, the shared mDatum list and the parsed rows to the handler
 * as WHAT_CHANGE_ADAPTER. Subclasses change the query by overriding openUrl() and reuse everything
 * else.
 */
package com.calvora.ztx.personal_center;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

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

public class IntegralCompletedFrag extends BaseFragment implements ReloadListView.onRefreshListener{

	private List mDatum;
	private int page;
	private int total;

	private CompletedAdapter adapter;
	private ReloadListView lv;
	/**
	 * Protected so that subclass openUrl overrides can build the same endpoint from it.
	 */
	protected String url;
	@Override
	protected void initEvent(Bundle savedInstanceState) {
		Map<String, Object> map = getArgument(new String[]{"s_url"});
		
		mDatum = new ArrayList();
		lv = (ReloadListView) findViewById(R.id.lv);
		lv.setAdapter(adapter = new CompletedAdapter(getActivity(), mDatum, R.layout.lay_integral_order_item));
		View emptyView = LayoutInflater.from(getActivity())
				.inflate(R.layout.lay_empty_list, null);
		((ViewGroup) lv.getParent()).addView(emptyView);
		emptyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		lv.setEmptyView(emptyView);
		
		// url must be set before openUrl() runs, because both this class's version and any
		// subclass version append it to the base address.
		url = map.get("s_url").toString();
		openUrl();
		
		lv.setOnRefreshListener(this);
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
		sendMessage(null, null, new BaseAdapterBean(adapter, mDatum, JsonFormat.formatArray(result, new String[]{"userid", 
				"id", "order_sn", "order_status", "integral_goods", 
				"title", "number", "address_id", "total_integral", "cdkey", "add_time"}), true), MessageHandler.WHAT_CHANGE_ADAPTER);
	}

	@Override
	public void onConnError(String result, int which) {
		// Only which 0 ends the refresh and posts the null-data update; any other value is
		// ignored.
		switch (which) {
		case 0:
			lv.onRefreshComplete();
			sendMessage(null, null, new BaseAdapterBean(adapter, mDatum, null, true), MessageHandler.WHAT_CHANGE_ADAPTER);
			break;

		}
	}

	@Override
	public void onBackground(int which) {
	}

	/**
	 * Sends sess_id and order_status "2"; subclasses override this to change the status while
	 * keeping url.
	 */
	protected void openUrl() {
		openUrl("https://api.community.example/index.php/app/user" + url, new String[]{"sess_id", "order_status"}, new String[]{getSessId(), "2"}, null, null, true, true, false);
	}

	protected class CompletedAdapter extends CommonAdapter {

		public CompletedAdapter(Context context, List mDatum, int resItemID) {
			super(context, mDatum, resItemID);
		}

		@Override
		public void convert(Object item, ViewHolder holder, int position) {
			compatTextSize(50f, new View[]{holder.getView(R.id.tv_num)});
			
			Map<String, Object> map = (Map<String, Object>) item;
			
			holder.setText(R.id.tv_order_no, getString(R.string.text_f_order_no, map.get("order_sn")));
			holder.setText(R.id.tv_goods_name, map.get("title"));
			// For example, number "3" is shown as "x3", and total_integral "500" is shown as "500"
			// followed by the integral label.
			holder.setText(R.id.tv_num, "x"+map.get("number"));
			holder.setText(R.id.tv_unit_price, map.get("total_integral")+getString(R.string.text_integral));
			// Only order_status "1" hides the status view; other values leave its visibility
			// unchanged in this method.
			if (map.get("order_status").equals("1")) {
				holder.setVisible(R.id.tv_order_status, View.GONE);
			}
		}
		
	}
	@Override
	public void onRefresh() {
		openUrl();
	}
	@Override
	public void onRefreshStateChange(boolean isUnderTouch, byte status,
			PtrIndicator ptrIndicator) {
		
	}

}
