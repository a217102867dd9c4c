/*
 * Lets the user write a text post, attach local images and upload it as one multipart request.
 * mDatum holds image paths followed by a null placeholder, which the grid shows as an add cell.
 * Tapping that cell offers camera capture or gallery picking, and onActivityResult inserts the
 * returned paths ahead of the placeholder. The top bar's right action is enabled only when there
 * is text or at least one image; this is rechecked after each text edit and each adapter refresh.
 * Submitting sends the session id, the text and every path except the placeholder; on success the
 * fragment returns RESULT_OK and closes.
 */
package com.calvora.ztx.neighbor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.calvora.ztx.act.ImagePickActivity;
import com.calvora.ztx.common.BaseFragment;
import com.calvora.ztx.common.CommonAdapter;
import com.calvora.ztx.common.ImageLoad;
import com.calvora.ztx.common.ViewHolder;
import com.calvora.ztx.util.ExternalFileHelper;
import com.calvora.ztx.util.InputHelper;
import com.calvora.ztx.util.MessageHandler;
import com.calvora.ztx.util.Utils;
import com.calvora.ztx.view.IOSDialog;
import com.calvora.ztx.view.ProgressPopupWindow;
import com.calvora.ztx.view.TopBar;
import com.ztx.mfqq.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ApplyDynamicFrag extends BaseFragment implements AdapterView.OnItemClickListener, IOSDialog.IOSOnClickListener, TextWatcher {
	private TopBar topBar;
	private EditText etDynamic;
	private GridView gv;
	private ImageAdapter adapter;
	private List<String> mDatum;
	public static final int REQUEST_CODE = 19;
	private final int TAKE_PHOTO = 18;
	/**
	 * Path chosen for the pending camera capture; onActivityResult reads it back when TAKE_PHOTO
	 * returns.
	 */
	private String address;

	@Override
	protected void initEvent(Bundle savedInstanceState) {
		mDatum = new ArrayList<String>();
		// trailing null entry is the "add image" cell
		mDatum.add(null);
		topBar.setOnTopBarClickListener(this);
		topBar.setTextColor(getResources().getColorStateList(R.color.bg_selector_state_white_to_a8dcf6));
		// Starts disabled because the list holds only the placeholder and the text box is empty.
		topBar.setRightTextEnable(false);
		gv.setAdapter(adapter = new ImageAdapter(getActivity(), mDatum, R.layout.lay_simple_imageview_80));
		gv.setOnItemClickListener(this);
		etDynamic.addTextChangedListener(this);
		compatTextSize(new View[] { etDynamic });
		compatibleScaleHeight(new int[] { R.id.v_temp }, 45);
	}

	@Override
	public void initView() {
		topBar = (TopBar) findViewById(R.id.topbar);
		etDynamic = (EditText) findViewById(R.id.et_dynamic);
		gv = (GridView) findViewById(R.id.gv);
	}

	@Override
	public int inflater() {
		return R.layout.lay_apply_dynamic;
	}

	@Override
	public void onConnComplete(String result, int which) throws IOException {
		sendMessage(null, getString(R.string.text_release_success), null, MessageHandler.WHAT_TOAST);
		InputHelper.hideInput(etDynamic);
		// RESULT_OK tells the caller that a post was published.
		getActivity().setResult(Activity.RESULT_OK, null);
		finish();
	}

	@Override
	public void onConnError(String result, int which) {}

	@Override
	public void onBackground(int which) {}

	@Override
	public void onRightClickListener() {
		// size - 1 leaves out the trailing null placeholder: two paths plus the placeholder give
		// arrays of length 2, copied from indexes 0 and 1.
		String[] fileKeys = new String[mDatum.size() - 1];
		String[] fileValues = new String[mDatum.size() - 1];
		for (int i = 0; i < fileKeys.length; i++) {
			fileValues[i] = mDatum.get(i);
		}
		for (int i = 0; i < fileKeys.length; i++) {
			fileKeys[i] = "file[]";
		}
		// Every file goes under the same key "file[]", so the images arrive as one array field;
		// empty text is sent as "".
		openUrl("https://api.community-app.example/index.php/app/sns/tweet/sendTweet", new String[] { "sess_id", "text" },
				new String[] { getSessId(), TextUtils.isEmpty(etDynamic.getText()) ? "" : etDynamic.getText().toString() }, fileKeys, fileValues, true, true);
	}

	@Override
	public void onProgressPopupShow(ProgressPopupWindow progressPopup, int which) {
		progressPopup.setMessage(null);
	}

	@Override
	public boolean isShowWindow(int which) {
		// Returning true shows the progress popup for every request.
		return true;
	}

	@Override
	public void onLeftClickListener() {
		InputHelper.hideInput(etDynamic);
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only the last cell, the add placeholder, opens the dialog; taps on image cells do
		// nothing.
		if (position == parent.getCount() - 1) {
			new IOSDialog(getActivity()).builder().addListItem(getString(R.string.text_take_photo), 0, this).addListItem(getString(R.string.text_choose_photo), 0, this)
					.show();
		}
	}

	@Override
	public void onClick(int which, String text, Object mTag) {
		// A which of 0 starts the camera and 1 opens the image picker; other values are ignored.
		switch (which) {
			case 0:
				// A timestamped file name gives each capture its own file, and EXTRA_OUTPUT makes
				// the camera write the image there.
				address = ExternalFileHelper.getPath(System.currentTimeMillis() + ".png");
				File file = new File(address);
				Uri uri = Uri.fromFile(file);
				Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				i.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(i, TAKE_PHOTO);
				break;
			case 1:
				Intent intent = new Intent(getActivity(), ImagePickActivity.class);
				startActivityForResult(intent, ImagePickActivity.CHOOSE_PHOTO);
				break;
			default:
				break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	@Override
	public void afterTextChanged(Editable s) {
		// && binds tighter than ||, so the button is enabled by non-blank text or by any attached
		// image. For example, "  " with no images has length 2 but trims to empty, so the button
		// stays disabled.
		if (s.length() > 0 && !TextUtils.isEmpty(s.toString().trim()) || mDatum.size() > 1) {
			topBar.setRightTextEnable(true);
		} else {
			topBar.setRightTextEnable(false);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case ImagePickActivity.CHOOSE_PHOTO:
					List<String> list = data.getStringArrayListExtra("pickImage");
					// Inserting at 0 keeps the null placeholder last, which the upload arrays and
					// the add-cell click check rely on.
					mDatum.addAll(0, list);
					break;
				case TAKE_PHOTO:
					mDatum.add(0, address);
					break;
				default:
					break;
			}
			// The overridden notifyDataSetChanged also rechecks whether the send button is
			// enabled.
			adapter.notifyDataSetChanged();
		}
	}

	private class ImageAdapter extends CommonAdapter {

		public ImageAdapter(Context context, List mDatum, int resItemID) {
			super(context, mDatum, resItemID);
		}

		@Override
		public void convert(Object item, ViewHolder holder, int position) {
			// A null item is the placeholder, so it shows the add icon instead of loading a file.
			if (Utils.isEmpty(item)) {
				holder.getView(R.id.iv_img).setTag(null);
				holder.setImageResource(R.id.iv_img, R.drawable.icon_add_img);
			} else {
				holder.setImageViewByAddress(R.id.iv_img, item, ImageLoad.LoadType.FILE, null);
			}
			compatibleScale(new View[] { holder.getView(R.id.iv_img) }, new int[] { 230 });
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			// Unlike afterTextChanged, this check counts any text length, whitespace included.
			if (mDatum.size() > 1 || etDynamic.getText().length() > 0) {
				topBar.setRightTextEnable(true);
			} else {
				topBar.setRightTextEnable(false);
			}
		}

	}
}
