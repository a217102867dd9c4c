/*
 * Generic list adapter over a caller-supplied List. getView gets a ViewHolder for the single row
 * layout and hands it, with the row's item, to the subclass's convert, which fills it in. The list
 * is held by reference, so resetData and addDatum change the caller's own list and then notify the
 * view.
 */
package com.calvora.ztx.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class CommonAdapter<T> extends BaseAdapter
{
    protected final LayoutInflater mInflater;
    protected List<T> mDatum;
    private final Context mContext;
    private final int mResItemID;

    public CommonAdapter(Context context, List<T> datum, int resItemID)
    {
        this.mContext = context;
        this.mDatum = datum;
        this.mResItemID = resItemID;
        this.mInflater = LayoutInflater.from(this.mContext);
    }


    @Override
    public int getCount()
    {
        return mDatum.size();
    }

    @Override
    public T getItem(int position)
    {
        return mDatum.get(position);
    }

    /**
     * Clears the held list before copying, so passing that same list leaves it empty. A null
     * argument just empties it. The held list must support clear and addAll.
     */
    public void resetData(List datum)
    {
        mDatum.clear();
        if (datum != null)
        {
            mDatum.addAll(datum);
        }
        notifyDataSetChanged();
    }

    public void addDatum(T datum)
    {
        mDatum.add(datum);
        notifyDataSetChanged();
    }

    public void addDatum(int location, T datum)
    {
        mDatum.add(location, datum);
        notifyDataSetChanged();
    }

    public List getDatum()
    {
        return mDatum;
    }

    @Override
    public long getItemId(int position)
    {
        // The row position doubles as the id, so ids shift when items are inserted.
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder = getViewHolder(position, convertView, parent, mResItemID);
        // convert receives the item as Object, so subclasses cast it to T themselves.
        convert(getItem(position), viewHolder, position);
        return viewHolder.getConvertView();
    }

    protected ViewHolder getViewHolder(int position, View convertView, ViewGroup parent, int resItemID)
    {
        return ViewHolder.getHolder(mInflater, position, convertView, parent, resItemID);
    }

    public abstract void convert(Object item, ViewHolder viewHolder, int position);

}
