/*
 * Lists the user's favorite shops, with a swipe-to-delete action and a tap that opens the shop's
 * page. The list request returns rows, which are handed to the message handler together with the
 * adapter and the shared mDatum list to update the adapter. A delete posts with request code 1,
 * and that completion requests the whole list again, so the row disappears only after the server
 * has removed it. Leaving by the top-bar button or any key sets RESULT_OK before finishing.
 */
package com.calvora.ztx.personal_center;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RatingBar;

import com.calvora.ztx.common.BaseFragment;
import com.calvora.ztx.common.CommonAdapter;
import com.calvora.ztx.common.ImageLoad;
import com.calvora.ztx.common.ViewHolder;
import com.calvora.ztx.entity.BaseAdapterBean;
import com.calvora.ztx.entity.ScreenInfo;
import com.calvora.ztx.shopping.LifeMarketShopFrag;
import com.calvora.ztx.shopping.ShopCenterFrag;
import com.calvora.ztx.shopping.TakeOutShopFrag;
import com.calvora.ztx.swipelistview.SwipeMenu;
import com.calvora.ztx.swipelistview.SwipeMenuCreator;
import com.calvora.ztx.swipelistview.SwipeMenuItem;
import com.calvora.ztx.swipelistview.SwipeMenuListView;
import com.calvora.ztx.util.JsonFormat;
import com.calvora.ztx.util.MessageHandler;
import com.ztx.mfqq.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CollectFrag extends BaseFragment implements SwipeMenuListView.OnMenuItemClickListener, AdapterView.OnItemClickListener {
	private SwipeMenuListView lv;
	/**
	 * Rows shown by the adapter. The message handler fills it, and the swipe menu position indexes
	 * it directly.
	 */
	private List mDatum;
	private CollectAdapter adapter;
	public static final int REQUEST_CODE = 51;
	@Override
	protected void initEvent(Bundle savedInstanceState) {
		// The list and adapter are created before the first request so its response has something
		// to fill.
		mDatum = new ArrayList();
		adapter = new CollectAdapter(getActivity(), mDatum, R.layout.lay_surrounding_item);
		lv.setAdapter(adapter);
		setTopBarListener();
		openUrl("https://api.shop.example/index.php/app/shop/Collect/index", new String[] { "sess_id" },
				new String[] { getSessId() }, null, null, true,true);
		// One red delete item, 85 dip wide, is the only menu entry, so it always arrives as index
		// 0.
		lv.setMenuCreator(new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {

				SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
				deleteItem.setBackground(R.color.c_ef4437);
				deleteItem.setWidth(ScreenInfo.dip2Px(85));
				deleteItem.setTitle(R.string.text_delete);
				deleteItem.setTitleColor(getResources().getColor(
						android.R.color.white));
				deleteItem.setTitleSize(20);
				menu.addMenuItem(deleteItem);
			}
		});

		lv.setOnMenuItemClickListener(this);
		lv.setOnItemClickListener(this);
	}

	@Override
	public void initView() {
		lv = (SwipeMenuListView) findViewById(R.id.lv);
	}

	@Override
	public int inflater() {
		return R.layout.lay_collect;
	}

	@Override
	public void onConnComplete(String result, int which) throws IOException {
		// Code 1 marks a finished delete; the list is fetched again rather than the row being
		// removed locally.
		if (which == 1) {
			openUrl("https://api.shop.example/index.php/app/shop/Collect/index", new String[] { "sess_id" },
					new String[] { getSessId() }, null, null, true,true);
		} else {
			// Each row becomes a map with these keys; show_type and send_price are read later by
			// onItemClick.
			sendMessage(
					null,
					null,
					new BaseAdapterBean(adapter, mDatum, JsonFormat
							.formatArray(result, new String[] { "id",
									"shop_name", "shop_logo", "address",
									"count", "sum", "score","show_type","send_price" }), true),
					MessageHandler.WHAT_CHANGE_ADAPTER);
		}
	}

	@Override
	public void onConnError(String result, int which) {
		// On error, null is passed as the new rows with the same adapter and list.
		sendMessage(null, null, new BaseAdapterBean(adapter, mDatum, null, true), MessageHandler.WHAT_CHANGE_ADAPTER);
	}

	@Override
	public void onBackground(int which) {
	}

	@Override
	public void onLeftClickListener() {
		getActivity().setResult(Activity.RESULT_OK, null);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for every key code, so any key press here closes the screen with RESULT_OK.
		getActivity().setResult(Activity.RESULT_OK, null);
		finish();
		return true;
	}

	@Override
	public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
		// The menu position indexes mDatum directly, which relies on the adapter showing mDatum in
		// the same order.
		Map<String, Object> map = (Map) mDatum.get(position);
		switch (index) {
		case 0:
			openUrl(
					"https://api.shop.example/index.php/app/shop/Collect/delete",
					new String[] { "sess_id", "shop_id" },
					new String[] { getSessId(), map.get("id").toString() },
					null, null, 1, true,true);
			break;

		default:
			break;
		}
		return false;
	}

	/**
	 * Binds each favorite map to one lay_surrounding_item row: logo loaded by URL and scaled,
	 * name, formatted comment count, address, distance and star rating.
	 */
	private class CollectAdapter extends CommonAdapter {

		public CollectAdapter(Context context, List mDatum, int resItemID) {
			super(context, mDatum, resItemID);
		}

		@Override
		public void convert(Object item, ViewHolder holder, int position) {
			Map<String, Object> map = (Map<String, Object>) item;
			holder.setImageViewByAddress(R.id.iv_shop_img,
					map.get("shop_logo"), ImageLoad.LoadType.URL, null);
			compatibleScale(
					new View[] { holder.getView(R.id.iv_shop_img) },
					new int[] { 300 }, new int[] { 240 });
			holder.setText(R.id.tv_shop_name, map.get("shop_name"));
			holder.setText(R.id.tv_comments, getString(R.string.text_f_comments, map
					.get("count")));
			holder.setText(R.id.tv_address, map.get("address"));
			holder.setText(R.id.tv_distance, 7);
			RatingBar rb = holder.getView(R.id.rating);
			// score must parse as a float; a non-numeric value throws NumberFormatException.
			rb.setRating(Float.valueOf(map.get("score").toString()));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Map<String, Object> map = (Map<String, Object>) parent
				.getItemAtPosition(position);
		// show_type chooses the shop screen. "1" opens ShopCenterFrag with only the id, while "2"
		// and "3" open the takeout and market shop screens with id, name, logo and send_price. Any
		// other value does nothing.
		switch (map.get("show_type").toString()) {
		case "1":
			replaceFragment(new ShopCenterFrag().setArgument(new String[] {
					"s_id" }, new Object[] { map.get("id") }), true);
			break;
		case "2":
			replaceFragment(
					new TakeOutShopFrag()
							.setArgument(
									new String[] { "s_id", "s_name",
											"s_shop_logo", "s_send_price" },
									new Object[] { map.get("id"),
											map.get("shop_name"),
											map.get("shop_logo"),
											map.get("send_price") }), true);
			break;
		case "3":
			replaceFragment(new LifeMarketShopFrag().setArgument(new String[] {
					"s_id", "s_name", "s_shop_logo", "s_send_price" },
					new Object[] { map.get("id"), map.get("shop_name"),
							map.get("shop_logo"), map.get("send_price") }),
					true);
			break;

		default:
			break;
		}
	}
}
