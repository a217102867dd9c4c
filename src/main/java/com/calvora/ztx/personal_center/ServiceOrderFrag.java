/*
 * Hosts three order lists (housekeeping, property and express) as tabs in a ViewPagerSwitcher.
 * initEvent builds the child fragments and the tab labels in the same order, so tab index i shows
 * fragment i. If the s_position argument is present, that tab is opened first.
 */
package com.calvora.ztx.personal_center;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.calvora.ztx.common.BaseFragment;
import com.calvora.ztx.entity.ScreenInfo;
import com.calvora.ztx.view.ViewPagerSwitcher;
import com.ztx.mfqq.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ServiceOrderFrag extends BaseFragment implements ViewPagerSwitcher.OnNavigationClickListener {


	private ViewPagerSwitcher vpSwitcher;

	@Override
	protected void initEvent(Bundle savedInstanceState) {
		setTopBarListener();
		List<Fragment> fList = new ArrayList<>();
		vpSwitcher.setIndicator(R.color.c_18b4ed).setNavigationColors(R.color
				.c_18b4ed, R.color.c_343434);
		fList.add(new HousekeepingOrderFrag());
		fList.add(new PropertyOrderFrag());
		fList.add(new ExpressUnderTakesOrderFrag());
		vpSwitcher.setNavigationTextSize(ScreenInfo.px2sp(ScreenInfo
				.getScaleTextSize(50)))
				.setNavigationViews(new String[]{getString(R.string
						.text_housekeeping_order), getString(R.string.text_property_order),
						getString(R.string.text_express_order)}).setDivideViewVisible(false);
		vpSwitcher.setAdapter(fList, getChildFragmentManager())
				.setOnNavigationClickListener(this);
		// s_position holds a tab index as a string; "2" opens the express tab, and an empty value
		// keeps the default tab.
		if (!isEmpty(getArgument(new String[]{"s_position"}).get
				("s_position"))) {
			vpSwitcher.setCurrentItem(Integer.valueOf(getArgument(new
					String[]{"s_position"}).get("s_position").toString()));
		}
	}

	@Override
	public void initView() {
		this.vpSwitcher = (ViewPagerSwitcher) findViewById(R.id.vp_switcher);
	}

	@Override
	public void onLeftClickListener() {
		// If the fragment back stack has entries, the back button returns to the previous screen;
		// otherwise it closes the host activity.
		if (getFragmentManager().getBackStackEntryCount() > 0) {
			popBackStack();
		} else {
			finish();
		}
	}

	@Override
	public int inflater() {
		return R.layout.lay_service_order;
	}

	@Override
	public void onConnComplete(String result, int which) throws IOException {

	}

	@Override
	public void onConnError(String result, int which) {

	}

	@Override
	public void onBackground(int which) {

	}


	@Override
	public void onNavigationClick(TextView tv, int what) {
		// what is the index of the tapped label, which matches the page index because labels and
		// fragments were added in the same order.
		vpSwitcher.setCurrentItem(what);
	}
}
