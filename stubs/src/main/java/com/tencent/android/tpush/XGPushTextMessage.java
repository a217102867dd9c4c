/*
 * Stand-in for the XG push SDK (com.tencent.android.tpush), which no package registry serves:
 * only the members this app calls, so that it builds and runs here. Not the real SDK.
 */
package com.tencent.android.tpush;

/** A text (pass-through) message. */
public class XGPushTextMessage {
    private final String content;
    private final String customContent;

    XGPushTextMessage(String content, String customContent) {
        this.content = content;
        this.customContent = customContent;
    }

    public String getCustomContent() {
        return customContent;
    }

    @Override
    public String toString() {
        return content;
    }
}
