/*
 * Shows a gallery of zoomable images inside a fragment, creating every image view up front instead
 * of per page. initEvent installs an adapter over an empty ImageView list and calls run(0).
 * onBackground reads the arguments, resolves the address list from a list or a JSON string, and
 * posts a task that builds one TouchImageView per address. That task appends the views to the list
 * the adapter shares, refreshes the pager and jumps to the start position. The download button
 * saves the current page's bitmap, and any other click, including a tap on an image, pops the
 * fragment.
 */
package com.calvora.ztx.frag;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvora.ztx.common.BaseFragment;
import com.calvora.ztx.common.ImageLoad;
import com.calvora.ztx.util.ExternalFileHelper;
import com.calvora.ztx.util.JsonFormat;
import com.calvora.ztx.util.Utils;
import com.calvora.ztx.view.ExtendedViewPager;
import com.calvora.ztx.view.TouchImageView;
import com.ztx.mfqq.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DisplayImageFrag extends BaseFragment implements ViewPager.OnPageChangeListener {

	public static final String LOAD_TYPE = "s_load_type", LOAD_TYPE_FILE = "s_load_file", LOAD_TYPE_URL = "s_load_url";
	public static final String DATA_TYPE = "s_data_type", DATA_TYPE_JSON = "s_data_json", DATA_TYPE_LIST = "s_data_list";
	public static final String POSITION = "i_position";
	public static final String DATA_LIST = "t_data";
	public static final String DATA_JSON = "s_data";

	private ExtendedViewPager vp;
	private TextView tvCurrent, tvTotal, tvIcDownload;
	private View linIndicator;
	private List<ImageView> list;
	private DisplayImageAdapter adapter;

	@Override
	public void initView() {
		vp = (ExtendedViewPager) findViewById(R.id.vp);
		// The layout has one indicator view for the "current/total" text.
		tvCurrent = tvTotal = (TextView) findViewById(R.id.tv_indicator);
		tvIcDownload = (TextView) findViewById(R.id.tv_ic_download);
	}

	@Override
	protected void initEvent(Bundle savedInstanceState) {
		// The adapter keeps this same list object, so filling it later and calling
		// notifyDataSetChanged is how pages appear.
		list = new ArrayList<ImageView>();
		vp.setAdapter(adapter = new DisplayImageAdapter(list));
		vp.setOnPageChangeListener(this);
		// A click on the pager has no matching case in onClick, so it goes to the default branch
		// and pops the back stack.
		vp.setOnClickListener(this);
		setOnClick(new int[]{R.id.tv_ic_download});
		run(0);
	}

	@Override
	public int inflater() {
		return R.layout.lay_display_image;
	}

	@Override
	public void onBackground(int requestCode) {
		final Map<String, Object> argument = getArgument(new String[]{LOAD_TYPE, DATA_TYPE, POSITION});
		final int position = (Integer)argument.get(POSITION);
		// When DATA_TYPE matches neither known value, this stays null and loadImage's loop fails
		// on it.
		List<String> list = null;
		if(argument.get(DATA_TYPE).equals(DATA_TYPE_LIST)){
			list = (List<String>) getArgument(new String[]{DATA_LIST}).get(DATA_LIST);
		} else if(argument.get(DATA_TYPE).equals(DATA_TYPE_JSON)){
			list = JsonFormat.formatArray(getArgument(new String[]{DATA_JSON}).get(DATA_JSON));
		}
		final List<String> finalList = list;
		// Posting to the pager queues the view creation and adapter update on the thread that owns
		// these views.
		vp.post(new Runnable(){
			@Override
			public void run() {
				List data = loadImage(finalList, argument.get(LOAD_TYPE).toString());
				DisplayImageFrag.this.list.addAll(data);
				adapter.notifyDataSetChanged();
				// The jump comes after notifyDataSetChanged, because before it the pager has zero
				// pages and would clamp the position.
				vp.setCurrentItem(position);
				// tvTotal and tvCurrent are the same view, so setIndicator overwrites this count
				// right away with the full "n/total" text.
				tvTotal.setText("" + DisplayImageFrag.this.list.size());
				setIndicator(position);
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch ( v.getId()) {
			case R.id.tv_ic_download:
				// The image loader sets a BitmapDrawable once the image has loaded; until then there
				// is no drawable and nothing to save.
				ImageView iv = list.get(vp.getCurrentItem());
				BitmapDrawable bd = (BitmapDrawable) iv.getDrawable();
				if (bd != null)
					ExternalFileHelper.saveBitmap(System.currentTimeMillis() + ".png", bd.getBitmap());
				break;
			default:
				popBackStack();
				break;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	@Override
	public void onPageSelected(int position) {
		setIndicator(position);
		// Download is enabled only when the selected page's view carries a non-null tag.
		tvIcDownload.setEnabled(list.get(position).getTag() != null);
	}

	@Override
	public void onPageScrollStateChanged(int state) {}

	@Override
	public void onConnComplete(String url,int requestCode) throws IOException {}

	@Override
	public void onConnError(String url,int requestCode) {}

	private List loadImage(List<String> data, String loadType){
		List list = new ArrayList();
		
		for(String str : data){
			TouchImageView iv = new TouchImageView(getActivity());
			// Registering the fragment as the click listener makes a tap on any image fall to
			// onClick's default branch and close the fragment.
			iv.setOnClickListener(this);
			// Any load type other than LOAD_TYPE_URL is treated as a file path.
			Utils.loadImage(str, iv, loadType.equals(LOAD_TYPE_URL) ? ImageLoad.LoadType.URL : ImageLoad.LoadType.FILE, null);
			
			list.add(iv);
		}
		
		return list;
	}
	
	private void setIndicator(int position) {
		// For example, position 2 in a 4-image list shows the arguments 3 and 4.
		tvCurrent.setText(getString(R.string.text_f_indicator, position + 1, list.size()));
	}

	class DisplayImageAdapter extends PagerAdapter {

		private final List<ImageView> mDatum;

		public DisplayImageAdapter(List<ImageView> list) {
			mDatum = list;
		}

		@Override
		public int getCount() {
			return mDatum.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's view is also its key, so the pager matches them by identity.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// getCount equals the list size, so position is already in range and the modulo leaves
			// it unchanged, for example 2 % 4 = 2.
			View v = mDatum.get(position % mDatum.size());
			container.addView(v);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Detaching the view is needed because an ImageView can have only one parent, and the
			// same instance is added again when its page comes back.
			container.removeView((View) object);
		}
	}

}
