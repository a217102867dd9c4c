/*
 * Handles callbacks from the push SDK's base receiver: registration and unregistration, tag set
 * and delete results, notifications shown or clicked, and pass-through text messages. Most
 * handlers build a status text from the error code, checked against SUCCESS, and print it.
 * Unregister, set-tag and text-message results are also shown as a short Toast. A clicked
 * notification whose action type is 0 has its custom content handed to JsonFormat.formatJson with
 * the keys "type" and "id".
 */
package com.calvora.ztx.util;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver extends XGPushBaseReceiver{
	private String USER_SESS_ID;
	private String USER_SESS_NAME;
	private Intent intent = new Intent("com.qq.xgdemo.activity.UPDATE_LISTVIEW");
	
	/**
	 * Shows a short Toast in the given context; callers return early on a null context before
	 * reaching it.
	 */
	private void show(Context context,String text){
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	} 
	
	@Override
	public void onNotifactionShowedResult(Context context,
			XGPushShowedResult notifiShowedRlt) {
	}

	@Override
	public void onUnregisterResult(Context context, int errorCode) {
		if(context == null){
			return ;
		}
		// Success gives a fixed message; failure appends the raw error code to the failure text.
		String text = (errorCode == XGPushBaseReceiver.SUCCESS)?"反注册成功":"反注册失败" + errorCode;
		System.out.println("反注册"+text);
		show(context, text);
		
	}

	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
		if(context == null){
			return ;
		}
		String text = "";
		if(errorCode == XGPushBaseReceiver.SUCCESS){
			// The tag name is wrapped in quotes inside the status text, e.g. a tag news gives
			// "news" followed by the result.
			text = "\""+tagName+"\"设置成功";
		}else{
			text = "\""+tagName+"\"设置失败,错误码："+errorCode;
		}
		System.out.println("设置"+text);
		show(context, text);
	}

	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
			if(context == null){
				return ;
			}
			String text = "";
			if(errorCode == XGPushBaseReceiver.SUCCESS){
				text = "\""+tagName+"\"删除成功";
			}else{
				text = "\""+tagName+"\"删除失败,错误码："+errorCode;
			}
			System.out.println("删除标记"+text);
	}

	@Override
	public void onNotifactionClickedResult(Context context,
			XGPushClickedResult message) {
		System.out.println("过来了");
		if (context != null && message != null) {
			System.out.println(message.getContent());
			System.out.println("这里过啦i来");
			System.out.println("getContent:" + message.getContent() + "getActivityName:" + message.getActivityName()
					+ "getCustomContent:" + message.getCustomContent() + "getTitle:" + message.getTitle()
					+ "getActionType:" + message.getActionType() + "getMsgId:" + message.getMsgId()
					+ "getNotificationActionType:" + message.getNotificationActionType());
			System.out.println(message.getActionType() == 0L);
			System.out.println(message.getActionType() + "....0");
			// Only action type 0 reaches the custom-content parsing; any other type is just
			// printed above.
			if (message.getActionType() == 0L) {
				JsonFormat.formatJson(message.getCustomContent(), new String[]{"type", "id"});
				String text = "通知被打开 :" + message;
				System.out.print("text：" + text);
				System.out.print("内容：content:" + message.getContent() + "  CustomContent:"
						+ message.getCustomContent());
			}
		} else {
			System.out.println("时空");
		}
	}
	
	@Override
	public void onRegisterResult(Context context, int errorCode,
			XGPushRegisterResult message) {

		if(context == null || message == null){
			return ;
		}
		String text = "";
		// On success the text is the device token returned by registration; on failure it is the
		// result object plus the error code.
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			text = message.getToken();
		} else {
			text = message + "注册失败，错误码：" + errorCode;
		}
		System.out.println("注册结果" + text);
	}

	
	/*
	 * 收到透传消息
	 */
	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		String text = "收到消息:" + message.toString();
		String customContent = message.getCustomContent(); 
		// Custom content is parsed as a JSON object, and a non-null "key" value is printed;
		// malformed JSON is caught and logged, so the Toast below still shows.
		if(customContent != null && customContent.length() != 0){
			try {
				JSONObject obj = new JSONObject(customContent);
				
				//是否包含key
				if(!obj.isNull("key")){
					String value = obj.getString("key");
					System.out.println("获得的value"+value);
				}
			} catch (JSONException e1){
				e1.printStackTrace();
			}
		}
		
		System.out.println("消息偷穿"+text);
		
		show(context,text);
	}

}
