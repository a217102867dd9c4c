/*
 * Two-level adapter. Groups live in a list, and each group's children live in a map keyed by the
 * group's index, so a list index must match its map key. getGroupView and getChildView each get a
 * ViewHolder for their own layout and pass it, with the item, to the subclass's convertGroup or
 * convertChild. Both collections are held by reference, changed in place by the reset and add
 * methods, and followed by a notify.
 */
package com.calvora.ztx.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.List;
import java.util.Map;

public abstract class CommonExpandAdapter<T> extends BaseExpandableListAdapter
{
    protected final LayoutInflater mInflater;
    protected final Context mContext;
    private List<T> mGroupDatum;
    /**
     * A group index with no entry counts as having no children.
     */
    private Map<Integer, List<T>> mChildDatum;
    private final int mGroupResId;
    private final int mChildResId;

    public CommonExpandAdapter(Context context, List<T> groupDatum, Map<Integer, List<T>> childDatum, int groupResId, int childResId)
    {
        this.mContext = context;
        this.mGroupDatum = groupDatum;
        this.mChildDatum = childDatum;
        this.mGroupResId = groupResId;
        this.mChildResId = childResId;
        this.mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getGroupCount()
    {
        return mGroupDatum.size();
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        // For example, with entries only for 0 and 2, group 1 reports 0 children and is drawn
        // without any.
        return mChildDatum.get(groupPosition) == null ? 0 : mChildDatum.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        return mGroupDatum.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        // Needs a list for groupPosition. Because getChildrenCount returns 0 when the key is
        // missing, the list view does not ask here for such groups.
        return mChildDatum.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        // Ids are plain positions, so children of different groups share the ids 0, 1, 2 and so
        // on.
        return childPosition;
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        ViewHolder holder = getViewHolder(groupPosition, convertView, parent, mGroupResId);
        convertGroup(getGroup(groupPosition), holder, groupPosition, isExpanded);
        return holder.getConvertView();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        ViewHolder holder = getViewHolder(groupPosition, convertView, parent, mChildResId);
        convertChild(getChild(groupPosition, childPosition), holder, groupPosition, childPosition, isLastChild);
        return holder.getConvertView();
    }


    /**
     * Clears the held collections first, so passing the very list or map the adapter holds leaves
     * it empty. A null argument just empties the matching side.
     */
    public void resetData(List<T> groupDatum, Map<Integer, List<T>> childDatum)
    {
        mGroupDatum.clear();
        mChildDatum.clear();
        if (groupDatum != null)
        {
            mGroupDatum.addAll(groupDatum);
        }
        if (childDatum != null)
        {
            mChildDatum.putAll(childDatum);
        }
        notifyDataSetChanged();
    }

    public void addChildDatum(List<T> data)
    {
        // Children attach to the current last group, so call addGroupDatum first. With no groups
        // the key becomes -1, which no group index reaches.
        mChildDatum.put(mGroupDatum.size() - 1, data);
        notifyDataSetChanged();
    }

    public void addGroupDatum(T data)
    {
        mGroupDatum.add(data);
        notifyDataSetChanged();
    }

    private ViewHolder getViewHolder(int position, View convertView, ViewGroup parent, int resId)
    {
        return ViewHolder.getHolder(mInflater, position, convertView, parent, resId);
    }

    public abstract void convertChild(Object item, ViewHolder holder, int groupPosition, int childPosition, boolean isLastChild);

    public abstract void convertGroup(Object item, ViewHolder holder, int groupPosition, boolean isExpanded);
}
