/*
 * Lists the user's completed shop orders with pull-to-refresh, and lets each unreviewed item open
 * ReviewGoodsFrag. The endpoint path and a takeout flag come from the arguments. openUrl()
 * requests the orders, onConnComplete parses them into mDatum through MessageHandler, and a nested
 * GoodsListAdapter shows each order's goods. After a review is posted, onActivityResult marks that
 * item as commented in mDatum, so the list updates without a reload.
 */
package com.calvora.ztx.personal_center;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.calvora.ztx.common.BaseFragment;
import com.calvora.ztx.common.CommonAdapter;
import com.calvora.ztx.common.ViewHolder;
import com.calvora.ztx.entity.BaseAdapterBean;
import com.calvora.ztx.util.JsonFormat;
import com.calvora.ztx.util.MessageHandler;
import com.calvora.ztx.util.Utils;
import com.calvora.ztx.view.ReloadSwipeListView;
import com.ztx.mfqq.R;

import in.srain.cube.views.ptr.indicator.PtrIndicator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShoppingCompletedFrag extends BaseFragment implements AdapterView
		.OnItemClickListener, ReloadSwipeListView.onRefreshListener {

	private ReloadSwipeListView lv;
	private NotPaymentAdapter adapter;
	private List<Map<String, Object>> mDatum;
	/**
	 * Path from the s_url argument, appended to the user API base for every request.
	 */
	private String url;
	private int total;
	private int page;
	/**
	 * Raw i_isTakeOut argument; it is compared with the Integer 0 to decide whether the takeout
	 * filter is sent.
	 */
	private Object isTakeOut;

	@Override
	protected void initEvent(Bundle savedInstanceState) {
		Map<String, Object> map = getArgument(new String[]{"s_url", "i_isTakeOut"});
		mDatum = new ArrayList<>();
		lv = (ReloadSwipeListView) findViewById(R.id.lv);
		lv.setAdapter(adapter = new NotPaymentAdapter(getActivity(), mDatum,
				R.layout.lay_shopping_order_item));
		// The empty view is added to the list's parent so that setEmptyView can show it in place
		// of the list while mDatum is empty.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.lay_empty_list, null);
		((ViewGroup) lv.getParent()).addView(view);
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		lv.setEmptyView(view);
		url = map.get("s_url").toString();
		isTakeOut = map.get("i_isTakeOut");
		openUrl();
		lv.setOnItemClickListener(this);
		lv.setOnRefreshListener(this);
	}

	@Override
	public void initView() {

	}


	@Override
	public int inflater() {
		return R.layout.lay_simple_group_reload_swipe_lv;
	}

	@Override
	public void onConnComplete(String result, int which) throws IOException {
		// A reply tagged 1 triggers a follow-up request with checked set to "4"; a reply with any
		// other tag is read as a page of orders.
		if (which == 1) {
			openUrl("https://api.app.example/index.php/app/user" + url, new String[]{"sess_id",
					"checked"}, new String[]{getSessId(), "4"}, null, null,
					false, true);
		} else {
			// The refresh indicator is stopped before parsing begins.
			lv.onRefreshComplete();
			Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"total", "page",
					"order_info"});
			// Missing values default to page 1 and total 0; a page value of "3" gives 3.
			page = Utils.isEmpty(map.get("page")) ? 1 : Integer.valueOf(map
					.get("page").toString());
			total = Utils.isEmpty(map.get("total")) ? 0 : Integer.valueOf(map
					.get("total").toString());
			// The parsed orders, the adapter and mDatum travel together in one BaseAdapterBean,
			// and the list is updated through MessageHandler's WHAT_CHANGE_ADAPTER case.
			sendMessage(null, null, new BaseAdapterBean(adapter, mDatum,
					JsonFormat.formatArray(map.get("order_info"), new
							String[]{"order_id", "order_sn", "order_status",
							"need_to_paid", "goods_list", "order_amount"}), true), MessageHandler.WHAT_CHANGE_ADAPTER);
		}
	}

	@Override
	public void onConnError(String result, int which) {
		// Only errors tagged 0 are handled: refreshing stops and the adapter is sent with no new
		// rows.
		if (which == 0) {
			lv.onRefreshComplete();
			sendMessage(null, null, new BaseAdapterBean(adapter, mDatum, null,
					true), MessageHandler.WHAT_CHANGE_ADAPTER);
		}
	}

	@Override
	public void onBackground(int which) {

	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
	                        long id) {

	}

	/**
	 * Always sends the session id and order_status "2". Keys and values pair by index, and when
	 * isTakeOut equals 0 the third key and the third value are both null.
	 */
	private void openUrl() {
		// takeout orders are additionally filtered by order_type
		openUrl("https://api.app.example/index.php/app/user" + url, new String[]{"sess_id",
						"order_status", isTakeOut.equals(0) ? null : "order_type"}, new String[]{getSessId(), "2",
						isTakeOut.equals(0) ? null : "takeout"}, null,
				null, false, true, false);
	}

	@Override
	public void onRefresh() {
		openUrl();
	}

	@Override
	public void onRefreshStateChange(boolean isInTouching, byte status, PtrIndicator
			ptrIndicator) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == ReviewGoodsFrag.REQUEST_CODE && resultCode ==
				Activity.RESULT_OK) {
			// These ids come from the result intent that ReviewGoodsFrag sets after a successful
			// post.
			final String orderId = data.getStringExtra("order_id");
			final String goodsId = data.getStringExtra("goods_id");
			lv.post(new Runnable() {
				@Override
				public void run() {
					// Only the first order whose id matches is changed. Its goods_list is parsed,
					// is_comment of the first matching goods is set to 1, and the list is written
					// back with decodeJsonArray.
					for (Map<String, Object> map : mDatum) {
						if (map.get("order_id").equals(orderId)) {
							List<Map<String, Object>> ls = JsonFormat
									.formatArray
											(map.get("goods_list"), new
													String[]{
													"shop_id", "goods_id",
													"goods_name",
													"goods_number",
													"goods_price",
													"is_comment", "home_img"});
							for (Map<String, Object> aLs : ls) {
								if (aLs.get("goods_id").equals(goodsId)) {
									aLs.put("is_comment", 1);
									map.put("goods_list", JsonFormat
											.decodeJsonArray(ls));
									break;
								}
							}
							break;
						}
					}
					// Redrawing makes convert parse goods_list again, so the reviewed item now
					// shows as commented.
					adapter.notifyDataSetChanged();
				}
			});
		}
	}

	private class NotPaymentAdapter extends CommonAdapter {

		public NotPaymentAdapter(Context context, List mDatum, int resItemID) {
			super(context, mDatum, resItemID);
		}

		@Override
		public void convert(Object o, ViewHolder holder, int position) {
			final Map<String, Object> map = (Map<String, Object>) o;
			holder.setText(R.id.tv_order_no, getString(R.string.text_f_order_no,
					map.get
							("order_sn")));
			// goods_list is parsed again on every bind, so changes written back into the order map
			// appear on the next redraw.
			final List<Map<String, Object>> ls = JsonFormat.formatArray(map
					.get("goods_list"), new String[]{"shop_id",
					"goods_id", "goods_name", "goods_number", "goods_price",
					"is_comment", "home_img"});
			// Every order in this list shows the completed status and hides the payment section.
			holder.setText(R.id.tv_order_status, getString(R.string.text_the_deal));
			holder.setVisible(R.id.lin_payment, View.GONE);
			ListView lv = holder.getView(R.id.lv);
			// Each goods row is given its order's id so that the review click can pass it as
			// s_order_id.
			for (Map<String, Object> chidMap : ls) {
				chidMap.put("order_id", map.get("order_id"));
			}
			// Recycled rows keep their inner adapter, and resetData swaps in this order's goods
			// instead of building a new adapter.
			if (lv.getAdapter() == null)
				lv.setAdapter(new GoodsListAdapter(getActivity(), ls,
						R.layout.lay_shopping_order_lv_item));
			else
				((CommonAdapter) lv.getAdapter()).resetData(ls);
		}

		private class GoodsListAdapter extends CommonAdapter {
			public GoodsListAdapter(Context context, List mDatum, int
					resItemID) {
				super(context, mDatum, resItemID);
			}

			@Override
			public void convert(Object o, ViewHolder holder, int position) {
				final Map<String, Object> map = (Map<String, Object>) o;
				holder.setText(R.id.tv_goods_name, map.get("goods_name"));
				holder.setText(R.id.tv_num, "x" + map.get("goods_number"));
				holder.setText(R.id.tv_unit_price, "¥ " + map.get("goods_price"));
				holder.setTextColor(R.id.tv_status, getResources().getColor(R.color.c_999999));
				// is_comment is compared with the Integer 0. A value of 0 shows the
				// waiting-for-review label and a review action; any other value shows the reviewed
				// label and hides the action while keeping its space (INVISIBLE).
				if (map.get("is_comment").equals(0)) {
					holder.setText(R.id.tv_status, getString(R.string.text_wait_comment));
					holder.setVisible(R.id.tv_status_action, View.VISIBLE);
					holder.getView(R.id.tv_status_action).setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Opens the review screen for a result under REQUEST_CODE,
									// passing this item's values in the key order that
									// ReviewGoodsFrag reads.
									startFragmentForResult(new ReviewGoodsFrag
													().setArgument(new String[]{
																	"s_shop_id", "s_order_id",
																	"s_goods_id", "s_goods_img",
																	"s_goods_name", "s_goods_price"}, new
																	Object[]{map.get("shop_id"),
																	map.get("order_id"), map.get("goods_id"),
																	map.get("home_img"), map.get("goods_name"),
																	map.get("goods_price")})
											, ReviewGoodsFrag.REQUEST_CODE);
								}
							});
				} else {
					holder.setText(R.id.tv_status, getString(R.string.text_have_comment));
					holder.setVisible(R.id.tv_status_action, View.INVISIBLE);
				}
			}
		}
	}
}
