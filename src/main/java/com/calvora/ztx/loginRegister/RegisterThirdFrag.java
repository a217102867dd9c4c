/*
 * Third registration step. It picks a portrait by camera or through ImagePickActivity and loads it
 * into the image view. It then uploads the nickname and session id with the image file at address.
 * Both the complete-info and home buttons run the same upload. A reply of exactly "1" opens
 * MainActivity, and any other reply shows an upload-error toast.
 */
package com.calvora.ztx.loginRegister;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.calvora.ztx.act.ImagePickActivity;
import com.calvora.ztx.common.BaseFragment;
import com.calvora.ztx.common.ImageLoad;
import com.calvora.ztx.entity.MessageInfo;
import com.calvora.ztx.main.MainActivity;
import com.calvora.ztx.util.ExternalFileHelper;
import com.calvora.ztx.util.MessageHandler;
import com.calvora.ztx.view.IOSDialog;
import com.calvora.ztx.view.ProgressPopupWindow;
import com.ztx.mfqq.R;

import java.io.File;
import java.io.IOException;

public class RegisterThirdFrag extends BaseFragment implements IOSDialog.IOSOnClickListener{

	private EditText etNickName;
	private ImageView ivPortrait;
	/**
	 * Request code for the camera intent, matched in onActivityResult beside the picker's own
	 * code.
	 */
	private final int TAKE_PHOTO = 0x12;
	//图片的保存地址
	private String address;
	
	@Override
	public void initView() {
		setTopBarListener();
		ivPortrait = (ImageView) findViewById(R.id.iv_portrait);
		etNickName = (EditText) findViewById(R.id.et_nickname);
		setOnClick(new int[]{R.id.btn_improvedInfo,R.id.iv_choose_image,R.id.btn_homePager});
		// The single value 120 applies to all three ids.
		compatibleScaleHeight(new int[]{R.id.btn_improvedInfo,R.id.btn_homePager,R.id.et_nickname},120);
		compatTextSize(new View[]{etNickName});
		compatTextSize(new int[]{R.id.btn_improvedInfo,R.id.btn_homePager});
		compatibleScale(new int[]{R.id.rl_portrait_group},new int[]{316});
	}
	
	@Override
	public int inflater() {
		return R.layout.lay_register_third;
	}

	@Override
	public void onConnComplete(String result, int which) throws IOException {
		// Success is judged by the raw reply text equalling "1", not by parsed JSON.
		if(result.equals("1")){
			startActivity(MainActivity.class, null, null, true);
		}else {
			sendMessage(null, getString(R.string.text_upload_error), null, MessageHandler.WHAT_TOAST);
		}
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
		//选择头像
		case R.id.iv_choose_image:
			IOSDialog dialog = new IOSDialog(getActivity()).builder();
			dialog.addListItem(getString(R.string.text_take_photo), 0, this)
			.addListItem(getString(R.string.text_choose_photo), 0, this)
			.show();
			break;
		case R.id.btn_improvedInfo:
			uploadData();
			break;
		case R.id.btn_homePager:
			uploadData();
			break;

		default:
			break;
		}
	}
	//上传数据
	private void uploadData() {
		if(improvedInfo()){
			StringBuilder url = new StringBuilder("https://api.estate-app.example/index.php/app/");
			url.append("user/Userinfo/enterInfor");
			// address goes in the file-path slot beside the sess_id and nickname fields.
			openUrl(url.toString(), 
					new String[]{"sess_id","nickname"},
					new String[]{getSessId(),etNickName.getText().toString()}, 
					null, new String[]{address}, true, true);
		}
		
	}

	@Override
	public void onProgressPopupShow(ProgressPopupWindow progressPopup, int which) {
		progressPopup.setMessage(getString(R.string.text_uploading));
	}

	@Override
	public boolean isShowWindow(int which) {
		return true;
	}
	
	//完善信息
	private boolean improvedInfo() {
		if(isEmpty(etNickName.getText())){
			MessageHandler.sendMessage(MessageInfo.getMessageInfo(null,getString(R.string.text_please_improvedInfo), null),MessageHandler.WHAT_TOAST);
			return false;
		}
		// Both checks show the same toast, so the user is not told which part is missing.
		if(ivPortrait.getTag() == null){
			MessageHandler.sendMessage(MessageInfo.getMessageInfo(null,getString(R.string.text_please_improvedInfo), null),MessageHandler.WHAT_TOAST);
			return false;
		}
		return true;
	}
	@Override
	protected void initEvent(Bundle savedInstanceState) {
		
	}
	@Override
	public void onLeftClickListener() {
		popBackStack();
	}

	@Override
	public void onClick(int which, String text, Object mTag) {
		switch (which) {
		//拍照
		case 0:
			// address is set before the camera starts because the result intent is not read;
			// onActivityResult loads the photo back from this path.
			address = ExternalFileHelper.getPath("portrait.png");
			File file = new File(address);
	        Uri uri = Uri.fromFile(file);
	        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			i.putExtra(MediaStore.EXTRA_OUTPUT, uri);
	        startActivityForResult(i, TAKE_PHOTO);
			break;
		//从相册选择
		case 1:
			Intent intent = new Intent(getActivity(),ImagePickActivity.class);
			// isSingle asks the picker for one image, and only element 0 of pickImage is read.
			intent.putExtra("isSingle", true);
			startActivityForResult(intent, ImagePickActivity.CHOOSE_PHOTO);
			break;

		default:
			break;
		}
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Non-OK results reload nothing. After a cancelled camera, address still holds the camera
		// path set before launch.
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
			case ImagePickActivity.CHOOSE_PHOTO:
				address = data.getStringArrayListExtra("pickImage").get(0);
				ImageLoad.getInstance(3, ImageLoad.Type.FIFO).loadImage(address, ivPortrait, ImageLoad.LoadType.FILE, null);
				break;
			case TAKE_PHOTO:
				// EXTRA_OUTPUT had the camera write to address, so the portrait is loaded from
				// that same path.
				ImageLoad.getInstance(3, ImageLoad.Type.FIFO).loadImage(address, ivPortrait, ImageLoad.LoadType.FILE, null);
				break;

			default:
				break;
			}
		}
	}

}
