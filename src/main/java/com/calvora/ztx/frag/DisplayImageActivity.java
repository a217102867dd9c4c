/*
 * Shows a swipeable gallery in an activity, with one DisplayImageFrag1 page for each image
 * address. initEvent reads the extras and takes the address list from either a list extra or a
 * JSON string. It then gives that list to a fragment-state pager adapter and sets the "n/total"
 * indicator. Finally it moves the pager to the requested start position, and each later page
 * selection updates the indicator.
 */
package com.calvora.ztx.frag;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.calvora.ztx.common.BaseActivity;
import com.calvora.ztx.util.JsonFormat;
import com.calvora.ztx.view.ExtendedViewPager;
import com.ztx.mfqq.R;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class DisplayImageActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	public static final String LOAD_TYPE = "s_load_type", LOAD_TYPE_FILE = "s_load_file", LOAD_TYPE_URL = "s_load_url";
	public static final String DATA_TYPE = "s_data_type", DATA_TYPE_JSON = "s_data_json", DATA_TYPE_LIST = "s_data_list";
	public static final String POSITION = "i_position";
	public static final String DATA_LIST = "t_data";
	public static final String DATA_JSON = "s_data";

	private ExtendedViewPager vp;
	private TextView tv_indicator;

	@Override
	protected void initView() {
		vp = (ExtendedViewPager) findViewById(R.id.vp);
		tv_indicator = (TextView) findViewById(R.id.tv_indicator);
	}

	@Override
	protected void initEvent(Bundle savedInstanceState) {
		Map<String, Object> argument = getExtras(new String[]{LOAD_TYPE, DATA_TYPE, POSITION});
		// The cast unboxes the value, so a missing POSITION extra throws here instead of
		// defaulting to page zero.
		int position = (Integer)argument.get(POSITION);
		// If DATA_TYPE matches neither known value, the list stays null and the adapter reports
		// zero pages.
		List<String> list = null;
		if(argument.get(DATA_TYPE).equals(DATA_TYPE_LIST)){
			list = (List<String>) getExtras(new String[]{DATA_LIST}).get(DATA_LIST);
		} else if(argument.get(DATA_TYPE).equals(DATA_TYPE_JSON)){
			list = JsonFormat.formatArray(getExtras(new String[]{DATA_JSON}).get(DATA_JSON));
		}
		// The adapter has to be installed before setIndicator, because setIndicator reads
		// vp.getAdapter().getCount().
		vp.setAdapter(new ImagePagerAdapter(getSupportFragmentManager(), list));
		vp.setOnPageChangeListener(this);
		// The indicator is set directly because the listener may not fire when the pager is
		// already on the requested page, for example position 0.
		setIndicator(position);
		vp.setCurrentItem(position);
		setOnClick(new int[]{R.id.tv_ic_download});
	}

	@Override
	public int setContentView() {
		return R.layout.lay_display_image;
	}

	@Override
	public void onClick(View v) {
		switch ( v.getId()) {
			case R.id.tv_ic_download:
				break;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	@Override
	public void onPageSelected(int position) {
		setIndicator(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {}

	@Override
	public void onConnComplete(String url,int requestCode) throws IOException {}

	@Override
	public void onConnError(String url,int requestCode) {}

	private void setIndicator(int position) {
		// The page is shown as one-based. For example, position 0 of a 5-item list gives the
		// arguments 1 and 5.
		CharSequence text = getString(R.string.text_f_indicator, position + 1, vp.getAdapter().getCount());
		tv_indicator.setText(text);
	}

	/**
	 * Fragments scrolled far off-screen are destroyed and only their saved state is kept, so long
	 * galleries do not hold every page in memory.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public List<String> mDatum;

		public ImagePagerAdapter(FragmentManager fm, List<String> datum) {
			super(fm);
			this.mDatum = datum;
		}

		@Override
		public int getCount() {
			return mDatum == null ? 0 : mDatum.size();
		}

		@Override
		public Fragment getItem(int position) {
			// Each page is a new fragment that receives its address under "s_address", the key
			// DisplayImageFrag1.initEvent reads.
			return new DisplayImageFrag1().setArgument(new String[]{"s_address"}, new Object[]{mDatum.get(position)});
		}

	}

}
