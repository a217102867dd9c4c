/*
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), a payment service that can't be had
 * here. Not the real SDK: every payment answers unpaid (6001, cancelled by the user) in the
 * "resultStatus={..};memo={..};result={..}" form, unless a test's own call to setResultStatus
 * says otherwise.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    /** For tests only: the status the next payments answer. */
    public static void setResultStatus(String status) {
        resultStatus = status;
    }

    public String pay(String orderInfo) {
        return "resultStatus={" + resultStatus + "};memo={};result={}";
    }
}
