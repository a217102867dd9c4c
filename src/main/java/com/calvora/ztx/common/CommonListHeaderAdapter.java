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
        super(context, datum, groupResId);
        this.groupResId = groupResId;
        this.childResId = childResId;
    }

    @Override

    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder = getViewHolder(position, convertView, parent, groupResId);
        Map<String, Object> datum = (Map<String, Object>) getItem(position);
        List childList = (List) datum.get(KEY_CHILD);
        convert(Utils.isListEmpty(childList) ? null : childList.get(position), viewHolder, position);
        return viewHolder.getConvertView();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder = getViewHolder(position, convertView, parent, childResId);
        Map<String, Object> datum = (Map<String, Object>) getItem(position);
        convertHeader(Utils.isEmpty(datum.get(KEY_HEADER)) ? null : datum.get(KEY_HEADER), viewHolder, position);
        return viewHolder.getConvertView();
    }

    public abstract void convertHeader(Object item, ViewHolder viewHolder, int position);

    @Override
    public long getHeaderId(int position)
    {
        return position;
    }
}
