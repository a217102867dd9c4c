/*
 * Shows one shop's details and its customer comments, and lets the user collect or un-collect the
 * shop. initView binds the widgets. initEvent then reads the shop id from the "s_id" argument,
 * scales the views and sends two requests: one for the shop details and one for the first comment
 * page. Replies arrive in onConnComplete keyed by a request number, and the screen is updated by
 * posting messages through sendMessage rather than by setting views there. Comments fill mDatum,
 * which ShopDetailsAdapter shows, and each comment row nests a ShopImageAdapter for its photos.
 * When a target fragment exists, leaving the screen hands the collect label back to it as a
 * result.
 */
package com.calvora.ztx.shopping;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calvora.ztx.common.BaseFragment;
import com.calvora.ztx.common.CommonAdapter;
import com.calvora.ztx.common.ImageLoad;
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

public class ShopDetailsFrag extends BaseFragment implements ReloadSwipeListView.onRefreshListener, TextWatcher {

	/**
	 * Request code given to setResult when the collect state is handed back to the target
	 * fragment.
	 */
	public static final int REQUEST_CODE = 0x11;

	private ReloadSwipeListView lv;

	/**
	 * Comment rows, each a map of the fields parsed in case 1 of onConnComplete. The list is
	 * shared with the adapter, so changes are posted together with the adapter through the
	 * adapter-change message.
	 */
	private List mDatum;

	private ShopDetailsAdapter adapter;

	/**
	 * id is the shop id and is sent by all the requests. mobile feeds the dial action and is empty
	 * until the details reply arrives. commentPage keeps the curPage of the last comment reply.
	 */
	private String id, longitude, latitude, mobile, commentPage;

	private TextView tvShopName, tvOperationTime, tvUpToSend, tvDistribution, tvShopDescribe, tvAddress, tvServicePhone, tvComments, tvCollect, tvMore;

	private ImageView ivShop;

	private View linDeliveryInfo;

	/**
	 * Flipped on each collect tap, so two taps cancel out. When it is true the result sent back is
	 * RESULT_OK, otherwise RESULT_CANCELED.
	 */
	private boolean isCollect;

	@Override
	protected void initEvent(Bundle savedInstanceState) {

		setTopBarListener();

		mDatum = new ArrayList();

		adapter = new ShopDetailsAdapter(getActivity(), mDatum, R.layout.lay_goods_details_item);

		lv.setAdapter(adapter);

		lv.setOnRefreshListener(this);

		// The arguments must carry "s_id": if the entry is null, toString throws before any
		// request is sent.
		id = getArgument("s_id").get("s_id").toString();

		compatibleScale(new View[] { ivShop }, new int[] { 278 });

		compatTextSize(new View[] { tvShopName, tvCollect, tvOperationTime, tvUpToSend, tvDistribution, tvShopDescribe, tvAddress, tvServicePhone, tvComments, tvMore });

		compatTextSize(new int[] { R.id.tv_ic_temp, R.id.tv_ic_temp1, R.id.tv_ic_temp2, R.id.tv_ic_temp3, R.id.tv_ic_temp4, R.id.tv_ic_temp5, R.id.tv_ic_temp6 });

		compatibleScaleHeight(new View[] { tvComments }, new int[] { 100 });

		compatibleScaleHeight(new int[] { R.id.v_temp, R.id.v_temp1 }, 40);

		// Shop detail request. Replies numbered other than 1, 3 and 4 fall to the default branch
		// and are parsed as shop details.
		openUrl("https://api.shop.example/index.php/app/shop/Nearby/shopDetail", new String[] { "sess_id", "id" }, new String[] { getSessId(), id }, null, null, true, true);
		
		// First comment page, sent as request 1. onRefresh repeats the same call.
		openUrl("https://api.shop.example/index.php/app/shop/ShopComment/index", new String[] { "sess_id", "shop_id" }, new String[] { getSessId(), id }, null, null, 1, true, true);

		setOnClick(new int[] { R.id.tv_collect, R.id.tv_more, R.id.rl_service_phone, R.id.lin_address_group, R.id.tv_collect });

	}

	@Override
	public void initView() {
		lv = (ReloadSwipeListView) findViewById(R.id.lv);
		tvShopName = (TextView) findViewById(R.id.tv_shop_name);
		tvOperationTime = (TextView) findViewById(R.id.tv_operation_time);
		tvUpToSend = (TextView) findViewById(R.id.tv_up_to_send);
		tvDistribution = (TextView) findViewById(R.id.tv_distribution_money);
		tvShopDescribe = (TextView) findViewById(R.id.tv_shop_describe);
		tvAddress = (TextView) findViewById(R.id.tv_address);
		tvServicePhone = (TextView) findViewById(R.id.tv_service_phone);
		tvComments = (TextView) findViewById(R.id.tv_comments);
		ivShop = (ImageView) findViewById(R.id.iv_shop_img);
		tvCollect = (TextView) findViewById(R.id.tv_collect);
		tvMore = (TextView) findViewById(R.id.tv_more);
		linDeliveryInfo = findViewById(R.id.lin_delivery_info);

		// Watching the description lets afterTextChanged collapse it once the details reply sets a
		// text that spans more than one line.
		tvShopDescribe.addTextChangedListener(this);
	}

	@Override
	public int inflater() {
		return R.layout.lay_shop_details;
	}

	@Override
	public void onConnComplete(String result, int which) throws IOException {
		switch (which) {
		case 1:
			// The refresh indicator is stopped before parsing, so a parse error further down does
			// not leave it running.
			lv.onRefreshComplete();
			Map<String, Object> map = JsonFormat.formatJson(result, new String[] { "ret", "page" });
			Map<String, Object> page = JsonFormat.formatJson(map.get("page"), new String[] { "total", "curPage" });
			commentPage = page.get("curPage").toString();
			// Hands the adapter, its backing list and the parsed rows to the message handler,
			// which applies the change.
			sendMessage(null, null, new BaseAdapterBean(adapter, mDatum, JsonFormat.formatArray(map.get("ret"), new String[] { "id", "shop_id", "user_name", "user_id", "user_photo", "order_id", "goods_id", "content", "images", "is_reply", "reply", "score", "reply_time", "add_time", "status" }), true), MessageHandler.WHAT_CHANGE_ADAPTER);
			// For example, a total of 12 gives the all-comments label followed by "(12)".
			sendMessage(tvComments, getString(R.string.text_all_comments) + "(" + page.get("total") + ")", null, MessageHandler.WHAT_SET_TEXT);
			break;
		case 3:
			sendMessage(tvCollect, getString(R.string.text_have_collect), null, MessageHandler.WHAT_SET_TEXT);
			break;
		case 4:
			sendMessage(tvCollect, getString(R.string.text_collect), null, MessageHandler.WHAT_SET_TEXT);
			break;
		default:
			map = JsonFormat.formatJson(result, new String[] { "id", "shop_name", "shop_logo", "address", "mobile", "open_time", "close_time", "longitude", "latitude", "exchange_rate", "shop_money", "total_money", "score", "is_delivery", "delivery_price", "send_price", "delivery_info", "goods_total", "shop_info", "is_collect" });
			// Missing coordinates become "0", so these fields hold a string rather than null.
			longitude = Utils.isEmpty(map.get("longitude"))?"0":map.get("longitude").toString();
			latitude = Utils.isEmpty(map.get("latitude"))?"0":map.get("latitude").toString();
			mobile = Utils.isEmpty(map.get("mobile")) ? "" : map.get("mobile").toString();
			sendMessage(tvShopName, map.get("shop_name"), null, MessageHandler.WHAT_SET_TEXT);
			sendMessage(tvOperationTime, map.get("open_time") + "~" + map.get("close_time"), null, MessageHandler.WHAT_SET_TEXT);
			sendMessage(tvShopDescribe, map.get("shop_info"), null, MessageHandler.WHAT_SET_TEXT);
			sendMessage(tvAddress, map.get("address"), null, MessageHandler.WHAT_SET_TEXT);
			sendMessage(tvServicePhone, getString(R.string.text_f_shop_service, mobile), null, MessageHandler.WHAT_SET_TEXT);
			// An is_collect equal to 0 shows the collect label and any other value shows the
			// collected label. onClick later reads this label to choose which collect request to
			// send.
			sendMessage(tvCollect, (map.get("is_collect").equals(0))?getString(R.string.text_collect):getString(R.string.text_have_collect), null, MessageHandler.WHAT_SET_TEXT);
			// When is_delivery is "on", the minimum order and the shipping fee are filled in.
			// Otherwise the delivery block is made INVISIBLE, so it is hidden but still takes up
			// its space.
			if (map.get("is_delivery").equals("on")) {
				sendMessage(tvUpToSend, getString(R.string.text_f_money_send, map.get("send_price")), null, MessageHandler.WHAT_SET_TEXT);
				sendMessage(tvDistribution, getString(R.string.text_f_shipping_fee, map.get("delivery_price")), null, MessageHandler.WHAT_SET_TEXT);
			} else
				sendMessage(linDeliveryInfo, null, View.INVISIBLE, MessageHandler.WHAT_VISIBLE);
			Utils.loadImage(map.get("shop_logo").toString(), ivShop, ImageLoad.LoadType.URL, null);
			break;
		}
	}

	@Override
	public void onConnError(String result, int which) {
		// Only the comment request drives the refresh indicator, so only an error on request 1
		// needs to stop it.
		if (which == 1)
			lv.onRefreshComplete();
	}

	@Override
	public void onBackground(int which) {

	}

	@Override
	public void onLeftClickListener() {
		// When the fragment was opened for a result, the collect label is returned under
		// "s_collect". Otherwise the fragment just pops the back stack.
		if (getTargetFragment() != null) {
			Intent intent = new Intent();
			intent.putExtra("s_collect", tvCollect.getText());
			setResult(REQUEST_CODE, isCollect ? Activity.RESULT_OK : Activity.RESULT_CANCELED, intent);
		} else
			popBackStack();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isDo = false;
		// The back key is handled here only when a target fragment exists, which mirrors
		// onLeftClickListener. Every other key or case goes to the base class.
		if (getTargetFragment() != null && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			Intent intent = new Intent();
			intent.putExtra("s_collect", tvCollect.getText());
			setResult(REQUEST_CODE, isCollect ? Activity.RESULT_OK : Activity.RESULT_CANCELED, intent);
			isDo = true;
		} else
			isDo = super.onKeyDown(keyCode, event);
		return isDo;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_collect:
			isCollect = !isCollect;
			// The label decides the request: the collect text sends Collect/add as request 3, and
			// any other text sends Collect/delete as request 4. The reply to either request then
			// swaps the label.
			if (tvCollect.getText().equals(getString(R.string.text_collect)))
				openUrl("https://api.shop.example/index.php/app/shop/Collect/add", new String[] { "sess_id", "shop_id" }, new String[] { getSessId(), id }, null, null, 3, true, true);
			else {
				openUrl("https://api.shop.example/index.php/app/shop/Collect/delete", new String[] { "sess_id", "shop_id" }, new String[] { getSessId(), id }, null, null, 4, true, true);
			}
			break;
		case R.id.tv_more:
			TextView tvMore = (TextView) v;
			// Toggles the description between the full multi-line text and a single ellipsized
			// line, and switches this link's label between the more and shrink texts.
			if (tvMore.getText().equals(getString(R.string.text_more))) {
				tvShopDescribe.setSingleLine(false);
				tvShopDescribe.setEllipsize(null);
				tvMore.setText(getString(R.string.text_shrink));
			} else {
				tvShopDescribe.setEllipsize(TextUtils.TruncateAt.END);
				tvShopDescribe.setSingleLine(true);
				tvMore.setText(getString(R.string.text_more));
			}
			break;
		case R.id.rl_service_phone:
			// Dials whatever mobile holds, which is the empty string until the details reply has
			// been handled.
			Utils.callDial(getActivity(), mobile);
			break;
		}
	}

	private class ShopDetailsAdapter extends CommonAdapter {

		public ShopDetailsAdapter(Context context, List mDatum, int resItemID) {
			super(context, mDatum, resItemID);
		}

		@Override
		public void convert(Object item, ViewHolder holder, int position) {
			// Sets the text sizes for the nickname, comment and date views, in that order.
			compatTextSize(new float[] { 40f, 47f, 40f }, new View[] { holder.getView(R.id.tv_nickname), holder.getView(R.id.tv_comment), holder.getView(R.id.tv_date) });
			Map<String, Object> datum = (Map<String, Object>) item;
			holder.setText(R.id.tv_nickname, datum.get("user_name"));
			holder.setText(R.id.tv_comment, datum.get("content"));
			holder.setText(R.id.tv_date, Utils.formatUnixDate(datum.get("add_time"), "yyyy-MM-dd HH:mm", true));
			RatingBar ratingBar = (RatingBar) holder.getView(R.id.rating);
			// The score is read through its string form, so it must parse as a float.
			ratingBar.setRating(Float.valueOf(datum.get("score").toString()));
			GridView gv = (GridView) holder.getView(R.id.gv);
			// Each bind parses this row's images field into a list of addresses and gives it a new
			// image adapter.
			gv.setAdapter(new ShopImageAdapter(getActivity(), JsonFormat.formatArray(datum.get("images")), R.layout.lay_goods_details_iv_item));
		}
	}

	private class ShopImageAdapter extends CommonAdapter {

		public ShopImageAdapter(Context context, List mDatum, int resItemID) {
			super(context, mDatum, resItemID);
		}

		@Override
		public void convert(Object item, ViewHolder holder, int position) {
			compatibleScale(new View[] { holder.getView(R.id.iv_comment_img) }, new int[] { 172 });
			// Each item is an image address that is loaded as a URL into the scaled image view.
			holder.setImageViewByAddress(R.id.iv_comment_img, item, ImageLoad.LoadType.URL, null);
		}
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh reloads the comments as request 1, so the reply takes the same path as
		// the first load.
		openUrl("https://api.shop.example/index.php/app/shop/ShopComment/index", new String[] { "sess_id", "shop_id" }, new String[] { getSessId(), id }, null, null, 1, true, true);
	}

	@Override
	public void onRefreshStateChange(boolean isInTouching, byte status, PtrIndicator ptrIndicator) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// getLineCount reflects the current layout. When the description spans more than one line,
		// the more link is shown and the text collapses to one ellipsized line.
		if (tvShopDescribe.getLineCount() > 1) {
			tvMore.setVisibility(View.VISIBLE);
			tvShopDescribe.setEllipsize(TextUtils.TruncateAt.END);
			tvShopDescribe.setSingleLine(true);
		}
	}
}
