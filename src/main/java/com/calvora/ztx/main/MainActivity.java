/*
 * Hosts four tab fragments in a ViewPager above a bottom navigation bar of icon and label pairs.
 * Page index and tab must agree: 0 is service, 1 shopping, 2 neighbor and 3 own. listFrag,
 * setPagerByPosition and setPagerById all fix that same order. Tab taps and swipes end in the same
 * highlight, and every highlight first resets all four tabs through setIndicatorDefault. The
 * current page is kept across recreation in the saved instance state, and the back key needs two
 * presses within two seconds to close the app.
 */
package com.calvora.ztx.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvora.ztx.common.BaseActivity;
import com.calvora.ztx.common.BaseFragPagerAdapter;
import com.calvora.ztx.common.BaseFragment;
import com.calvora.ztx.entity.ScreenInfo;
import com.calvora.ztx.neighbor.SocialFrag;
import com.calvora.ztx.personal_center.OwnFrag;
import com.calvora.ztx.service.ServiceFrag;
import com.calvora.ztx.shopping.ShoppingFrag;
import com.calvora.ztx.util.MessageHandler;
import com.ztx.mfqq.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	/**
	 * 服务图标
	 */
	private TextView tvIcService;
	/**
	 * 购物图标
	 */
	private TextView tvIcShopping;
	/**
	 * 邻圈图标
	 */
	private TextView tvIcNeighbor;
	/**
	 * 我的图标
	 */
	private TextView tvIcOwn;
	/**
	 * 服务文本
	 */
	private TextView tvService;
	/**
	 * 购物文本
	 */
	private TextView tvShopping;
	/**
	 * 邻圈文本
	 */
	private TextView tvNeighbor;
	/**
	 * 我的文本
	 */
	private TextView tvOwn;
	/**
	 * 滑动视图
	 */
	private ViewPager vp;
	/**
	 * 服务组
	 */
	private LinearLayout linServiceGroup;
	/**
	 * 购物组
	 */
	private LinearLayout linShoppingGroup;
	/**
	 * 邻圈组
	 */
	private LinearLayout linNeighborGroup;
	/**
	 * 我的组
	 */
	private LinearLayout linOwnGroup;
	/**
	 * 导航仓
	 */
	private LinearLayout linNavigation;
	/**
	 * 滑动视图数据
	 */
	private List<Fragment> listFrag;
	/**
	 * 滑动视图适配器
	 */
	private BaseFragPagerAdapter adapter;
	/**
	 * Time of the last back press that showed the exit toast. It starts at 0, so the first press
	 * is always more than 2000 ms after it.
	 */
	private long currentTime;

	@Override
	protected void initEvent(Bundle savedInstanceState) {
		// This order defines the page indices that both switch statements rely on. Adding or
		// reordering a fragment means updating them too.
		listFrag = new ArrayList<Fragment>();
		listFrag.add(new ServiceFrag());
		listFrag.add(new ShoppingFrag());
		listFrag.add(new SocialFrag());
		listFrag.add(new OwnFrag());
		adapter = new BaseFragPagerAdapter(getSupportFragmentManager(), listFrag);
		// A limit of 4 with four pages keeps every fragment alive, so switching tabs does not
		// recreate them.
		vp.setOffscreenPageLimit(4);
		vp.setAdapter(adapter);
		vp.setOnPageChangeListener(this);
		// A saved position is restored into the indicator and the pager.
		int position = 0;
		if (savedInstanceState != null) {
			position = savedInstanceState.getInt("vp_position", 0);
		}
		// The indicator is set directly so it is right even when no onPageSelected call follows,
		// as when the position is 0 and the pager already shows page 0.
		setPagerByPosition(position);
		vp.setCurrentItem(position);
		linOwnGroup.setOnClickListener(this);
		linServiceGroup.setOnClickListener(this);
		linShoppingGroup.setOnClickListener(this);
		linNeighborGroup.setOnClickListener(this);
		// Looked up again by the same id as the linNavigation field instead of reading that field.
		View linNavigation = findViewById(R.id.lin_navigation);
		ViewGroup.LayoutParams lp = linNavigation.getLayoutParams();
		// The bar height scales from 166: with a scale of 0.5 it becomes 83, cut to an int.
		lp.height = (int) (166f * ScreenInfo.getScale());
		linNavigation.setLayoutParams(lp);
	}

	@Override
	public int setContentView() {
		return R.layout.lay_main;
	}

	@Override
	public void onConnComplete(String result, int which) throws IOException {

	}

	@Override
	public void onConnError(String result, int which) {

	}

	/**
	 * Lets fragments show or hide the whole bottom bar. It takes View.VISIBLE, INVISIBLE or GONE.
	 */
	public void setNavigationVisibility(int visibility) {
		linNavigation.setVisibility(visibility);
	}

	/**
	 * 设置服务界面
	 */
	private void setServiceFace() {
		// Each face method switches its icon to the filled string and both views to the highlight
		// colour. Callers reset the other tabs first, or two tabs would stay lit.
		tvIcService.setText(R.string.text_ic_service_bg);
		tvService.setTextColor(getResources().getColor(R.color.c_18b4ed));
		tvIcService.setTextColor(getResources().getColor(R.color.c_18b4ed));
	}

	/**
	 * 设置购物界面
	 */
	private void setShoppingFace() {
		tvIcShopping.setText(R.string.text_ic_shopping_bg);
		tvShopping.setTextColor(getResources().getColor(R.color.c_18b4ed));
		tvIcShopping.setTextColor(getResources().getColor(R.color.c_18b4ed));
	}

	/**
	 * 设置邻圈界面
	 */
	private void setNeighborFace() {
		tvNeighbor.setTextColor(getResources().getColor(R.color.c_18b4ed));
		tvIcNeighbor.setText(R.string.text_ic_neighbor_bg);
		tvIcNeighbor.setTextColor(getResources().getColor(R.color.c_18b4ed));
	}

	/**
	 * 设置我的界面
	 */
	private void setOwnFace() {
		tvIcOwn.setText(R.string.text_ic_own_bg);
		tvOwn.setTextColor(getResources().getColor(R.color.c_18b4ed));
		tvIcOwn.setTextColor(getResources().getColor(R.color.c_18b4ed));
	}

	/**
	 * 根据位置设置界面
	 * 
	 * @param position
	 *            位置
	 */
	private void setPagerByPosition(int position) {
		setIndicatorDefault();
		// A position outside 0 to 3 matches no case and leaves all tabs in the default look.
		switch (position) {
		case 0:
			setServiceFace();
			break;
		case 1:
			setShoppingFace();
			break;
		case 2:
			setNeighborFace();
			break;
		case 3:
			setOwnFace();
			break;
		}
	}

	/**
	 * Moves the pager. The indicator follows through onPageSelected when the page actually
	 * changes.
	 */
	public void setCurrentItem(int position) {
		vp.setCurrentItem(position);
	}

	/**
	 * The index follows listFrag order. An index outside 0 to 3 throws IndexOutOfBoundsException.
	 */
	public Fragment getFragmentByPosition(int position) {
		return listFrag.get(position);
	}

	/**
	 * 根据id设置滚动视图的界面
	 * 
	 * @param id
	 *            id
	 */
	private void setPagerById(int id) {
		setIndicatorDefault();
		switch (id) {
		case R.id.lin_shopping_group:
			// setCurrentItem also fires onPageSelected when the page changes, which highlights the
			// same tab again. The direct face call covers a tap on the tab already shown.
			vp.setCurrentItem(1);
			setShoppingFace();
			break;
		case R.id.lin_service_group:
			vp.setCurrentItem(0);
			setServiceFace();
			break;
		case R.id.lin_neighbor_group:
			vp.setCurrentItem(2);
			setNeighborFace();
			break;
		case R.id.lin_own_group:
			vp.setCurrentItem(3);
			setOwnFace();
			break;
		}
	}

	/**
	 * 设置指示器为默认
	 */
	private void setIndicatorDefault() {
		tvService.setTextColor(getResources().getColor(R.color.c_999999));
		tvShopping.setTextColor(getResources().getColor(R.color.c_999999));
		tvNeighbor.setTextColor(getResources().getColor(R.color.c_999999));
		tvOwn.setTextColor(getResources().getColor(R.color.c_999999));
		tvIcService.setTextColor(getResources().getColor(R.color.c_999999));
		tvIcShopping.setTextColor(getResources().getColor(R.color.c_999999));
		tvIcNeighbor.setTextColor(getResources().getColor(R.color.c_999999));
		tvIcOwn.setTextColor(getResources().getColor(R.color.c_999999));
		tvIcService.setText(R.string.text_ic_service);
		tvIcShopping.setText(R.string.text_ic_shopping);
		tvIcNeighbor.setText(R.string.text_ic_neighbor);
		tvIcOwn.setText(R.string.text_ic_own);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stores the page under the same key that initEvent reads back.
		outState.putInt("vp_position", vp.getCurrentItem());
	}

	@Override
	public void initView() {
		tvIcService = (TextView) findViewById(R.id.tv_ic_service);
		tvIcShopping = (TextView) findViewById(R.id.tv_ic_shopping);
		tvIcNeighbor = (TextView) findViewById(R.id.tv_ic_neighbor);
		tvIcOwn = (TextView) findViewById(R.id.tv_ic_own);
		tvService = (TextView) findViewById(R.id.tv_service);
		tvShopping = (TextView) findViewById(R.id.tv_shopping);
		tvNeighbor = (TextView) findViewById(R.id.tv_neighbor);
		tvOwn = (TextView) findViewById(R.id.tv_own);
		vp = (ViewPager) findViewById(R.id.vp);
		linServiceGroup = (LinearLayout) findViewById(R.id.lin_service_group);
		linShoppingGroup = (LinearLayout) findViewById(R.id.lin_shopping_group);
		linNeighborGroup = (LinearLayout) findViewById(R.id.lin_neighbor_group);
		linOwnGroup = (LinearLayout) findViewById(R.id.lin_own_group);
		linNavigation = (LinearLayout) findViewById(R.id.lin_navigation);
	}

	@Override
	public void onClick(View v) {
		setPagerById(v.getId());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
			// Only a visible BaseFragment page takes part in the double-press exit. Otherwise the
			// key goes to the default handling.
			if (adapter.getItem(vp.getCurrentItem()) instanceof BaseFragment) {
				BaseFragment baseFrag = (BaseFragment) adapter
						.getItem(vp.getCurrentItem());
				if (!baseFrag.isHidden()) {
					// Example: presses at 10,000 and 11,500 ms are 1,500 apart, so the second one
					// exits. Presses 2,500 ms apart just show the toast again and restart the
					// window.
					if (System.currentTimeMillis() - currentTime > 2000) {
						currentTime = System.currentTimeMillis();
						sendMessage(null,
								getString(R.string.text_press_again_to_exit),
								null, MessageHandler.WHAT_TOAST);
					} else {
						finish();
						// System.exit(0) ends the whole process after finish, not just this
						// activity.
						System.exit(0);
					}
					// The press is consumed in both branches so the default back action does not
					// also run.
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Swipes and programmatic page changes both refresh the bottom bar here.
		setPagerByPosition(position);
	}
}
