/*
 * Shows the signed-in user's profile card and a QR code. initView binds the views, and initEvent
 * scales them and requests the profile with the session id. onConnComplete parses the reply and
 * pushes the text fields through sendMessage. After layout it draws a QR code of the nickname into
 * ivQRCode.
 */
package com.calvora.ztx.personal_center;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvora.ztx.common.BaseFragment;
import com.calvora.ztx.common.Cons;
import com.calvora.ztx.common.ImageLoad;
import com.calvora.ztx.util.JsonFormat;
import com.calvora.ztx.util.MessageHandler;
import com.calvora.ztx.util.QRCode;
import com.calvora.ztx.util.Utils;
import com.calvora.ztx.view.TypeFaceTextView;
import com.ztx.mfqq.R;

import java.io.IOException;
import java.util.Map;

public class QRCodeFrag extends BaseFragment {

	private ImageView ivPortrait, ivQRCode;
	private TextView tvNickName, tvAge;
	private TypeFaceTextView tvIcSex;

	@Override
	protected void initEvent(Bundle savedInstanceState) {
		// Views and sizes pair by index: the portrait is scaled to 180 and the QR image to 748,
		// which is also the width given to lin_temp on the next line.
		compatibleScale(new View[]{ivPortrait, ivQRCode},
				new int[]{180, 748});
		compatibleScaleWidth(new View[]{findViewById(R.id.lin_temp)}, new int[]{748});
		compatibleScaleHeight(new int[]{R.id.v_temp}, 188);
		setTopBarListener();
		openUrl("https://api.app.example/index.php/app/user/myinfo/index", new String[]{"sess_id"}, new
				String[]{getSessId()}, null, null, true, true);
	}

	@Override
	public void initView() {
		this.tvNickName = (TextView) findViewById(R.id.tv_nickname);
		this.tvIcSex = (TypeFaceTextView) findViewById(R.id.tv_sex);
		this.tvAge = (TextView) findViewById(R.id.tv_age);
		this.ivPortrait = (ImageView) findViewById(R.id.iv_portrait);
		this.ivQRCode = (ImageView) findViewById(R.id.iv_qr_code);
	}

	@Override
	public void onLeftClickListener() {
		popBackStack();
	}

	@Override
	public int inflater() {
		return R.layout.lay_qr_code;
	}


	@Override
	public void onConnComplete(final String result, int which) throws
			IOException {
		// The reply is read in two levels: the myInfo entry of the top object is itself parsed for
		// the six profile keys.
		Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"myInfo"});
		final Map<String, Object> myInfo = JsonFormat.formatJson
				(map.get("myInfo"), new String[]{"photo", "nickname", "sex", "age",
				"signature", "community_name"});
		Utils.loadImage(myInfo.get("photo"), ivPortrait, ImageLoad.LoadType.URL, Cons.THUMBNAIL.T_300);

		sendMessage(tvNickName, myInfo.get("nickname"), null, MessageHandler.WHAT_SET_TEXT);
		// Only sex values "0" and "2" change the label; any other value leaves tvIcSex as the
		// layout set it.
		if (myInfo.get("sex").equals("0")) {
			sendMessage(tvIcSex, getString(R.string.text_secret), null, MessageHandler.WHAT_SET_TEXT);
		} else if (myInfo.get("sex").equals("2")) {
			sendMessage(tvIcSex, getString(R.string.text_ic_woman), null, MessageHandler.WHAT_SET_TEXT);
		}
		// An empty or missing age is shown as "0".
		sendMessage(tvAge, Utils.isEmpty(myInfo.get("age")) ? "0" :
				myInfo.get("age"), null, MessageHandler.WHAT_SET_TEXT);

		// the QR code is generated once the layout has been measured
		ivPortrait.post(new Runnable() {
			@Override
			public void run() {
				// An empty nickname is passed as an empty string instead of being converted with
				// toString.
				QRCode.createQRCode(Utils.isEmpty(myInfo.get("nickname")) ? "" : myInfo.get("nickname").toString(), ivQRCode);
			}
		});
	}

	@Override
	public void onConnError(String result, int which) {

	}

	@Override
	public void onBackground(int which) {

	}
}
