package com.calvora.ztx.swipelistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The items shown behind one row of a SwipeMenuListView, in order from left to right; an item's
 * index in this list is the index passed to onMenuItemClick.
 */
public class SwipeMenu {

	private final Context mContext;
	private final List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

	public SwipeMenu(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}
}
