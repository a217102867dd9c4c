/*
 * Static helpers shared by the app's screens. They cover blank checks that also treat the text
 * "null" as empty, server status checks that accept a string or a number, and date formatting and
 * parsing in milliseconds or seconds. They also format money to two decimals, compare version
 * strings and start intents for dialing and APK install. Many helpers run their input through
 * isEmpty first and return an empty string, 0 or null when it is empty. updateDevice links stored
 * preferences to the network: it posts the saved push token and session id only when both are
 * present.
 */
package com.calvora.ztx.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.calvora.ztx.common.Cons;
import com.calvora.ztx.common.ImageLoad;
import com.calvora.ztx.main.CommunityApplication;
import com.ztx.mfqq.R;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Utils {
    /**
     * Pattern "#0.00" always gives two decimals and at least one integer digit, so 3.5 becomes
     * "3.50"; this single instance is shared by both formatDoubleMoney overloads, and
     * DecimalFormat is not synchronized.
     */
    private static final DecimalFormat df = new DecimalFormat("#0.00");

    private static boolean isNull(Object obj) {
        // Treats Java null and a String equal to "null" as missing; obj.equals(null) defers to the
        // object's own equals.
        return obj == null || obj.equals(null) || obj.equals("null") || obj == "null";
    }

    /**
     * 判断对象是否为空;
     *
     * @param object
     * @return
     */
    public static boolean isEmpty(Object object) {
        // Also empty when toString, after trimming whitespace, has no characters, so "  " and
        // "null" both count as empty, while any non-null number such as 0 does not.
        return isNull(object) || TextUtils.isEmpty(object.toString().trim());
    }

    /**
     * 判断对象是否为"200";
     *
     * @param result
     * @return
     */
    public static boolean isMessage200(Object result) {
        // The status may arrive as the String "200" or a boxed Integer 200; a Long 200L or a
        // Double does not match because equals also compares types, and result must be non-null.
        return result.equals("200") || result.equals(200);
    }

    /**
     * 判断对象是否为"201";
     *
     * @param result
     * @return
     */
    public static boolean isMessage201(Object result) {
        return result.equals("201") || result.equals(201);
    }

    /**
     * 判断对象是否为"500";
     *
     * @param result
     * @return
     */
    public static boolean isMessage500(Object result) {
        return result.equals("500") || result.equals(500);
    }

    /**
     * 比较两个对象是否相等
     *
     * @param comparison
     * @param other
     * @return
     */
    public static boolean equals(Object comparison, Object other) {
        // comparison must be non-null; a null other gives false under the equals contract.
        return comparison.equals(other);
    }

    /**
     * 判断list是否为空
     *
     * @param list
     * @return
     */
    public static boolean isListEmpty(List list) {
        return list == null || list.size() <= 0;
    }

    /**
     * 判断map是否为空
     *
     * @param map
     * @return
     */
    public static boolean isMapEmpty(Map map) {
        return map == null || map.size() <= 0;
    }

    /**
     * 格式化时间
     *
     * @param object
     * @param format
     * @param isLong 参数object是否为毫秒时间戳;
     * @return
     */
    public static String formatDate(Object object, String format, boolean isLong) {
        String date = "";
        // Only millisecond timestamps are handled: empty input or isLong false returns the empty
        // string.
        if (!isEmpty(object)) {
            if (isLong) {
                // The text must parse as a long, or Long.valueOf throws NumberFormatException;
                // formatting uses the device's default time zone and locale.
                long unixTime = Long.valueOf(object.toString());
                date = new SimpleDateFormat(format).format(unixTime);
            }
        }
        return date;
    }

    public static long parseDate(Object date, String format) {
        if (!isEmpty(date)) {
            try {
                // Reads the text in the default time zone and returns epoch milliseconds; empty or
                // unparsable input returns 0, the same value as the epoch itself.
                return new SimpleDateFormat(format).parse(date.toString()).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * unix时间转换方法
     *
     * @param object
     * @param format
     * @param isLong 参数object是否为unix时间戳(秒)
     * @return
     */
    public static String formatUnixDate(Object object, String format, boolean isLong) {
        String date = "";
        if (!Utils.isEmpty(object)) {
            if (isLong) {
                long unixTime = 0;
                // Seconds are scaled to milliseconds before formatting, e.g. "1" becomes 1000 ms.
                unixTime = Long.valueOf(object.toString()) * 1000;
                date = new SimpleDateFormat(format).format(unixTime);
            }
        }
        return date;
    }

    public static long parseUnixDate(Object date, String format) {
        if (!isEmpty(date)) {
            try {
                // Integer division drops the milliseconds, giving whole seconds in the same unit
                // formatUnixDate takes.
                return new SimpleDateFormat(format).parse(date.toString()).getTime() / 1000;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public static void callDial(Context context, String phoneNum) {
        // ACTION_DIAL only opens the dialer with the number filled in and needs no call
        // permission; a null or empty number does nothing.
        if (!TextUtils.isEmpty(phoneNum)) {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + phoneNum));
            context.startActivity(intent);
        }
    }

    //解析字体id
    public static int getTypefaceString(String text) {
        if (!isNull(text) || !TextUtils.isEmpty(text)) {
            // Returns the value of the first entry whose key appears anywhere in text, so when
            // several keys match, the map's iteration order decides; R.string.text_empty is the
            // fallback.
            Map<String, Integer> map = CommunityApplication.getTypefaceString();
            for (Map.Entry<String, Integer> entry : map.entrySet()) {
                if (text.contains(entry.getKey())) {
                    return entry.getValue();
                }
            }
        }
        return R.string.text_empty;
    }

    /**
     * ImageLoader显示图片工具类
     *
     * @param address 图片地址
     * @param iv      显示图片的ImageView;
     * @param type    是否是ResID or 网络地址不能为空
     */
    public static void loadImage(Object address, ImageView iv, ImageLoad.LoadType type, Cons.THUMBNAIL thumbnail) {
        loadImage(address, iv, type, thumbnail, null);
    }

    /**
     * ImageLoader显示图片工具类
     *
     * @param address 图片地址
     * @param iv      显示图片的ImageView;
     * @param type    是否是ResID or 网络地址不能为空
     */
    public static void loadImage(Object address, ImageView iv, ImageLoad.LoadType type, Cons.THUMBNAIL thumbnail,
                                 ImageLoad.OnLoadImageListener onLoadImageListener) {
        // Nothing is loaded for an empty address.
        if (!Utils.isEmpty(address)) {
            if (thumbnail == null) {
                ImageLoad.getInstance(3, ImageLoad.Type.LIFO).loadImage(address.toString(), iv, type, onLoadImageListener);
            } else {
                // With a thumbnail size, a suffix is appended to the address text, e.g. "a.jpg"
                // with T_300 becomes "a.jpg!300"; any other value leaves the suffix empty and the
                // address unchanged.
                String s_thumbnail = "";
                switch (thumbnail) {
                    case T_100:
                        s_thumbnail = "!100";
                        break;
                    case T_300:
                        s_thumbnail = "!300";
                        break;
                    case T_500:
                        s_thumbnail = "!500";
                        break;
                }
                ImageLoad.getInstance(3, ImageLoad.Type.LIFO).loadImage(address.toString() + s_thumbnail, iv,
                        type, onLoadImageListener);
            }
        }
    }

    /**
     * 检查地址是否为http(s)链接,不是则返回null
     *
     * @param address
     * @return
     */
    public static String checkUrl(Object address) {
        if (!isEmpty(address)) {
            String url = address.toString();
            if (url.startsWith("http://") || url.startsWith("https://")) {
                return url;
            }
        }
        return null;
    }

    /**
     * 格式化双精度数据;
     *
     * @param str
     * @return
     */
    public static String formatDoubleMoney(String str) {
        // str must parse as a double: null throws NullPointerException, non-numeric text throws
        // NumberFormatException; e.g. "12.5" gives "12.50".
        String money = df.format(Double.valueOf(str));
        if (money.equals(".00") || money.equals("-.00")) {
            money = "0.00";
        }
        return money;
    }

    /**
     * 格式化双精度数据;
     *
     * @param d
     * @return
     */
    public static String formatDoubleMoney(double d) {
        // Same formatting for a primitive, e.g. 7 gives "7.00".
        String money = df.format(d);
        if (money.equals(".00") || money.equals("-.00")) {
            money = "0.00";
        }
        return money;
    }

    /**
     * 获取当前的版本号
     *
     * @param context
     * @return
     */
    public static String getCurrentVersion(Context context) {
        String ver = null;
        try {
            // Reads versionName of this app's own package; the result stays null if the package
            // lookup throws.
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            ver = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ver;
    }

    /**
     * 比较版本号：按点分的各段数字依次比较，缺少的段按0计（1.10比1.9新）
     *
     * @return 大于0表示version较新
     */
    public static int compareVersion(String version, String curVersion) {
        String[] v = version.split("\\."), cur = curVersion.split("\\.");
        int cmp = 0;
        // Stops at the first segment that differs because the loop runs only while cmp is 0;
        // Integer.compare yields -1, 0 or 1, e.g. "1.0" vs "1" compares 1 to 1, then 0 to the
        // missing 0, and returns 0. A non-numeric segment throws NumberFormatException.
        for (int i = 0; cmp == 0 && i < Math.max(v.length, cur.length); i++) {
            cmp = Integer.compare(i < v.length ? Integer.parseInt(v[i]) : 0, i < cur.length ? Integer.parseInt(cur[i]) : 0);
        }
        return cmp;
    }

    public static void updateVersion() {
    }

    public static void installApk(Context mContext, File apkfile) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // Opens the system package installer through a file Uri with the APK MIME type.
        intent.setDataAndType(Uri.fromFile(apkfile),
                "application/vnd.android.package-archive");
        mContext.startActivity(intent);
    }

    /**
     * 更新当前的设备信息到服务器;
     *
     * @param token 消息推送的标识;
     * @return
     */
    public static boolean updateDevice(Object token) {
        // flag only says whether a request was attempted.
        boolean flag = true;
        // Stores the incoming push token whenever one is given, so a refreshed token replaces the
        // stored one.
        Object s_xg_token = PreferenceHelper.get("xg_info", new String[]{"s_xg_token"}).get("s_xg_token");
        // The new token is written and then read back, so s_xg_token holds what the preference
        // store now returns.
        if (!isEmpty(token)) {
            PreferenceHelper.editPreference("xg_info", new String[]{"s_xg_token"}, new Object[]{token});
            s_xg_token = PreferenceHelper.get("xg_info", new String[]{"s_xg_token"}).get("s_xg_token");
        }
        Object sess_id = PreferenceHelper.get("user_info", new String[]{"s_sess_id"}).get("s_sess_id");
        if (Utils.isEmpty(sess_id) || Utils.isEmpty(s_xg_token)) {
            //若sess_id 或 token为空则不更新;
            flag = false;
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("sess_id", PreferenceHelper.get("user_info", new String[]{"s_sess_id"}).get("s_sess_id").toString());
            params.put("device_type", "android");
            params.put("token", s_xg_token.toString());

            // An IOException from the post is printed and swallowed, so the method still returns
            // true once both values were present.
            try {
                ConnNetwork.openUrlPost("https://api.community.example/index.php/app/user/Userinfo/updateDevice",
                        params, null, true, false);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return flag;
    }
}
