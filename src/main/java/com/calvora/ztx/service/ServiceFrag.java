/*
 * Drives the service home screen: setup requests the service index, fills a nine-entry grid, wires
 * the sign-in text, scales views to the screen and then asks for version data. Every reply lands
 * in onConnComplete, which branches on the request id: 1 is a sign-in result, 2 a user-info
 * refresh, 3 a version check, and any other id is parsed as the index payload of user, sign-in,
 * weather and notice data. The index branch stores regInfor, which a sign-in tap needs before it
 * can send its request, and the sign-in text itself records whether today is already signed. View
 * updates go through sendMessage with MessageHandler codes. A newer version raises an alert whose
 * OK button downloads the package under a progress popup that the back key can cancel, and a
 * finished file goes to the installer.
 */
package com.calvora.ztx.service;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.calvora.ztx.common.BaseFragment;
import com.calvora.ztx.common.BasePopupWindow;
import com.calvora.ztx.common.CommonAdapter;
import com.calvora.ztx.common.Cons;
import com.calvora.ztx.common.ImageLoad;
import com.calvora.ztx.common.ViewHolder;
import com.calvora.ztx.entity.IOSAlertInfo;
import com.calvora.ztx.entity.ScreenInfo;
import com.calvora.ztx.util.AsyncLoad;
import com.calvora.ztx.util.JsonFormat;
import com.calvora.ztx.util.MessageHandler;
import com.calvora.ztx.util.PreferenceHelper;
import com.calvora.ztx.util.Utils;
import com.calvora.ztx.view.CircularImageView;
import com.calvora.ztx.view.IOSAlertDialog;
import com.calvora.ztx.view.ProgressPopupWindow;
import com.calvora.ztx.view.TypeFaceTextView;
import com.ztx.mfqq.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务界面
 * 
 */
public class ServiceFrag extends BaseFragment implements AdapterView.OnItemClickListener,
		IOSAlertDialog.OnIOSAlertClickListener, BasePopupWindow.onPopupKeyListener, AsyncLoad.OnAsyncLoadListener {
	
	/**公告*/
	private ViewFlipper vf;
	/**选择服务*/
	private GridView gv;
	/**用户头像*/
	private CircularImageView ivPortrait;
	/**签到文字描述*/
	private TextView tvSignIn;
	/**天气字体Icon*/
	private TypeFaceTextView tvIcWeather;
	/**用户昵称*/
	private TextView tvNickName;
	/**年龄*/
	private TextView tvAge;
	/**性别字体Icon*/
	private TypeFaceTextView tvIcSex;
	/**天气情况*/
	private TextView tvWeather;
	/**当前温度*/
	private TextView tvTemperature;
	/**签到注册信息*/
	private Map<String, Object> regInfor;
	
	/**异步任务*/
	private AsyncLoad asy;
	/**进度条弹窗*/
	private ProgressPopupWindow progressPopupWindow;
	
	/**
	 * Uses the view fields set in initView. The grid entries added below are addressed by position
	 * in onItemClick, so their order and that switch must change together.
	 */
	@Override
	protected void initEvent(Bundle savedInstanceState) {
		//获取服务页面信息
		openUrl("https://api.service.example/index.php/app/service/index/index", new String[] { "sess_id" },
				new String[] { PreferenceHelper
						.get("user_info",
								new String[] { "s_sess_id" }).get("s_sess_id")
						.toString() }, null, null, true, true);
		
		//服务功能列表数据
		List<ServiceEntity> mDatum = new ArrayList<>();
		// Position 0; the remaining entries run to position 8 in the order written.
		mDatum.add(new ServiceEntity(getString(R.string.text_community_notify), R.drawable.icon_community_notify));
		mDatum.add(new ServiceEntity(getString(R.string.text_property_fee), R.drawable.icon_property_fee));
		mDatum.add(new ServiceEntity(getString(R.string.text_housekeeping), R.drawable.icon_housekeeping));
		mDatum.add(new ServiceEntity(getString(R.string.text_property_service), R.drawable.icon_property_service));
		mDatum.add(new ServiceEntity(getString(R.string.text_expressage), R.drawable.icon_expressage));
		mDatum.add(new ServiceEntity(getString(R.string.text_house_rent), R.drawable.icon_houserent));
		mDatum.add(new ServiceEntity(getString(R.string.text_dry_cleaner), R.drawable.icon_dry_cleaner));
		mDatum.add(new ServiceEntity(getString(R.string.text_convenience_phone), R.drawable.icon_convenience_phone));
		mDatum.add(new ServiceEntity(getString(R.string.text_more_service), R.drawable.icon_more));
		
		// Each ServiceEntity is rendered by ServiceAdapter.convert into lay_service_item.
		gv.setAdapter(new ServiceAdapter(getActivity(), mDatum, R.layout.lay_service_item));
		//设置点击事件
		gv.setOnItemClickListener(this);
		//这里兼容上下Padding
		gv.setPadding(0, ScreenInfo.dip2Px(8), 0, ScreenInfo.dip2Px(8));
		
		//监听签到
		setOnClick(new int[]{R.id.tv_sign_in});
		
		//启动动画
		vf.startFlipping();
		
		//适配公告
		compatibleScale(new int[]{R.id.iv_trumpet}, new int[]{111}, new int[]{96});
		//适配头像和中间图片
		compatibleScale(new int[]{R.id.rl_portrait_group}, new int[]{260});
		//适配签到开关
		compatibleScale(new View[]{tvSignIn}, new int[]{158});
		//设置签到开关的左边间距
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)tvSignIn.getLayoutParams();
		// The 236 base margin is multiplied by the inherited scale and truncated to int; with
		// scale 1.5 the margin becomes 354 px.
		lp.leftMargin = (int)(236 * scale);
		// Reassigning the params makes the new margin take effect.
		tvSignIn.setLayoutParams(lp);
		
		//适配标题图片及分隔区域高度
		compatibleScaleHeight(new int[]{R.id.iv_mfqq, R.id.lin_temp, R.id.v_temp}, new int[]{66, 495, 2});
		//兼容文字
		compatTextSize(new View[]{tvSignIn, tvNickName, tvIcSex, tvAge, tvIcWeather
			, tvWeather, tvTemperature});
		
		//获取版本信息
		openUrl("https://api.service.example/index.php/app/main/index/index", new String[]{"sess_id", "agent"}
		, new String[]{getSessId(), "android"}, null, null
		, 3, false, true, false);
	}

	/**
	 * Looks up every view field the other methods touch; initEvent and the reply handlers need
	 * these to be non-null.
	 */
	@Override
	public void initView() {
		ivPortrait = (CircularImageView)findViewById(R.id.iv_portrait);
		tvSignIn = (TextView)findViewById(R.id.tv_sign_in);
		tvIcWeather = (TypeFaceTextView)findViewById(R.id.tv_ic_weather);
		tvNickName = (TextView)findViewById(R.id.tv_nickname);
		tvAge = (TextView)findViewById(R.id.tv_age);
		tvIcSex = (TypeFaceTextView)findViewById(R.id.tv_ic_sex);
		tvWeather = (TextView)findViewById(R.id.tv_weather);
		tvTemperature = (TextView)findViewById(R.id.tv_temperature);
		vf = (ViewFlipper)findViewById(R.id.vf);
		gv = (GridView)findViewById(R.id.gv);
	}

	@Override
	public int inflater() {
		// Layout whose ids initView looks up.
		return R.layout.lay_service;
	}

	@Override
	public void onConnComplete(String result, int which) throws IOException {
		// Request id 1 comes from the sign-in tap; setting the signed text is what later makes
		// onClick only toast instead of signing again. The result string is formatted into the
		// success toast.
		if (which == 1) {//签到成功
			//修改签到显示
			sendMessage(tvSignIn, getString(R.string.text_signin), null, MessageHandler.WHAT_SET_TEXT);
			//提示用户的签到
			sendMessage(null, getString(R.string.text_f_sign_in_success, result), null, MessageHandler.WHAT_TOAST);
		} else if (which == 2) {//获取用户信息
			//本次返回的Json数据的关键字
			String[] keys = new String[]{"photo", "nickname", "sex", "age" ,"signature" ,"community_name"};
			//格式化用户信息Json并取出"myInfo"
			Map<String, Object> formatJson = JsonFormat.formatJson(JsonFormat.formatJson(result, new String[]{"myInfo"}).get("myInfo"), keys);
			//装载图片
			Utils.loadImage(formatJson.get("photo"), ivPortrait, ImageLoad.LoadType.URL, Cons.THUMBNAIL.T_300);
			//显示昵称
			sendMessage(tvNickName, formatJson.get("nickname"), null, MessageHandler.WHAT_SET_TEXT);
			//显示性别
			if (formatJson.get("sex").equals("0")) {
				// The nested myInfo object is parsed first, then its fields by key. Sex code "0"
				// shows the secret text, "2" the woman glyph, and every other value, such as "1",
				// the man glyph.
				sendMessage(tvIcSex, getString(R.string.text_secret), null, MessageHandler.WHAT_SET_TEXT);
			} else if (formatJson.get("sex").equals("2")) {
				sendMessage(tvIcSex, getString(R.string.text_ic_woman), null, MessageHandler.WHAT_SET_TEXT);
			} else {
				sendMessage(tvIcSex, getString(R.string.text_ic_man), null, MessageHandler.WHAT_SET_TEXT);
			}
			//显示年龄
			sendMessage(tvAge, isEmpty(formatJson.get("age")) ? "0" : formatJson.get("age"), null, MessageHandler.WHAT_SET_TEXT);
		} else if (which == 3) {//版本检查
			//解析Json数据
			Map<String, Object> formatJson = JsonFormat.formatJson(result, new String[]{"os", "version", "pkg"});
			//返回的版本号比当前app版本号大，就提示用户下载更新
			if (formatJson.get("os").equals("android")) {
				// Both sides are version strings; only a positive compareVersion result raises the
				// alert, so an equal or older server version does nothing.
				String version = formatJson.get("version").toString();
				String curVersion = Utils.getCurrentVersion(getActivity());
				
				//大于当前版本则发送更新提示请求
				if (Utils.compareVersion(version, curVersion) > 0) {
					// The pkg value is the alert's last argument and ServiceFrag is its listener;
					// onIOSClick later uses its tag's text as the download address.
					sendMessage(null, null, new IOSAlertInfo(false, true, null, null
							, getString(R.string.text_found_the_new_version)
							, getString(R.string.text_whether_update_now), ServiceFrag.this, null, getActivity(), formatJson.get("pkg")), MessageHandler.WHAT_BUILD_IOS_ALERT_DIALOG);
				}
			}
		} else {//默认获取签到及天气信息
			// getJSONObject and getJSONArray throw JSONException when a key is missing or holds
			// another type; the catch then skips every step after the failing one, so some views
			// keep their old text.
			try {
				JSONObject jo = JsonFormat.getJson(result);
				String[] keys = new String[]{"userid", "nickname", "photo", "sex", "age"};
				//取出用户信息
				Map<String, Object> userInfor = JsonFormat.formatJson(jo.getJSONObject("userInfor"), keys);
				//取出签到注册信息
				String[] regKeys = new String[]{"is_today", "continuous", "total", "last_time"};
				// Kept in the field because onClick reads total, continuous and last_time from it
				// to build the sign-in request.
				regInfor = JsonFormat.formatJson(jo.getJSONObject("regInfo"), regKeys);
				//取出公告内容
				List<Map<String, Object>> three_notify = null;
				// An empty notice value leaves three_notify null, and the isListEmpty check below
				// then adds no flipper views.
				if (!isEmpty(jo.get("three_notify"))) {
					three_notify = JsonFormat.formatArray(jo.getJSONArray("three_notify"), new String[]{"title"});
				}
				//取出天气信息
				String[] wkeys = new String[]{"date", "dayPictureUrl", "nightPictureUrl"
						, "weather", "wind", "temperature"};
				Map<String, Object> weather = JsonFormat.formatJson(jo.getJSONObject("weather"), wkeys);
				
				//设置签到显示
				String is_today = regInfor.get("is_today").toString();
				// "0" means not signed today; any other value shows the signed text, which onClick
				// treats as already signed.
				sendMessage(tvSignIn, is_today.equals("0") ? getString(R.string.text_unSignin) : getString(R.string.text_signin)
						, null, MessageHandler.WHAT_SET_TEXT);
				
				//装载图片
				Utils.loadImage(userInfor.get("photo"), ivPortrait, ImageLoad.LoadType.URL, Cons.THUMBNAIL.T_100);
				//显示年龄
				sendMessage(tvAge, isEmpty(userInfor.get("age")) ? "0" : userInfor.get("age"), null, MessageHandler.WHAT_SET_TEXT);
				//显示性别
				if (userInfor.get("sex").equals("0")) {
					sendMessage(tvIcSex, getString(R.string.text_secret), null, MessageHandler.WHAT_SET_TEXT);
				} else if (userInfor.get("sex").equals("2")) {
					// Unlike the user-info branch there is no else here, so values other than "0"
					// and "2" leave the sex icon as it was.
					sendMessage(tvIcSex, getString(R.string.text_ic_woman), null, MessageHandler.WHAT_SET_TEXT);
				}
				//显示本地昵称
				sendMessage(tvNickName, userInfor.get("nickname").toString(), null, MessageHandler.WHAT_SET_TEXT);
				//显示天气字体
				String weatherText = weather.get("weather").toString();
				// Checks run in this order and the first match wins: "阴转小雨" contains "小雨", so it
				// shows the rain glyph although it also contains "阴". Text matching none of the
				// words leaves the weather icon unchanged.
				if(weatherText.contains("雷雨")){//雷阵雨
					sendMessage(tvIcWeather, getString(R.string.text_ic_weather_thunder_and_lightning), null, MessageHandler.WHAT_SET_TEXT);
				} else if (weatherText.contains("小雨")){//小雨
					sendMessage(tvIcWeather, getString(R.string.text_ic_weather_rain), null, MessageHandler.WHAT_SET_TEXT);
				} else if (weatherText.contains("阵雨")){//阵雨
					sendMessage(tvIcWeather, getString(R.string.text_ic_weather_heavy_rain), null, MessageHandler.WHAT_SET_TEXT);
				} else if (weatherText.contains("阴")) {//阴
					sendMessage(tvIcWeather, getString(R.string.text_ic_weather_cloudy_sky), null, MessageHandler.WHAT_SET_TEXT);
				} else if (weatherText.contains("雪")){//雪
					sendMessage(tvIcWeather, getString(R.string.text_ic_weather_snow), null, MessageHandler.WHAT_SET_TEXT);
				} else if (weatherText.contains("多云")) {
					sendMessage(tvIcWeather, getString(R.string.text_ic_weather_cloudy), null, MessageHandler.WHAT_SET_TEXT);
				} else if (weatherText.contains("晴")) {
					sendMessage(tvIcWeather, getString(R.string.text_ic_weather_fine), null, MessageHandler.WHAT_SET_TEXT);
				}
				//显示天气
				sendMessage(tvWeather, weatherText, null, MessageHandler.WHAT_SET_TEXT);
				//显示温度
				sendMessage(tvTemperature, weather.get("temperature").toString(), null, MessageHandler.WHAT_SET_TEXT);
				//显示公告
				if (!Utils.isListEmpty(three_notify)) {
					// Each title becomes one single-line TextView appended to the flipper through
					// the handler, so the flipping started in initEvent cycles through them.
					for (int i = 0; i < three_notify.size(); i++) {
						TextView tv = new TextView(getActivity());
						tv.setText(three_notify.get(i).get("title").toString());
						// Size is given in pixels, from the base 42 scaled for this screen.
						tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenInfo.getScaleTextSize(42));
						tv.setSingleLine();
						tv.setTextColor(getResources().getColor(R.color.c_343434));
						sendMessage(tv, null, vf, MessageHandler.WHAT_ADD_VIEW);
					}
				}
			} catch (JSONException e) {
				// regInfor keeps its previous value, so a first reply that fails before its
				// assignment leaves it null.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Failed requests change nothing on screen, so a failed index load keeps regInfor unset.
	 */
	@Override
	public void onConnError(String result, int which) {

	}

	@Override
	public void onBackground(int which) {

	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		// Whether today is signed is read from the displayed text, set by the index reply or by a
		// sign-in reply.
		case R.id.tv_sign_in:
			//已签到则只提示
			if (tvSignIn.getText().equals(getString(R.string.text_signin))) {
				sendMessage(null, getString(R.string.text_signin), null, MessageHandler.WHAT_TOAST);
			} else {
				//判断数据源是否为空，没拿到数据前，点签到，显示临时提示
				if (Utils.isMapEmpty(regInfor)) {
					// Shown while regInfor is still empty, that is before the index reply has been
					// parsed.
					sendMessage(null, getString(R.string.text_unable_to_get_data_please_wait)
							, null, MessageHandler.WHAT_TOAST);
					// The return keeps the request below from reading fields out of an empty map.
					return;
				}
				//请求签到
				openUrl("https://api.service.example/index.php/app/service/index/registration", 
						new String[]{"sess_id", "total", "continuous", "last_time"}, new String[]{
					getSessId(), regInfor.get("total").toString(), regInfor.get("continuous").toString()
					, regInfor.get("last_time").toString()}, null, null, 1, true, true);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions follow the order mDatum was filled in initEvent; positions 1 and 6 only show a
		// toast and open nothing.
		switch (position) {
		case 0://社区公告

			replaceFragment(new CommunityNotifyFrag(), true);
			break;
		case 1://物业费用
			sendMessage(null, getString(R.string.text_do_please_look_forward_to), null, MessageHandler.WHAT_TOAST);
			break;
		case 2://家政服务

			// Opens ServiceActivity with what_service set to house_keeping instead of replacing
			// the fragment.
			startActivity(ServiceActivity.class, new String[]{"what_service"
				}, new String[]{"house_keeping"}, false);
			break;

		case 3://物业服务
			replaceFragment(new PropertyServiceFrag(), true);
			break;

		case 4://快递代取
			replaceFragment(new ExpressUnderTakesFrag(), true);
			break;

		case 5://房屋租赁
			replaceFragment(new HouseRentFrag(), true);
			break;

		case 6://洗衣家政
			sendMessage(null, getString(R.string.text_do_please_look_forward_to), null, MessageHandler.WHAT_TOAST);
			break;

		case 7://便民电话
			replaceFragment(new ConveniencePhoneFrag(), true);
			break;

		case 8://更多
			replaceFragment(new ServiceMore(), true);
			break;
			
		default:
			break;
		}
		
	}
	
	/**
	 * 刷新用户信息
	 */
	public void updateUserInfo() {
		//获取用户基本信息（头像，昵称等等）
		openUrl("https://api.service.example/index.php/app/user/myinfo/index", new String[] { "sess_id" },
				new String[] { getSessId() }, null, null, 2, true, true);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onIOSClick(View v, Object tag) {
		// Only the OK button starts the download. The popup is built once on first use and reused,
		// and registering this fragment as its key listener routes the back key to onKey.
		if (v.getId() == R.id.tv_ok) {
			if (progressPopupWindow == null) {
				progressPopupWindow = new ProgressPopupWindow(getActivity(), getActivity().getWindow());
				progressPopupWindow.setDefaultContentBackGround();
				progressPopupWindow.setOnKeyListener(this);
			}
			progressPopupWindow.setAlpha(0.25);
			
			// Progress restarts at 0% for every download, and onLoading then updates it.
			progressPopupWindow.setProgress("0%");
			// The popup is centred; the task returned below is kept in asy so onKey can cancel it.
			progressPopupWindow.showAtLocation(tvNickName, Gravity.CENTER, 0, 0);
			//下载app
			asy = executeAsy(tag.toString(), null, null
					, ServiceFrag.this, 0, 0, null, false, "mfqq.apk");
		}
	}

	/**
	 * Cancels only on the back key's down event and only once, since an already cancelled task is
	 * skipped.
	 */
	@Override
	public void onKey(View v, int keyCode, KeyEvent event) {
		//按下返回键取消下载
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && !asy.isCancelled()) {
			asy.cancel(true);
		}
	}

	@Override
	public void onLoadComplete(View[] views, Map<String, Object> result,
			int which, int typeLoad, Object tag, String filePath) {
		
		// The popup closes on every completion; installation happens only when a file path came
		// back.
		progressPopupWindow.dismiss();
		if (filePath != null)
			Utils.installApk(getActivity(), new File(filePath));
	}

	@Override
	public void onLoading(Object[] values, View[] views, int which, int typeLoad, Object tag) {
		// values[0] is the amount done and values[1] the total; multiplying before the integer
		// division keeps precision, e.g. 512 of 2048 gives 51200 / 2048 = 25%, while dividing
		// first would give 0%.
		progressPopupWindow.setProgress((((int)values[0]) * 100) / ((int)values[1]) + "%");
	}

	//-------------------------------分割线以下是类组件-----------------------------------
	//-------------------------------分割线以下是类组件-----------------------------------
	//-------------------------------分割线以下是类组件-----------------------------------
	//-------------------------------分割线以下是类组件-----------------------------------
	/**
	 * 服务功能实体类
	 */
	class ServiceEntity {
		/**
		 * Read directly by ServiceAdapter.convert; serviceImg is a drawable resource id.
		 */
		private String serviceName;
		private int serviceImg;
		
		ServiceEntity(String serviceName, int serviceImg) {
			this.serviceName = serviceName;
			this.serviceImg = serviceImg;
		}
	}
	
	/**
	 * 服务功能适配器
	 */
	class ServiceAdapter extends CommonAdapter {

		public ServiceAdapter(Context context, List mDatum, int resItemID) {
			super(context, mDatum, resItemID);
		}

		@Override
		public void convert(Object item, ViewHolder holder, int position) {
			// Every item in the adapter's list must be a ServiceEntity, or this cast fails.
			ServiceEntity entity = (ServiceEntity)item;
			
			//适配字体大小
			compatTextSize(47, new View[]{holder.getView(R.id.tv_service_name)});
			//各个功能模块Text
			holder.setText(R.id.tv_service_name, entity.serviceName);
			//各个功能模块Img
			holder.setImageResource(R.id.iv_service_img, entity.serviceImg);
			// The icon is scaled from a base size of 192, as the text is scaled from 47 above.
			compatibleScale(new View[]{holder.getView(R.id.iv_service_img)}, 
					new int[]{192});
		}
		
	}
	
}
