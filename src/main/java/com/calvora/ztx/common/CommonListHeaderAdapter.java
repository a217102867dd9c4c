/*
 * Sticky-header adapter over a list of group maps: each map holds a header value under KEY_HEADER
 * and a child List under KEY_CHILD. The child layout is handed to the parent as its row layout, so
 * inherited getView draws children, and getHeaderView draws groups with the group layout. A row's
 * header id is its group's index in mDatum, which getHeaderView uses directly.
 */
package com.calvora.ztx.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.calvora.ztx.util.Utils;

import java.util.List;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * 有头部的listview的适配器，前提是维持一个list集合
 */
public abstract class CommonListHeaderAdapter<T> extends CommonAdapter implements StickyListHeadersAdapter
{

    public final static String KEY_HEADER = "header";
    public final static String KEY_CHILD = "child";
    private final int groupResId;
    private final int childResId;

    public CommonListHeaderAdapter(Context context, List<Map<String, Object>> datum, int groupResId, int childResId)
    {
        super(context, datum, childResId);
        this.groupResId = groupResId;
        this.childResId = childResId;
    }

    /** Rows are the children of all groups, one after another; a row's header is its group's. */
    @Override
    public int getCount()
    {
        int count = 0;
        // Each map must hold a non-null KEY_CHILD list. For example, groups of 2 and 3 children
        // give 5 rows.
        for (Object datum : mDatum)
            count += ((List) ((Map) datum).get(KEY_CHILD)).size();
        return count;
    }

    @Override
    public Object getItem(int position)
    {
        // Subtracts each group's size until position falls inside a group. Position 3 with sizes 2
        // and 3 becomes index 1 of group 1. Positions past the end return null.
        for (Object datum : mDatum)
        {
            List childList = (List) ((Map) datum).get(KEY_CHILD);
            if (position < childList.size())
                return childList.get(position);
            position -= childList.size();
        }
        return null;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder = getViewHolder(position, convertView, parent, groupResId);
        Map<String, Object> datum = (Map<String, Object>) mDatum.get((int) getHeaderId(position));
        // The header value becomes null when Utils.isEmpty reports it empty, so convertHeader must
        // accept null.
        convertHeader(Utils.isEmpty(datum.get(KEY_HEADER)) ? null : datum.get(KEY_HEADER), viewHolder, position);
        return viewHolder.getConvertView();
    }

    public abstract void convertHeader(Object item, ViewHolder viewHolder, int position);

    @Override
    public long getHeaderId(int position)
    {
        int group = 0;
        // Same walk as getItem, but it returns the group index; position 3 with sizes 2 and 3
        // gives 1. Groups with no children are passed over. position must be below getCount(),
        // since group has no upper bound here.
        while (position >= ((List) ((Map) mDatum.get(group)).get(KEY_CHILD)).size())
            position -= ((List) ((Map) mDatum.get(group++)).get(KEY_CHILD)).size();
        return group;
    }
}
