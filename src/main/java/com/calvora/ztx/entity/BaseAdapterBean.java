/*
 * Bundles a BaseAdapter and its data list with either a list to add plus a clean flag, or a
 * position plus a remove flag; each constructor fills one of the two sets, and the fields of the
 * other stay null, false or 0.
 */
package com.calvora.ztx.entity;

import android.widget.BaseAdapter;

import java.util.List;

public class BaseAdapterBean {
	private BaseAdapter mAdapter;
	private List mDatum;
	private List mAddDatum;
	private boolean mIsClean;
	private int position;
	private boolean isRemovePosition;

	public BaseAdapterBean(BaseAdapter adapter, List datum, List addDatum, boolean isClean) {
		mAdapter = adapter;
		mDatum = datum;
		mAddDatum = addDatum;
		mIsClean = isClean;
	}
	
	public BaseAdapterBean(BaseAdapter adapter, List datum, boolean isRemovePosition, int position) {
		mAdapter = adapter;
		mDatum = datum;
		this.isRemovePosition = isRemovePosition;
		this.position = position;
	}

	public BaseAdapter getAdapter() {
		return mAdapter ;
	}

	public List getDatum() {
		return mDatum ;
	}

	public List getAddDatum() {
		return mAddDatum ;
	}

	public boolean getIsClean() {
		return mIsClean ;
	}
	
	public int getPosition() {
		return position ;
	}
	
	public boolean isRemovePosition() {
		return isRemovePosition ;
	}

}
