package com.gensee.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：notifyData 换上一份新数据并刷新列表
 */
public abstract class AbstractAdapter<T> extends BaseAdapter {
    /**
     * Never null: notifyData turns a null list into an empty one.
     */
    protected List<T> mList = new ArrayList<T>();

    public void notifyData(List<T> list) {
        // A copy is kept, so the queue may go on changing its own list.
        mList = list == null ? new ArrayList<T>() : new ArrayList<T>(list);
        // The list is replaced before the refresh, so redrawn rows read the new data.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across notifyData.
        return position;
    }
}
