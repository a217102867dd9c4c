/*
 * Pages through a caller-supplied list of fragments; each position maps straight to a list index
 * and the page count is the list's size.
 */
package com.calvora.ztx.common;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class BaseFragPagerAdapter extends FragmentPagerAdapter {
	private final List<Fragment> mDatum;

	public BaseFragPagerAdapter(FragmentManager fm, final List<Fragment> datum) {
		super(fm);
		mDatum = datum;
	}

	@Override
	public Fragment getItem(int position) {
		return mDatum.get(position);
	}

	@Override
	public int getCount() {
		return mDatum.size();
	}
}
