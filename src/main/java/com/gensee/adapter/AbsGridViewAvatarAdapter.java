/*
 * One page of the emoji panel. The constructor copies one slice of the emoji keys, in
 * SpanResource's panel order. Each cell draws that key's picture, and a tap passes the key and its
 * drawable to the select listener.
 */
package com.gensee.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.gensee.chat.gif.SpanResource;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情面板一页：从第 start 个表情起最多 count 个，点击时交给 SelectAvatarInterface
 */
public abstract class AbsGridViewAvatarAdapter extends BaseAdapter {
    protected final Context mContext;
    private final SelectAvatarInterface mSelect;
    private final List<String> mKeys;

    public AbsGridViewAvatarAdapter(Context context, SelectAvatarInterface select, int start, int count) {
        mContext = context;
        mSelect = select;
        // The keys come in the map's insertion order, so consecutive pages made with consecutive
        // start values show consecutive emoji.
        List<String> all = new ArrayList<String>(SpanResource.getBrowMap(context).keySet());
        // The end is capped at the key count. For example, with 24 keys, start 20 and count 8 give
        // keys 20 to 23, so the page has 4 cells. The slice is copied, so the page keeps its own
        // list.
        mKeys = new ArrayList<String>(all.subList(start, Math.min(start + count, all.size())));
    }

    @Override
    public int getCount() {
        return mKeys.size();
    }

    @Override
    public String getItem(int position) {
        return mKeys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycles a view only when it is an ImageView.
        ImageView iv = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(mContext);
        final String key = getItem(position);
        final Drawable d = SpanResource.getDrawable(mContext, key);
        iv.setImageDrawable(d);
        // The key is used as the cell's accessibility description.
        iv.setContentDescription(key);
        iv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no select listener, a tap does nothing.
                if (mSelect != null) {
                    mSelect.selectAvatar(key, d);
                }
            }
        });
        return iv;
    }
}
