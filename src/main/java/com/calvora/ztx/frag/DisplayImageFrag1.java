/*
 * Loads one image by address with pinch zoom and taps that close the host activity. initEvent
 * reads the "s_address" argument and attaches a PhotoViewAttacher to the image view.
 * onActivityCreated passes the address to Universal Image Loader. The load listener shows the
 * spinner, toasts a message on failure, and hides the spinner and refreshes the zoom attacher on
 * success.
 */
package com.calvora.ztx.frag;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.calvora.ztx.common.BaseFragment;
import com.calvora.ztx.util.MessageHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.ztx.mfqq.R;

import java.io.IOException;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Full-screen fragment that shows a loading spinner and then the image at the
 * given address.
 */
public class DisplayImageFrag1 extends BaseFragment {

	private ImageView mImageView;
	private ProgressBar progressBar;
	private String mAddress;
	private PhotoViewAttacher mAttacher;

	@Override
	public void initView() {
		mImageView = (ImageView) findViewById(R.id.iv_img);
		progressBar = (ProgressBar) findViewById(R.id.pro_bar);
	}

	@Override
	protected void initEvent(Bundle savedInstanceState) {
		// The key has to match the one DisplayImageActivity and newInstance store. A missing
		// address throws on toString.
		mAddress = getArgument(new String[]{"s_address"}).get("s_address").toString();
		// The attacher needs the image view that initView found, so initView must run before this.
		mAttacher = new PhotoViewAttacher(mImageView);

		mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

			@Override
			public void onPhotoTap(View view, float x, float y) {
				// The tap finishes the whole host activity, not just this fragment.
				getActivity().finish();
			}
		});

	}

	@Override
	public void onBackground(int requestCode) {}

	public ImageView getImageView() {
		return mImageView;
	}

	public static Fragment newInstance(String address) {
		final DisplayImageFrag1 f = new DisplayImageFrag1();
		final Bundle args = new Bundle();
		// The address is stored under the same key that initEvent reads.
		args.putString("s_address", address);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The listener uses mAddress, mAttacher and progressBar, so initView and initEvent must
		// already have set them when this runs.
		ImageLoader.getInstance().displayImage(mAddress, mImageView, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// For a failure type not listed below, the message stays null.
				String message = null;
				switch ( failReason.getType()) {
					case IO_ERROR:
						message = "下载错误";
						break;
					case DECODING_ERROR:
						message = "图片无法显示";
						break;
					case NETWORK_DENIED:
						message = "网络有问题，无法下载";
						break;
					case OUT_OF_MEMORY:
						message = "图片太大无法显示";
						break;
					case UNKNOWN:
						message = "未知的错误";
						break;
				}

				// WHAT_TOAST shows the failure message as a toast.
				sendMessage(null, message, null, MessageHandler.WHAT_TOAST);

				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				progressBar.setVisibility(View.GONE);
				// The attacher recomputes its zoom and scale bounds for the newly set bitmap's
				// size.
				mAttacher.update();
			}
		});

	}

	@Override
	public int inflater() {
		return R.layout.lay_display_image_detail;
	}
	
	@Override
	public void onConnComplete(String url,int requestCode) throws IOException {}

	@Override
	public void onConnError(String url,int requestCode) {}
}
