package com.calvora.ztx.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.calvora.ztx.entity.MessageInfo;
import com.calvora.ztx.entity.ScreenInfo;
import com.calvora.ztx.personal_center.OwnActivity;
import com.calvora.ztx.util.ConnNetwork;
import com.calvora.ztx.util.JsonFormat;
import com.calvora.ztx.util.MessageHandler;
import com.calvora.ztx.util.PreferenceHelper;
import com.calvora.ztx.util.Utils;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 基类Activity, 使用请实现initView、initEvent方法
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener{

	/**
	 * Screen size from ScreenInfo, used by compatibleScale against a 1080-wide design.
	 */
	private int width, height;
	
	/**
	 * Created on first openUrl and shut down in onPause/onStop, which clear it, so that an openUrl
	 * call after the activity resumes creates a new pool.
	 */
	private ExecutorService threadPool; 
	
	protected abstract void initView();
	
	protected abstract void initEvent(Bundle savedInstanceState);
	
	/**
	 * 设置 setContentView ,没有 ActionBar
	 * @return R.layout.xx，0 = 使用默认布局
	 */
	public abstract int setContentView();
	
	/**
	 * 当openUrl被访问成功时执行
	 * @param result openUrl后返回的值
	 * @param which openUrl传递进去的which值
	 * @throws IOException
	 */
	public abstract void onConnComplete(String result, int which) throws IOException;
	
	/**
	 * 当openUrl发生错误时执行
	 * @param result openUrl后返回的值
	 * @param which openUrl传递进去的which值
	 */
	public abstract void onConnError(String result, int which);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window feature must be requested before setContentView, which follows.
		super.onCreate(savedInstanceState);
		//无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//去除背景 避免无意识产生过Draw
		getWindow().setBackgroundDrawable(null);
		//固定竖屏
		setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		//布局为 0 时使用默认布局
		setContentView(setContentView() == 0 ? android.R.layout.activity_list_item : setContentView());
		//初始化屏幕信息
		init();
		//初始化控件
		initView();
		//初始化监听事件、其它值等
		initEvent(savedInstanceState);
	}
	
	/**
	 * 初始化屏幕信息
	 */
	private void init(){
		DisplayMetrics dm = new DisplayMetrics();
		Display display = getWindowManager().getDefaultDisplay();
		display.getMetrics(dm);
		// The metrics filled just above are not what width and height come from.
		width = ScreenInfo.getWidth();
		height = ScreenInfo.getHeight();
	}
	
	/**
	 * 兼容处理
	 * @param ids 需要处理的控件ID []
	 * @param isHeight 是否处理高度
	 */
	public void compatibleScale(int[] ids, boolean isHeight) {
		for (int i = 0; i < ids.length; i++) {
			View v = findViewById(ids[i]);
			ViewGroup.LayoutParams lp = v.getLayoutParams();
			// Scaling from 1080: on a 720-wide screen a 300 px view becomes 200 px.
			float scale = width / 1080f;
			lp.width = (int) (lp.width * scale);
			if (isHeight) {
				// With isHeight the view is made square, height equal to the scaled width.
				lp.height = lp.width;
			} else {
				lp.height = (int) (lp.height * scale);
			}
			v.setLayoutParams(lp);
		}
	}
	
	/**
	 * 使用Fragment替换当前Activity
	 * @param fragment 需要替换的Fragment
	 */
	public void startFragment(Fragment fragment){
		FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
		// Added over the content with tag "frag", which onKeyDown looks up to forward Back.
		mFragmentTransaction.add(android.R.id.content, fragment, "frag");
		mFragmentTransaction.commitAllowingStateLoss();
	}
	
	/**
	 * 根据KEY获取Intent的值
	 * @param key 传递值的KEY
	 * @return 传递的值
	 */
	public String getStringExtra(String key){
		String value = getIntent().getStringExtra(key);
		// Missing or empty extras come back as "", never null.
		return TextUtils.isEmpty(value) ? "" : value;
	}
	
	/**
	 * Intent到另一个Activity
	 * @param clazz Intent的Class
	 * @param isFinish 是否销毁此Activity
	 */
	public void startActivity(Class<?> clazz, boolean isFinish){
		startActivity(new Intent(this, clazz));
		if(isFinish){
			finish();
		}
	}
	
	/**
	 * Intent到另一个Activity
	 * @param clazz Intent的Class
	 * @param keys 传递参数的键 null = 不传递参数
	 * @param values 传递参数的值 null = 不传递参数
	 * @param isFinish 是否销毁此Activity
	 */
	public void startActivity(Class<?> clazz, String[] keys, String[] values, boolean isFinish){
		Intent intent = new Intent(this, clazz);
		if(keys != null){
			Bundle b = new Bundle();
			// values must be at least as long as keys.
			for (int i = 0,j = keys.length; i < j; i++) {
				b.putString(keys[i], values[i]);
			}
			intent.putExtras(b);
		}
		startActivity(intent);
		if(isFinish){
			finish();
		}
	}
	
	/**
	 * 封装发送消息
	 * @param v 需要传递的View
	 * @param msg 需要传递的消息
	 * @param tag 需要传递的数据
	 * @param what 消息码，MessageHandler.WHAT_*
	 */
	public void sendMessage(View v, String msg, Object tag, int what){
		MessageHandler.sendMessage(MessageInfo.getMessageInfo(v, msg, tag), what);
	}
	
	/**
	 * 设置控件 OnClickListener
	 * @param ids R.id.xx 集合 数据类型：{}、new []{}
	 */
	public void setOnClick(int[] ids){
		for (int i = 0; i < ids.length; i++) {
			findViewById(ids[i]).setOnClickListener(this);
		}
	}
	
	/**
	 * 获取Bundle值
	 * @param keys 需要获取值的关键字 数据类型：{}、new []{}
	 * @return Map<String, Object>
	 */
	public Map<String, Object> getExtras(String[] keys){
		Map<String, Object> map = new HashMap<String, Object>();
		Bundle b = getIntent().getExtras();
		if(b == null){
			b = new Bundle();
		}
		Object value;
		for (String key : keys) {
			value = b.get(key);
			// Empty values are stored as "", so every requested key is present in the map.
			if(Utils.isEmpty(value)){
				value = "";
			}
			map.put(key, value);
		}
		return map;
	}
	
	/**
	 * 开启网络连接 默认格式化
	 * @param address 需要请求的地址
	 * @param params_key 参数的键 new []{}
	 * @param params_value 参数对应的值 new []{}
	 * @param files_key 文件的键 new []{}
	 * @param files_path 文件的值 new []{}
	 * @param which 用于判断进行什么操作 
	 * @param isPost 是否是POST请求，如果是：true,那么文件将会上传到服务器,否则 false
	 * @param isSimpleFormat 是否开启格式化
	 * @see #openUrl(String, String[], String[], String[], String[], boolean, boolean)
	 */
	public void openUrl(String address, String[] params_key, String[] params_value, String[] files_key, String[] files_path, int which, boolean isPost, boolean isSimpleFormat){
		openUrl(address, params_key, params_value, files_key, files_path, which, isPost, isSimpleFormat, true);
	}
	
	/**
	 * 开启网络连接 默认格式化
	 * @param address 需要请求的地址
	 * @param params_key 参数的键 new []{}
	 * @param params_value 参数对应的值 new []{}
	 * @param files_key 文件的键 new []{}
	 * @param files_path 文件的值 new []{}
	 * @param which 用于判断进行什么操作 
	 * @param isPost 是否是POST请求，如果是：true,那么文件将会上传到服务器,否则 false
	 * @param isSimpleFormat 是否开启格式化
	 * @param isToast 是否Toast
	 * @see #openUrl(String, String[], String[], String[], String[], boolean, boolean)
	 */
	public void openUrl(final String address, String[] params_key, String[] params_value, String[] files_key, String[] files_path, final int which, final boolean isPost, final boolean isSimpleFormat, final boolean isToast){
		final Map<String, String> params = new HashMap<String, String>();
		final Map<String, File> files = new HashMap<String, File>();
		// params_key must not be null, and params_value must be at least as long.
		for (int i = 0; i < params_key.length; i++) {
			params.put(params_key[i], params_value[i]);
		}
		if(files_path != null){
			for (int i = 0; i < files_path.length; i++) {
				// Without files_key every file shares the key "file", so only the last path is
				// kept.
				files.put(files_key == null ? "file" : files_key[i], new File(files_path[i]));
			}
		}
		if(threadPool == null){
			// A single thread keeps requests in submission order.
			threadPool = Executors.newSingleThreadExecutor();
		}
		threadPool.execute(new Runnable() {
			@Override
			public void run() {
				// Callbacks run on this worker thread, not the UI thread.
				openUrl(isPost, address, params, files, isSimpleFormat, which, isToast);
			}
		});
	}
	
	/**
	 * 开启网络连接 默认格式化
	 * @param address 需要请求的地址
	 * @param params_key 参数的键 new []{}
	 * @param params_value 参数对应的值 new []{}
	 * @param files_key 文件的键 new []{}
	 * @param files_path 文件的值 new []{}
	 * @param isPost 是否是POST请求，如果是：true,那么文件将会上传到服务器,否则 false
	 * @param isSimpleFormat 是否开启格式化
	 * @see #openUrl(String, String[], String[], String[], String[], boolean, boolean)
	 */
	public void openUrl(String address, String[] params_key, String[] params_value, String[] files_key, String[] files_path, boolean isPost, boolean isSimpleFormat){
		openUrl(address, params_key, params_value, files_key, files_path, isPost, isSimpleFormat, true);
	}
	
	/**
	 * 开启网络连接 默认格式化
	 * @param address 需要请求的地址
	 * @param params_key 参数的键 new []{}
	 * @param params_value 参数对应的值 new []{}
	 * @param files_key 文件的键 new []{}
	 * @param files_path 文件的值 new []{}
	 * @param isPost 是否是POST请求，如果是：true,那么文件将会上传到服务器,否则 false
	 * @param isSimpleFormat 是否开启格式化
	 * @param isToast 是否Toast
	 * @see #openUrl(String, String[], String[], String[], String[], boolean, boolean)
	 */
	public void openUrl(String address, String[] params_key, String[] params_value, String[] files_key, String[] files_path, boolean isPost, boolean isSimpleFormat, boolean isToast){
		openUrl(address, params_key, params_value, files_key, files_path, 0, isPost, isSimpleFormat, isToast);
	}
	
	/**
	 * 开启网络连接、默认Toast
	 * @param isPost 是否为POST
	 * @param address 访问地址
	 * @param params 参数
	 * @param files 文件
	 * @param which 标识
	 * @param isSimpleFormat 是否开启格式化true=开启 false=关闭
	 * @param isToast 是否Toast
	 */
	private void openUrl(boolean isPost, String address, Map<String, String> params, Map<String, File> files, boolean isSimpleFormat, int which, boolean isToast){
		try {
			Map<String, Object> map = isPost ? 
					ConnNetwork.openUrlPost(address, params, files, isSimpleFormat, isToast) : ConnNetwork.openUrlGet(address, params, isSimpleFormat, isToast);
			// The result map must contain "code" and "data", otherwise this throws.
			String code = map.get("code").toString();
			// A finishing activity gets neither callback, even on success.
			if(checkContinue(code)){
				onConnComplete(map.get("data").toString(), which);
			}else{
				onConnError(map.get("data").toString(), which);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 验证是否进行下一步
	 * @param code Code码
	 * @return true 进行下一步
	 */
	private boolean checkContinue(String code){
		// Success needs a non-empty code that Utils.isMessage200 accepts.
		return !isFinishing() && !Utils.isEmpty(code) && Utils.isMessage200(code);
	}
	
	/**
	 * 获取当前用户的用户SessionID
	 * @return 用户SessionID
	 */
	public String getSessId(){
		Map<String, Object> p_map = getPreference("user_info", new String[]{"s_sess_id"});
		return p_map.get("s_sess_id").toString();
	}
	
	/**
	 * 获取当前SharePreferences所有值
	 * @param name SharePreferences名
	 * @param keys 获取key值 new String[]{}、{}
	 * @return Map<K, V> K = key | V = value
	 */
	public Map<String, Object> getPreference(String name, String[] keys){
		return PreferenceHelper.get(name, keys);
	}
	
	@Override
	public void onClick(View v) { }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back press is passed to the fragment; repeats and other keys use the
		// default.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
			Fragment fragment = getSupportFragmentManager().findFragmentByTag("frag");
			if(fragment instanceof BaseFragment){
				// The fragment's result decides whether Back was consumed.
				return ((BaseFragment)fragment).onKeyDown(keyCode, event);
			}
		} 
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 物理按键监听事件使用
	 * @param keyCode
	 * @param event
	 * @param isDefault true = 默认事件 false = 拦截事件
	 * @return 
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event, boolean isDefault){
		// With isDefault false the key is consumed and nothing else happens.
		return isDefault ? super.onKeyDown(keyCode, event) : true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		TCAgent.onResume(this);

		XGPushClickedResult click = XGPushManager.onActivityStarted(this);
		if(click != null){
			System.out.println("被电击来");
			System.out.println("getContent:" + click.getContent() + "getActivityName:" + click.getActivityName() + "getCustomContent:" + click.getCustomContent() + "getTitle:" + click.getTitle() + "getActionType:" + click.getActionType() + "getMsgId:" + click.getMsgId() + "getNotificationActionType:" + click.getNotificationActionType());
			
			Map<String, Object> map = JsonFormat.formatJson(click.getCustomContent(), new String[]{"type", "id"});
			// Routing only applies when the push targeted the main activity; type picks the order
			// tab 0, 1 or 2.
			if(click.getActivityName().equals("com.calvora.ztx.main.MainActivity")){
				if(!Utils.isEmpty(map.get("type"))){
					switch (map.get("type").toString()) {
					case "housekeep":
						startActivity(OwnActivity.class, new String[]{"what_own", "position"}, new String[]{"service_order","0"}, false);
						break;
					case "property":
						startActivity(OwnActivity.class, new String[]{"what_own", "position"}, new String[]{"service_order","1"}, false);
						break;
					case "express":
						startActivity(OwnActivity.class, new String[]{"what_own", "position"}, new String[]{"service_order","2"}, false);
						break;
					}
				}
			}
		}
	}

	@Override
	protected void onPause() {
		// Pending and running requests are interrupted when the activity leaves the foreground.
		if(threadPool != null){
			if(!threadPool.isShutdown()){
				threadPool.shutdownNow();
			}
			threadPool = null;
		}
		super.onPause();
		TCAgent.onPause(this);

		XGPushManager.onActivityStoped(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent() current so later extra reads see the newest intent.
		setIntent(intent);
	}

	@Override
	protected void onStop() {
		if(threadPool != null){
			if(!threadPool.isShutdown()){
				threadPool.shutdownNow();
			}
			threadPool = null;
		}
		super.onStop();
	}
}
