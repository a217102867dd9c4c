/*
 * Lets the user pick JPEG and PNG images from the device's external media store, shown in a grid.
 * initEvent creates the adapter over an empty list and starts run on a new thread, which queries
 * the store and passes the paths to MessageHandler for the adapter. In single mode a tap returns
 * one path at once. Otherwise taps toggle a selection capped by maxSelect, and the finish button
 * returns the chosen paths under the "pickImage" extra.
 */
package com.calvora.ztx.act;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.calvora.ztx.common.BaseActivity;
import com.calvora.ztx.common.CommonAdapter;
import com.calvora.ztx.common.ImageLoad;
import com.calvora.ztx.common.ViewHolder;
import com.calvora.ztx.entity.BaseAdapterBean;
import com.calvora.ztx.util.MessageHandler;
import com.calvora.ztx.view.TopBar;
import com.ztx.mfqq.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择
 */
public class ImagePickActivity extends BaseActivity implements AdapterView.OnItemClickListener, Runnable, View.OnClickListener, TopBar.onTopBarClickListener{
	private GridView gv;
	
	private ImagePickAdapter mImagePickAdapter;
	
	private boolean isSingle;
	
	/**
	 * This is the same list object as the adapter's selection, so changes made in onItemClick show
	 * up when convert rebinds a cell.
	 */
	private List pickedImage;
	
	/**
	 * Caps the selection in multi mode; it comes from the MAX_SELECT extra and defaults to 9.
	 */
	private int maxSelect;
	
	public final static String SELECT_MODE = "isSingle";
	
	public final static String MAX_SELECT = "max_select";

	/**
	 * Backing list for the adapter; it starts empty and is passed along with the scanned paths in
	 * run's message.
	 */
	private List<String> datum;
	
	public final static int CHOOSE_PHOTO = 0x00000011;
	
	@Override
	public int setContentView() {
		return R.layout.lay_image_pick;
	}

	@Override
	protected void initView() {
		gv = (GridView)findViewById(R.id.gv);
		gv.setOnItemClickListener(this);
		findViewById(R.id.tv_pick_finish).setOnClickListener(this);
		findViewById(R.id.tv_preview).setOnClickListener(this);
		TopBar mTopBar = (TopBar)findViewById(R.id.topbar);
		mTopBar.setOnTopBarClickListener(this);
	}

	@Override
	protected void initEvent(Bundle savedInstanceState) {
		datum = new ArrayList<String>();
		mImagePickAdapter = new ImagePickAdapter(this, datum, R.layout.lay_image_pick_item);
		gv.setPadding(0, 0, 0, 0);
		gv.setAdapter(mImagePickAdapter);
		new Thread(this).start();
		isSingle = getIntent().getBooleanExtra(SELECT_MODE, false);
		maxSelect = getIntent().getIntExtra(MAX_SELECT, 9);
		if(isSingle){
			// Single mode returns on the first tap, so the selection bar is hidden.
			findViewById(R.id.rl_choose).setVisibility(View.GONE);
		}
		// Must run after the adapter exists; it keeps the adapter's own list, not a copy.
		pickedImage = ((ImagePickAdapter)gv.getAdapter()).getPickedImage();
	}
	

	@Override
	public void onConnComplete(String result, int which) throws IOException {
		
	}

	@Override
	public void onConnError(String result, int which) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String path = (String)parent.getItemAtPosition(position);
		if(isSingle){
			Intent intent = new Intent();
			// The result holds only this path, because the activity finishes right after.
			pickedImage.add(path);
			intent.putStringArrayListExtra("pickImage", (ArrayList<String>) pickedImage);
			setResult(RESULT_OK, intent);
			finish();
		}else{
			ImageView iv_select = (ImageView)view.findViewById(R.id.iv_item_select);
			ImageView iv_image = (ImageView)view.findViewById(R.id.iv_item_image);
			// Tapping a selected image deselects it and clears the tick and darkening on the
			// tapped cell directly.
			if(pickedImage.contains(path)){
				pickedImage.remove(path);
				iv_select.setImageBitmap(null);
				iv_image.setColorFilter(null);
			}else{
				// With maxSelect 9 and nine already picked, a tenth tap only shows the limit toast
				// and changes nothing.
				if(pickedImage.size() >= maxSelect){
					sendMessage(null, getString(R.string.text_f_max_images, maxSelect), null, MessageHandler.WHAT_TOAST);
				}else{
					pickedImage.add(path);
					iv_select.setImageResource(R.drawable.icon_image_select);
					iv_image.setColorFilter(Color.parseColor("#77000000"));
				}
			}
		}
	}

	@Override
	public void run() {
		// Runs on the thread started in initEvent and asks for JPEG or PNG rows ordered by
		// DATE_MODIFIED, ascending.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,  
                MediaStore.MediaColumns.MIME_TYPE + "=? or " + MediaStore.MediaColumns.MIME_TYPE + "=?",  
                new String[] { "image/jpeg", "image/png" }, MediaStore.Images.Media.DATE_MODIFIED); 
		List<String> addDatum = new ArrayList<String>();
        cursor.moveToFirst();  
        while (!cursor.isAfterLast()) {     
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));  
            // Paths are also checked by lowercase extension, so a path ending in .JPG is left out.
            if (path.endsWith(".jpg") || path.endsWith(".png") || path.endsWith(".jpeg")) {  
            	addDatum.add(path);  
            }  
            cursor.moveToNext();  
        } 
        cursor.close();  
		// The adapter is not changed on this worker thread; MessageHandler receives it with datum
		// and the new paths.
		sendMessage(null, null, new BaseAdapterBean(mImagePickAdapter, datum, addDatum, true), MessageHandler.WHAT_CHANGE_ADAPTER);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_pick_finish:
			Intent intent = new Intent();
			// The cast holds because the adapter's selection is an ArrayList.
			intent.putStringArrayListExtra("pickImage", (ArrayList<String>) ((ImagePickAdapter)gv.getAdapter()).getPickedImage());
			setResult(RESULT_OK, intent);
			finish();
			break; 
		}
	}


	@Override
	public void onLeftClickListener() {
		// The top bar's left button returns RESULT_CANCELED with no data.
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void onRightClickListener() {
		
	}
	
	private class ImagePickAdapter extends CommonAdapter{
		
		private List<String> mSelectImage = new ArrayList<String>();
		
		public ImagePickAdapter(Context context, List mDatum, int resItemID) {
			super(context, mDatum, resItemID);
		}

		@Override
		public void convert(Object item, ViewHolder holder, int position) {
			// Cells are reused, so each bind first resets the placeholder, tick and filter, then
			// loads the file and reapplies the selected look.
			holder.setImageResource(R.id.iv_item_image, R.drawable.icon_nopicture);
			holder.setImageBitmap(R.id.iv_item_select, null);
			holder.setImageViewByAddress(R.id.iv_item_image, item, ImageLoad.LoadType.FILE, null);
			ImageView mImageView = (ImageView) holder.getView(R.id.iv_item_image);
			ImageView mSelect = (ImageView) holder.getView(R.id.iv_item_select);
			mImageView.setColorFilter(null);
			if(mSelectImage.contains(item)){
				mSelect.setImageResource(R.drawable.icon_image_select);
				mImageView.setColorFilter(Color.parseColor("#77000000"));
			}
		}
		
		public List getPickedImage(){
			return mSelectImage;
		}
	}
}
