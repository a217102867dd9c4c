/*
 * Stand-in for the XG push SDK (com.tencent.android.tpush), which no package registry serves:
 * only the members this app calls, so that it builds and runs here. Not the real SDK.
 */
package com.tencent.android.tpush;

/** A notification that was shown. */
public class XGPushShowedResult {
}
