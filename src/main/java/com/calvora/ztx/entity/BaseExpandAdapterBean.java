/*
 * Bundles a BaseExpandableListAdapter with its group list and a map of child lists keyed by
 * Integer, for either adding data or removing a group or child position. The add constructors
 * carry the group and child lists to add, a clean flag, and optionally the list view and an
 * expand-all flag; the remove constructor carries two flags and two positions. Fields the chosen
 * constructor does not set stay null, false or 0.
 */
package com.calvora.ztx.entity;

import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.List;
import java.util.Map;

public class BaseExpandAdapterBean {
	private BaseExpandableListAdapter mAdapter;
	private ExpandableListView mLv;
	private List groupDatum;
	private Map<Integer, List> childDatum;
	private List groupAddDatum;
	private Map<Integer, List> childAddDatum;
	private boolean mIsClean;
	private boolean isExpandAll;
	private int mGroupPosition;
	private int mChildPosition;
	private boolean isRemoveGroupPosition;
	private boolean isRemoveChildPosition;

	public BaseExpandAdapterBean(BaseExpandableListAdapter adapter, List groupDatum, Map<Integer, List> childDatum, List groupAddDatum, Map<Integer, List> childAddDatum, boolean isClean) {
		// Delegates with no list view and isExpandAll false, so getLv returns null for beans built
		// here.
		this(adapter, groupDatum, childDatum, groupAddDatum, childAddDatum, isClean, null, false);
	}
	
	public BaseExpandAdapterBean(BaseExpandableListAdapter adapter, List groupDatum, Map<Integer, List> childDatum, List groupAddDatum, Map<Integer, List> childAddDatum, boolean isClean, ExpandableListView lv, boolean isExpandAll) {
		mAdapter = adapter;
		this.groupDatum = groupDatum;
		this.childDatum = childDatum;
		this.groupAddDatum = groupAddDatum;
		this.childAddDatum = childAddDatum;
		mIsClean = isClean;
		mLv = lv;
		this.isExpandAll = isExpandAll;
	}
	
	/**
	 * Leaves the add lists, the clean flag and the list view unset, so their getters return null
	 * or false.
	 */
	public BaseExpandAdapterBean(BaseExpandableListAdapter adapter, List groupDatum, Map<Integer, List> childDatum, boolean isRemoveGroupPosition, boolean isRemoveChildPosition, int groupPosition, int childPosition) {
		mAdapter = adapter;
		this.groupDatum = groupDatum;
		this.childDatum = childDatum;
		this.isRemoveGroupPosition = isRemoveGroupPosition;
		this.isRemoveChildPosition = isRemoveChildPosition;
		mGroupPosition = groupPosition;
		mChildPosition = childPosition;
	}

	public boolean isRemoveGroupPosition() {
		return isRemoveGroupPosition ;
	}
	public boolean isRemoveChildPosition() {
		return isRemoveChildPosition ;
	}
	public int getGroupPosition() {
		return mGroupPosition ;
	}
	public int getChildPosition() {
		return mChildPosition ;
	}


	public List getGroupDatum() {
		return groupDatum ;
	}

	public Map<Integer, List> getChildDatum() {
		return childDatum ;
	}

	public List getGroupAddDatum() {
		return groupAddDatum ;
	}

	public Map<Integer, List> getChildAddDatum() {
		return childAddDatum ;
	}

	public boolean isIsClean() {
		return mIsClean ;
	}

	public BaseExpandableListAdapter getAdapter() {
		return mAdapter ;
	}
	
	public ExpandableListView getLv() {
		return mLv ;
	}
	
	public boolean isExpandAll() {
		return isExpandAll ;
	}

}
