/*
 * Chooses the starting fragment from the what_social extra. It opens dynamic details with an id
 * and position, or the apply-dynamic screen, or, for post_bar, a TakeOutFrag given the s_id extra.
 */
package com.calvora.ztx.neighbor;

import android.os.Bundle;

import com.calvora.ztx.common.BaseActivity;
import com.calvora.ztx.shopping.TakeOutFrag;

import java.io.IOException;

public class SocialActivity extends BaseActivity {

	public final static String WHAT_KEY = "what_social";
	public final static String WHAT_SOCIAL_POST_BAR = "post_bar";
	public final static String WHAT_SOCIAL_DYNAMIC_DETAILS = "dynamic_details";
	public final static String WHAT_SOCIAL_DYNAMIC_APPLY = "dynamic_apply";

	@Override
	protected void initEvent(Bundle savedInstanceState) {
		// Switching on a String needs a non-null value, so callers must set WHAT_KEY.
		String what = getStringExtra(WHAT_KEY);
		switch (what) {
		case WHAT_SOCIAL_DYNAMIC_DETAILS:
			// The intent extras id and position are handed on as the s_id and s_position
			// arguments.
			startFragment(new DynamicDetailsFrag().setArgument(new String[] {
					"s_id", "s_position" }, new Object[] {
					getStringExtra("id"), getStringExtra("position") }));
			break;
		case WHAT_SOCIAL_DYNAMIC_APPLY:
			startFragment(new ApplyDynamicFrag());
			break;
		case WHAT_SOCIAL_POST_BAR:
			startFragment(new TakeOutFrag().setArgument(new String[] { "s_id" },
					new Object[] { getStringExtra("s_id") }));
			break;
		// Any other value starts no fragment.
		default:
			break;
		}
	}

	@Override
	protected void initView() {

	}

	@Override
	public int setContentView() {
		return 0;
	}

	@Override
	public void onConnComplete(String result, int which) throws IOException {
	}

	@Override
	public void onConnError(String result, int which) {
	}
}
