/*
 * Lets the user rate and review one purchased item with up to five photos, then posts the review.
 * initEvent reads the goods details from the fragment arguments and fills the header. Photos come
 * from the camera or ImagePickActivity and collect as file paths in mDatum, which the grid adapter
 * shows. When the post succeeds, onConnComplete hands the order and goods ids back to the caller
 * under REQUEST_CODE.
 */
package com.calvora.ztx.personal_center;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.calvora.ztx.act.ImagePickActivity;
import com.calvora.ztx.common.BaseFragment;
import com.calvora.ztx.common.CommonAdapter;
import com.calvora.ztx.common.Cons;
import com.calvora.ztx.common.ImageLoad;
import com.calvora.ztx.common.ViewHolder;
import com.calvora.ztx.util.ExternalFileHelper;
import com.calvora.ztx.util.MessageHandler;
import com.calvora.ztx.util.Utils;
import com.calvora.ztx.view.IOSDialog;
import com.ztx.mfqq.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReviewGoodsFrag extends BaseFragment implements IOSDialog.IOSOnClickListener {


	private RatingBar rating;
	private EditText etReview;
	private GridView gv;
	/**
	 * address holds the file path chosen for the pending camera shot; it is set before the camera
	 * starts and read when its result returns.
	 */
	private String address, shopId, orderId, goodsId;
	/**
	 * Local file paths of the chosen photos, shared by the grid adapter, the five-photo limit
	 * checks and the upload.
	 */
	private List<String> mDatum;
	private ReviewImgAdapter adapter;
	private final int TAKE_PHOTO = 18;
	/**
	 * Callers pass this request code to startFragmentForResult, and onConnComplete reports back
	 * under the same code.
	 */
	public static final int REQUEST_CODE = 30;

	@Override
	protected void initEvent(Bundle savedInstanceState) {
		setTopBarListener();
		Map<String, Object> map = getArgument(new String[]{"s_shop_id",
				"s_order_id",
				"s_goods_id", "s_goods_img", "s_goods_name", "s_goods_price"});
		shopId = map.get("s_shop_id").toString();
		orderId = map.get("s_order_id").toString();
		goodsId = map.get("s_goods_id").toString();
		// The date shown is today's date, formatted as yyyy-MM-dd; it is not read from the
		// arguments.
		setText(new int[]{R.id.tv_goods_name, R.id.tv_price, R.id.tv_date}, new
				String[]{map.get("s_goods_name").toString(), "¥ " + map.get("s_goods_price").toString(),
				Utils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd",
						true)});
		Utils.loadImage(map.get("s_goods_img"), (ImageView) findViewById(R.id.iv_goods_img),
				ImageLoad.LoadType.URL, Cons.THUMBNAIL.T_300);
		setOnClick(new int[]{R.id.rl_temp, R.id.tv_comment});
		mDatum = new ArrayList<>();
		gv.setAdapter(adapter = new ReviewImgAdapter(getActivity(), mDatum,
				R.layout.lay_simple_round_imageview));
		compatibleScale(new int[]{R.id.iv_goods_img, R.id.rl_temp}, new
				int[]{174, 136});
		compatTextSize(new View[]{etReview});
	}

	@Override
	public void initView() {
		rating = (RatingBar) findViewById(R.id.rating);
		etReview = (EditText) findViewById(R.id.et_review);
		gv = (GridView) findViewById(R.id.gv);
	}

	@Override
	public void onLeftClickListener() {
		popBackStack();
	}

	@Override
	public int inflater() {
		return R.layout.lay_review_goods;
	}

	@Override
	public void onConnComplete(String result, int which) throws IOException {
		Intent intent = new Intent();
		intent.putExtra("order_id", orderId);
		intent.putExtra("goods_id", goodsId);
		setResult(REQUEST_CODE, Activity.RESULT_OK, intent);
	}

	@Override
	public boolean isShowWindow(int which) {
		return true;
	}

	@Override
	public void onConnError(String result, int which) {

	}

	@Override
	public void onBackground(int which) {

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_temp:
				// At five photos the add button only shows a toast, so the chooser dialog does not
				// open past the limit.
				if (mDatum.size() >= 5) {
					sendMessage(null, getString(R.string.text_max_5_pic), null,
							MessageHandler.WHAT_TOAST);
					break;
				}
				new IOSDialog(getActivity()).builder()
						.addListItem(getString(R.string.text_take_photo), 0,
								this)
						.addListItem(getString(R.string.text_choose_photo), 0,
								this)
						.show();
				break;
			case R.id.tv_comment:
				// A review needs text or at least one photo; empty text with no photos is refused
				// with a toast.
				if (TextUtils.isEmpty(etReview.getText()) && mDatum.size() <= 0) {
					sendMessage(null, getString(R.string.text_say_something),
							null, MessageHandler.WHAT_TOAST);
					break;
				}
				// Every photo is sent under the same form key "images", so keys and paths form
				// parallel arrays of equal length; for two photos the keys are
				// {"images","images"}.
				String[] imagePaths = new String[mDatum.size()];
				String[] imageKeys = new String[imagePaths.length];
				mDatum.toArray(imagePaths);
				for (int i = 0; i < imagePaths.length; i++) {
					imageKeys[i] = "images";
				}
				openUrl("https://api.app.example/index.php/app/shop/ShopComment/add", new String[]{
								"sess_id", "shop_id", "order_id", "goods_id", "content", "score"},
						new String[]{getSessId(), shopId, orderId, goodsId, etReview
								.getText().toString(), rating.getRating() + ""}, imageKeys, mDatum.toArray(imagePaths), true, true);
				break;
		}
	}

	@Override
	public void onClick(int which, String text, Object mTag) {
		// which is the index of the dialog item, in the order the items were added: 0 for the
		// camera, 1 for the picker.
		switch (which) {
			case 0://拍照
				// The file name is the current time in milliseconds plus .png, so each shot gets
				// its own name; the camera writes to it through EXTRA_OUTPUT.
				File out = new File(address = ExternalFileHelper.getPath(System.currentTimeMillis() + ".png"));
				Uri uri = Uri.fromFile(out);
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(intent, TAKE_PHOTO);
				break;
			case 1://相册
				Intent intent1 = new Intent(getActivity(),
						ImagePickActivity.class);
				// The picker is capped at the room left: with 3 photos already chosen, max_select
				// is 2.
				intent1.putExtra("max_select", 5 - mDatum.size());
				startActivityForResult(intent1, ImagePickActivity.CHOOSE_PHOTO);
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, so a cancelled shot does not add its path.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case TAKE_PHOTO:
					mDatum.add(address);
					adapter.notifyDataSetChanged();
					break;
				case ImagePickActivity.CHOOSE_PHOTO:
					// The picker returns its chosen paths as a string list under "pickImage".
					mDatum.addAll(data.getStringArrayListExtra("pickImage"));
					adapter.notifyDataSetChanged();
					break;
			}
		}
	}

	private class ReviewImgAdapter extends CommonAdapter {

		public ReviewImgAdapter(Context context, List mDatum, int resItemID) {
			super(context, mDatum, resItemID);
		}

		@Override
		public int getCount() {
			// At most five cells are shown even if mDatum holds more; with seven paths, five cells
			// are shown.
			return mDatum.size() < 5 ? mDatum.size() : 5;
		}

		@Override
		public void convert(Object o, ViewHolder holder, int position) {
			compatibleScale(new View[]{holder.getView(R.id.iv_img)}, new
					int[]{148});
			holder.setImageViewByAddress(R.id.iv_img, o, ImageLoad
					.LoadType.FILE, null);
		}
	}
}
