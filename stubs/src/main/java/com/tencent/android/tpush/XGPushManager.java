/*
 * Stand-in for the XG push SDK (com.tencent.android.tpush), which no package registry serves:
 * only the members this app calls, so that it builds and runs here. Not the real SDK.
 * Registration hands out a device token kept per installation; a clicked notification is an
 * activity started with the EXTRA_* extras below.
 */
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class XGPushManager {
    public static final String EXTRA_CONTENT = "xg_content";
    public static final String EXTRA_TITLE = "xg_title";
    public static final String EXTRA_CUSTOM_CONTENT = "xg_custom_content";

    /** Registers the device and hands its token to the callback and to the app's push receiver. */
    public static void registerPush(Context context, XGIOperateCallback callback) {
        SharedPreferences sp = context.getSharedPreferences("xg_stand_in", Context.MODE_PRIVATE);
        String token = sp.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("token", token).commit();
        }
        Intent intent = new Intent(XGPushBaseReceiver.ACTION_REGISTER).setPackage(context.getPackageName());
        intent.putExtra(XGPushBaseReceiver.EXTRA_TOKEN, token);
        context.sendBroadcast(intent);
        // The callback runs synchronously, before registerPush returns, with a locally generated
        // token; the real SDK reports only after contacting its server.
        callback.onSuccess(token, 0);
    }

    /** The notification that opened this activity, once; null when it was not opened by one. */
    public static XGPushClickedResult onActivityStarted(Activity activity) {
        Intent intent = activity.getIntent();
        if (intent == null || !intent.hasExtra(EXTRA_CUSTOM_CONTENT)) {
            return null;
        }
        XGPushClickedResult result = new XGPushClickedResult(intent.getStringExtra(EXTRA_TITLE),
                intent.getStringExtra(EXTRA_CONTENT), intent.getStringExtra(EXTRA_CUSTOM_CONTENT),
                activity.getClass().getName());
        intent.removeExtra(EXTRA_CUSTOM_CONTENT);
        return result;
    }

    public static void onActivityStoped(Activity activity) {
    }
}
