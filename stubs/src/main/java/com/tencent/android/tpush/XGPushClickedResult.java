/*
 * Stand-in for the XG push SDK (com.tencent.android.tpush), which no package registry serves:
 * only the members this app calls, so that it builds and runs here. Not the real SDK.
 */
package com.tencent.android.tpush;

/** A notification the user opened. */
public class XGPushClickedResult {
    private final String title;
    private final String content;
    private final String customContent;
    private final String activityName;

    XGPushClickedResult(String title, String content, String customContent, String activityName) {
        this.title = title;
        this.content = content;
        this.customContent = customContent;
        this.activityName = activityName;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCustomContent() {
        return customContent;
    }

    public String getActivityName() {
        return activityName;
    }

    /** 0: the notification was opened. */
    public long getActionType() {
        return 0L;
    }

    public long getMsgId() {
        return 0L;
    }

    public int getNotificationActionType() {
        return 1;
    }
}
