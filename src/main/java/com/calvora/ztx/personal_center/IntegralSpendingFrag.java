/*
 * Shows the same list as IntegralCompletedFrag, but openUrl() requests order_status "1" instead of
 * "2".
 */
package com.calvora.ztx.personal_center;

public class IntegralSpendingFrag extends IntegralCompletedFrag {

	@Override
	protected void openUrl() {
		openUrl("https://api.community.example/index.php/app/user" + url, new String[]{"sess_id", "order_status"}, new String[]{getSessId(), "1"}, null, null, true, true, false);
	}

}
