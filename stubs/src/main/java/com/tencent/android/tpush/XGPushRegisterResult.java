/*
 * Stand-in for the XG push SDK (com.tencent.android.tpush), which no package registry serves:
 * only the members this app calls, so that it builds and runs here. Not the real SDK.
 */
package com.tencent.android.tpush;

public class XGPushRegisterResult {
    private final String token;

    XGPushRegisterResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
