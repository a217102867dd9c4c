/*
 * Hosts the social section: a child fragment container that swaps between the dynamic feed and the
 * forum list, plus a left drawer menu. The drawer stays locked closed except after the left
 * top-bar button opens it, and it is locked again when it closes or a menu item is picked. The
 * right top-bar button launches the post-dynamic screen only while the feed is shown. Activity
 * results are forwarded to whichever child is current.
 */
package com.calvora.ztx.neighbor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import com.calvora.ztx.common.BaseFragment;
import com.calvora.ztx.entity.ScreenInfo;
import com.nineoldandroids.view.ViewHelper;
import com.ztx.mfqq.R;

import java.io.IOException;

public class SocialFrag extends BaseFragment implements DrawerLayout.DrawerListener {

	private DrawerLayout drawLay;

	@Override
	protected void initEvent(Bundle savedInstanceState) {
		setTopBarListener();
		findViewById(R.id.topbar).setPadding(ScreenInfo.dip2Px(15), 0,
				ScreenInfo.dip2Px(15), 0);
		setRightTextSize(50);
		drawLay.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
				Gravity.LEFT);
		drawLay.setDrawerListener(this);
		// The feed is the first child shown. onClick and onRightClickListener inspect this
		// container to decide what to do.
		replaceChildFragment(new DynamicFrag(), R.id.fragment, false);
		setOnClick(new int[] { R.id.lin_dynamic, R.id.lin_post_bar });
	}

	@Override
	public void initView() {
		drawLay = (DrawerLayout) findViewById(R.id.draw_lay);
	}

	@Override
	public int inflater() {
		return R.layout.lay_social;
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
	public void onLeftClickListener() {
		drawLay.openDrawer(Gravity.LEFT);
		// Unlocking lets the drawer be swiped shut; onDrawerClosed locks it again.
		drawLay.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED,
				Gravity.LEFT);
	}

	@Override
	public void onRightClickListener() {
		Fragment fragmentById = getChildFragmentManager().findFragmentById(
				R.id.fragment);
		// 全部/我的动态点击
		if (fragmentById instanceof DynamicFrag) {
			// 发表动态
			startActivityForResult(SocialActivity.class, new String[] { SocialActivity.WHAT_KEY }, new String[] { SocialActivity.WHAT_SOCIAL_DYNAMIC_APPLY }, ApplyDynamicFrag.REQUEST_CODE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Fragment fragmentById = getChildFragmentManager().findFragmentById(R.id.fragment);
		// Results go to the current child, so the child that started the request must still be in
		// the container when the result returns.
		fragmentById.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		Fragment fragmentById = getChildFragmentManager().findFragmentById(
				R.id.fragment);
		Fragment newFragment = null;
		drawLay.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
				Gravity.LEFT);
		switch (v.getId()) {
		case R.id.lin_dynamic:
			// Picking the section already shown returns early, so the child is not recreated.
			if (!(fragmentById instanceof DynamicFrag))
				newFragment = new DynamicFrag();
			else
				return;
			break;
		case R.id.lin_post_bar:
			if (!(fragmentById instanceof PostBarFrag))
				newFragment = new PostBarFrag();
			else
				return;
			break;
		}
		replaceChildFragment(newFragment, R.id.fragment, false);
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
		View mContent = drawLay.getChildAt(0);
		View mMenu = drawerView;
		// At slideOffset 0.5, scale is 0.5, so the menu is scaled to 0.85 with alpha 0.8 and the
		// content moves right by half the menu width. Fully open gives menu scale 1, alpha 1 and a
		// full-width shift.
		float scale = 1 - slideOffset;
		float rightScale = 0.8f + scale * 0.2f;
		float leftScale = 1 - 0.3f * scale;

		ViewHelper.setScaleX(mMenu, leftScale);
		ViewHelper.setScaleY(mMenu, leftScale);
		ViewHelper.setAlpha(mMenu, 0.6f + 0.4f * (1 - scale));
		ViewHelper.setTranslationX(mContent,
				mMenu.getMeasuredWidth() * (1 - scale));
		ViewHelper.setPivotX(mContent, 0);
		ViewHelper.setPivotY(mContent, mContent.getMeasuredHeight() / 2);
		mContent.invalidate();
	}

	@Override
	public void onDrawerOpened(View drawerView) {
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		drawLay.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
				Gravity.LEFT);
	}

	@Override
	public void onDrawerStateChanged(int newState) {
	}
}
