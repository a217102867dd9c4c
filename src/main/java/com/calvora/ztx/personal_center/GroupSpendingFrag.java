/*
 * Lists the user's group-buy orders in a pull-to-refresh list and lets paid orders start a refund.
 * The endpoint path comes from the "s_url" argument and is queried with the session id and checked
 * set to "2", on first load and on refresh. Each response or error ends the refresh and posts the
 * adapter, the shared mDatum list and the parsed rows to the handler as WHAT_CHANGE_ADAPTER. A row
 * with status "3" opens ApplyRefundFrag, whose result comes back through onActivityResult as a row
 * position and is posted the same way.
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
import com.calvora.ztx.common.Cons;
import com.calvora.ztx.common.ImageLoad;
import com.calvora.ztx.common.ViewHolder;
import com.calvora.ztx.entity.BaseAdapterBean;
import com.calvora.ztx.util.JsonFormat;
import com.calvora.ztx.util.MessageHandler;
import com.calvora.ztx.view.ReloadSwipeListView;
import com.ztx.mfqq.R;

import in.srain.cube.views.ptr.indicator.PtrIndicator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GroupSpendingFrag extends BaseFragment implements ReloadSwipeListView.onRefreshListener{

	private String url;
	/**
	 * Raw list shared by the adapter and by every BaseAdapterBean posted here; its rows are maps
	 * keyed by the names extracted in onConnComplete.
	 */
	private List mDatum;

	@Override
	protected void initEvent(Bundle savedInstanceState) {
		// The value is appended right after ".../app/user", so it has to carry its own leading
		// slash; for example "/Groupbuyorder/refund" would give
		// ".../app/user/Groupbuyorder/refund".
		url = getArgument(new String[]{"s_url"}).get("s_url").toString();
		
		mDatum = new ArrayList();
		lv = (ReloadSwipeListView) findViewById(R.id.lv);
		lv.setAdapter(adapter = new NotPaymentAdapter(getActivity(), mDatum, R.layout.lay_group_order_item));
		// The empty view is inflated without a parent, added beside the list in lv's parent with
		// LinearLayout params, and then handed to the list as its empty view, so lv must already
		// have a parent.
		View emptyView = LayoutInflater.from(getActivity())
				.inflate(R.layout.lay_empty_list, null);
		((ViewGroup) lv.getParent()).addView(emptyView);
		emptyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		lv.setEmptyView(emptyView);
		lv.setOnRefreshListener(this);
		// The first load uses the eight-argument openUrl overload, and onRefresh repeats the same
		// URL and parameters through the seven-argument one.
		openUrl("https://api.community.example/index.php/app/user" + url, new String[]{"sess_id", "checked"}, new String[]{getSessId(), "2"}, null, null, false, true, false);
	}

	@Override
	public void initView() {
	}

	@Override
	public int inflater() {
		return R.layout.lay_simple_group_reload_swipe_lv;
	}
	private NotPaymentAdapter adapter;
	private ReloadSwipeListView lv;
	@Override
	public void onConnComplete(String result, int which) throws IOException {
		// The refresh indicator is stopped before the data is posted, on success and on error
		// alike.
		lv.onRefreshComplete();
		// Results go through message WHAT_CHANGE_ADAPTER together with the adapter and mDatum; the trailing true
		// is passed the same way on the error path, where the data is null.
		sendMessage(null, null, new BaseAdapterBean(adapter, mDatum, JsonFormat.formatArray(result, new String[]{"group_id", "order_id", "status","create_time","title",
				"number_price","actual_price","image_url"}), true), MessageHandler.WHAT_CHANGE_ADAPTER);
	}

	@Override
	public void onConnError(String result, int which) {
		lv.onRefreshComplete();
		sendMessage(null, null, new BaseAdapterBean(adapter, mDatum, null, true), MessageHandler.WHAT_CHANGE_ADAPTER);
	}

	@Override
	public void onBackground(int which) {

	}


	private class NotPaymentAdapter extends CommonAdapter {

		public NotPaymentAdapter(Context context, List mDatum, int resItemID) {
			super(context, mDatum, resItemID);
		}

		@Override
		public void convert(Object item, ViewHolder holder, int position) {
			compatibleScale(new View[]{holder.getView(R.id.iv_shop_img)},
					new int[]{320},
					new int[]{270});
			compatTextSize(new float[]{50f}, new View[]{holder.getView(R.id.tv_shop_name)});
			compatTextSize(47f, new View[]{holder.getView(R.id.tv_num), holder.getView(R.id.tv_status_action),
					holder.getView(R.id.tv_price), holder.getView(R.id.tv_status)});

			Map<String, Object> map = (Map<String, Object>) item;
			holder.setText(R.id.tv_shop_name, map.get("title"));
			// The quantity is always rendered from the constant 1, and the price comes from
			// actual_price.
			holder.setText(R.id.tv_num, getString(R.string.text_f_num, 1));
			holder.setText(R.id.tv_price, getString(R.string.text_f_price, map.get("actual_price")));

			// The action view's style is reset and its listener cleared before the status check,
			// so a reused row that showed a refund button does not keep the previous row's click
			// handler.
			holder.setBackgroundResource(R.id.tv_status_action, R.drawable.bg_stroke_ff9106_1_corner_4_solid_white);
			holder.setTextColor(R.id.tv_status_action, getResources().getColor(R.color.c_ff9106));
			holder.getView(R.id.tv_status_action).setOnClickListener(null);

			// Status is compared as a string: "3" enables the refund action, "4" only sets a
			// label, and any other value leaves the action text as it was.
			if (map.get("status").equals("3")) {
				holder.setText(R.id.tv_status_action, getString(R.string.text_apply_for_refund));
				holder.getView(R.id.tv_status_action).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// ApplyRefundFrag.REQUEST_CODE must match the check in onActivityResult; the row
						// position travels as "i_position" and is expected back as the "position"
						// extra.
						startFragmentForResult(new ApplyRefundFrag()
								.setArgument(
										new String[]{"s_id", "i_position", "s_url"},
										new Object[]{map.get("order_id"), position, "https://api.community.example/index.php/app/user/Groupbuyorder/refund"}),
								ApplyRefundFrag.REQUEST_CODE);
					}
				});
			} else if (map.get("status").equals("4")) {
				holder.setText(R.id.tv_status_action, getString(R.string.text_for_the_goods));
			}
			// The thumbnail is loaded from image_url at the T_300 size.
			holder.setImageViewByAddress(R.id.iv_shop_img, map.get("image_url"), ImageLoad.LoadType.URL, Cons.THUMBNAIL.T_300);
		}
	}


	@Override
	public void onRefresh() {
		openUrl("https://api.community.example/index.php/app/user" + url, new String[]{"sess_id", "checked"}, new String[]{getSessId(), "2"}, null, null, false, true);
	}


	@Override
	public void onRefreshStateChange(boolean isUnderTouch, byte status,
			PtrIndicator ptrIndicator) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result of the refund request started from the list item
		if (requestCode == ApplyRefundFrag.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			// A missing extra falls back to 0; for example, a refund started from row 2 sends
			// i_position 2 and expects position 2 back.
			final int position = data.getIntExtra("position", 0);
			// This BaseAdapterBean form takes a row position rather than new data, and uses the
			// same WHAT_CHANGE_ADAPTER message as loading.
			sendMessage(null, null, new BaseAdapterBean(adapter, mDatum, true, position), MessageHandler.WHAT_CHANGE_ADAPTER);
		}
	}
}
