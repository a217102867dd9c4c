/*
 * Sets up process-wide services when the application starts. init creates the helper singletons
 * from the application context, configures the shared image loader, fills the static icon table
 * and registers for push on a background thread. The class is also the push registration callback,
 * so a successful registration starts a second thread that retries a device update every three
 * seconds until it succeeds. The icon table is static and filled in onCreate, so getTypefaceString
 * returns null if it is read before the application has been created.
 */
package com.calvora.ztx.main;

import android.app.Application;

import com.calvora.ztx.entity.ScreenInfo;
import com.calvora.ztx.util.ExternalFileHelper;
import com.calvora.ztx.util.InputHelper;
import com.calvora.ztx.util.MessageHandler;
import com.calvora.ztx.util.PreferenceHelper;
import com.calvora.ztx.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.ztx.mfqq.R;

import java.util.HashMap;
import java.util.Map;

public class CommunityApplication extends Application implements
		XGIOperateCallback {
	/**
	 * Icon table from string keys to string resource ids. Only setTypeface writes it, and
	 * getTypefaceString shares it.
	 */
	private static Map<String, Integer> map;

	@Override
	public void onCreate() {
		super.onCreate();
		init();
	}

	private void init() {
		// The application context is passed so these singletons hold no reference to any activity.
		MessageHandler.getInstance(getApplicationContext());
		PreferenceHelper.getInstance(getApplicationContext());
		ExternalFileHelper.getInstance(getApplicationContext());
		ScreenInfo.getInstance(getApplicationContext());
		InputHelper.getInstance(getApplicationContext());
		// An empty URI and a failed load both show the default icon. Loaded images are cached in
		// memory and on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon_default)
				.showImageOnFail(R.drawable.icon_default).cacheInMemory(true)
				.cacheOnDisc(true).build();
		// The disc cache is capped at 50 * 1024 * 1024 = 52,428,800 bytes and at 100 files. The
		// image loader must be initialised before any image is displayed, which is why this runs
		// in onCreate.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).defaultDisplayImageOptions(options)
				.discCacheSize(50 * 1024 * 1024).discCacheFileCount(100)
				.writeDebugLogs().build();
		ImageLoader.getInstance().init(config);
		setTypeface();
		// Registration runs on its own thread so onCreate does not wait for it. The result comes
		// back through onSuccess or onFail on this object.
		new Thread() {
			public void run() {
				XGPushManager.registerPush(getApplicationContext(),
						CommunityApplication.this);
			}
		}.start();
	}

	private void setTypeface() {
		// A fresh map replaces any earlier one. Where a key is put twice, the later put wins:
		// "xe629" ends mapped to text_ic_home_page, "xe626" to text_ic_shopping_cart1, "xe62e" to
		// text_ic_buy and "xe64b" to text_ic_group_purchase_label.
		map = new HashMap<String, Integer>();

		map.put("xe627", R.string.text_ic_time);
		map.put("xe629", R.string.text_ic_map);
		map.put("xe629", R.string.text_ic_home_page);
		map.put("xe621", R.string.text_ic_man);
		map.put("xe622", R.string.text_ic_woman);
		map.put("xe606", R.string.text_ic_weather_cloudy_sky);
		map.put("xe605", R.string.text_ic_weather_snow);
		map.put("xe604", R.string.text_ic_weather_rain);
		map.put("xe603", R.string.text_ic_weather_fine);
		map.put("xe602", R.string.text_ic_weather_thunder_and_lightning);
		map.put("xe601", R.string.text_ic_weather_cloudy);
		map.put("xe600", R.string.text_ic_weather_heavy_rain);
		map.put("xe626", R.string.text_ic_arrows);
		map.put("xe628", R.string.text_ic_give_me_leave_message);
		map.put("xe634", R.string.text_ic_sofa);
		map.put("xe632", R.string.text_ic_wash_the_clothes);
		map.put("xe633", R.string.text_ic_housecleaning);
		map.put("xe636", R.string.text_ic_right_line);
		map.put("xe635", R.string.text_ic_left_line);
		map.put("xe60a", R.string.text_ic_leave_message);
		map.put("xe60e", R.string.text_ic_big_tick);
		map.put("xe609", R.string.text_ic_plus_sign);
		map.put("xe62e", R.string.text_ic_user);
		map.put("xe63b", R.string.text_ic_plus_sign_bg);
		map.put("xe618", R.string.text_ic_circle);
		map.put("xe60b", R.string.text_ic_right_arrows);
		map.put("xe60d", R.string.text_ic_check);
		map.put("xe638", R.string.text_ic_call1);
		map.put("xe639", R.string.text_ic_call);
		map.put("xe61d", R.string.text_ic_express);
		map.put("xe631", R.string.text_ic_appliances);
		map.put("xe617", R.string.text_ic_service);
		map.put("xe62e", R.string.text_ic_own);
		map.put("xe63d", R.string.text_ic_shopping);
		map.put("xe62c", R.string.text_ic_neighbor);
		map.put("xe62b", R.string.text_ic_service_bg);
		map.put("xe62d", R.string.text_ic_own_bg);
		map.put("xe62f", R.string.text_ic_neighbor_bg);
		map.put("xe630", R.string.text_ic_shopping_bg);
		map.put("xe619", R.string.text_ic_password);
		map.put("xe61f", R.string.text_ic_lock);
		map.put("xe61e", R.string.text_ic_phone);
		map.put("xe616", R.string.text_ic_balance);
		map.put("xe614", R.string.text_ic_warn);
		map.put("xe611", R.string.text_ic_house);
		map.put("xe612", R.string.text_ic_vip);
		map.put("xe60c", R.string.text_ic_data);
		map.put("xe60f", R.string.text_ic_heart);
		map.put("xe613", R.string.text_ic_group_purchase);
		map.put("xe610", R.string.text_ic_take_out);
		map.put("xe615", R.string.text_ic_shopping_token);
		map.put("xe620", R.string.text_ic_below_arrow);
		map.put("xe649", R.string.text_ic_set_meal_details);
		map.put("xe642", R.string.text_ic_hamburger);
		map.put("xe64a", R.string.text_ic_business);
		map.put("xe64b", R.string.text_ic_label_right);
		map.put("xe61a", R.string.text_ic_label_left);
		map.put("xe647", R.string.text_ic_shopping_cart);
		map.put("xe626", R.string.text_ic_shopping_cart1);
		map.put("xe63f", R.string.text_ic_hands);
		map.put("xe63c", R.string.text_ic_minus);
		map.put("xe62e", R.string.text_ic_buy);
		map.put("xe64b", R.string.text_ic_group_purchase_label);
		map.put("xe641", R.string.text_ic_above_arrow);
		map.put("xe64d", R.string.text_ic_trumpet);
		map.put("xe637", R.string.text_ic_order);
		map.put("xe64c", R.string.text_ic_location);
		map.put("xe64e", R.string.text_ic_money);
		map.put("xe654", R.string.text_ic_red_packet);
		map.put("xe651", R.string.text_ic_red_packet1);
		map.put("xe653", R.string.text_ic_coupons);
		map.put("xe652", R.string.text_ic_integral);
		map.put("xe663", R.string.text_ic_integral_mall);
		map.put("xe661", R.string.text_ic_take_out1);
		map.put("xe662", R.string.text_ic_life_supermarket);
		map.put("xe65f", R.string.text_ic_group_purchase1);
		map.put("xe65e", R.string.text_ic_activity);
		map.put("xe646", R.string.text_ic_category);
		map.put("xe668", R.string.text_ic_success);
		map.put("xe655", R.string.text_ic_delete);
		map.put("xe667", R.string.text_ic_hollow_circle);
		map.put("xe625", R.string.text_ic_qr_code);
		map.put("xe624", R.string.text_ic_compile);
		map.put("xe666", R.string.text_ic_order1);
		map.put("xe664", R.string.text_ic_take_out2);
		map.put("xe61b", R.string.text_ic_shop);
		map.put("xe657", R.string.text_ic_address);
		map.put("xe65d", R.string.text_ic_cancel);
		map.put("xe665", R.string.text_ic_surrounding);
		map.put("xe660", R.string.text_ic_selling);
		map.put("xe65a", R.string.text_ic_new_recommendations);
		map.put("xe66b", R.string.text_ic_praise);
		map.put("xe66a", R.string.text_ic_praise_hollow);
		map.put("xe66c", R.string.text_ic_review);
		map.put("xe66e", R.string.text_ic_download);
		map.put("xe66d", R.string.text_ic_delete1);
		map.put("xe67b", R.string.text_ic_phone1);
		map.put("xe67a", R.string.text_ic_lock1);
		map.put("xe676", R.string.text_ic_integral1);
	}

	/**
	 * Returns the shared map itself, not a copy, so every caller sees and can change the same
	 * table.
	 */
	public static Map<String, Integer> getTypefaceString() {
		return map;
	}

	@Override
	public void onSuccess(final Object data, int flag) {
		// Calls Utils.updateDevice with the registration data every 3000 ms. The loop ends only
		// when that call returns true, so the thread keeps running for as long as it returns
		// false. An interrupt during the sleep is printed, and the next attempt still runs.
		new Thread() {
			public void run() {
				boolean isUpdate = true;
				while (isUpdate) {
					try {
						sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (Utils.updateDevice(data)) {
						isUpdate = false;
					}
				}
			};
		}.start();
	}

	@Override
	public void onFail(Object data, int errCode, String msg) {
		// The failure is only printed with its data, code and message. No retry is made.
		System.out.println("失败:" + data + "errCode:" + errCode + "msg:" + msg);
	}
}
