/*
 * Stand-in for the TalkingData analytics SDK (com.tendcloud.tenddata), which no package registry
 * serves: the two calls this app makes, recording nothing. Not the real SDK.
 */
package com.tendcloud.tenddata;

import android.app.Activity;

public class TCAgent {
    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
