/*
 * Shows a list of TvInitParam entries in a RecyclerView, each row with a title from getSubject and
 * a background image. Row 0 always gets the fixed room-create image, and every other row takes one
 * of four colours chosen by its position. When a row gains focus, a chosen-marker image is drawn
 * over its background and cleared again on focus loss, and the event is passed on to an optional
 * outer focus listener. A click hands the row's current entry to the OnBindListener. Rows use the
 * layoutId given to the constructor, or a default layout.
 */
package com.gensee.gtv.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gensee.gtv.R;
import com.gensee.gtv.bean.TvInitParam;

import java.util.List;

public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

    private static final String TAG = MyAdapter.class.getSimpleName();
    private Context mContext;
    /**
     * Held by reference, so the caller's list and this adapter see the same items.
     */
    private List<TvInitParam> mDataset;
    /**
     * Left at 0 by the two-argument constructor, which makes onCreateViewHolder use the default
     * layout.
     */
    private int layoutId;
    private View.OnFocusChangeListener mOnFocusChangeListener;

    private OnBindListener onBindListener;

    /**
     * Despite its name, it is called from the row click handler, not during binding, with the row
     * view and the clicked entry.
     */
    public interface OnBindListener {
        void onBind(View v, TvInitParam entity);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView mPostImg;
        public TextView mTextTitle;

        public ViewHolder(View itemView) {
            super(itemView);
            mPostImg = (ImageView) itemView.findViewById(R.id.iv_image);
            mTextTitle = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }

    public MyAdapter(Context context, List<TvInitParam> list) {
        this.mContext = context;
        this.mDataset = list;

    }

    public MyAdapter(Context context, List<TvInitParam> list, int layoutId) {
        this.mContext = context;
        this.mDataset = list;
        this.layoutId = layoutId;
    }

    public MyAdapter(Context context, List<TvInitParam> list, int layoutId, View.OnFocusChangeListener onFocusChangeListener) {
        this.mContext = context;
        this.mDataset = list;
        this.layoutId = layoutId;
        this.mOnFocusChangeListener = onFocusChangeListener;
    }

    public void setOnBindListener(OnBindListener onBindListener) {
        this.onBindListener = onBindListener;
    }

    @Override
    public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        int resLayout = R.layout.gs_item_room;
        // Only a positive id overrides the default; 0 or a negative value keeps gs_item_room.
        if (layoutId > 0) {
            resLayout = layoutId;
        }
        // attachToRoot is false because the RecyclerView attaches the row itself; the parent is
        // passed only so the layout params resolve.
        View itemView = LayoutInflater.from(mContext).inflate(resLayout, viewGroup, false);
        return new MyAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyAdapter.ViewHolder viewHolder, int position) {
        if (mDataset.size() == 0) {
            return;
        } else {
            viewHolder.mTextTitle.setText(mDataset.get(position).getSubject());
            // The first slot is the create entry and keeps a fixed image, so getPositionDrawable
            // only ever sees positions from 1 up.
            if (position == 0) {
                viewHolder.mPostImg.setBackground(mContext.getDrawable(R.drawable.gs_png_room_create));
            } else {
                viewHolder.mPostImg.setBackground(getPositionDrawable(position));
            }
            // Stores the bound position on the row so outer focus listeners can read it from the
            // view.
            viewHolder.itemView.setTag(position);
            viewHolder.itemView.setFocusable(true);
            viewHolder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // The background colour stays in place and the marker is set as the image
                        // on top of it, so clearing the image restores the plain tile.
                        viewHolder.mPostImg.setImageDrawable(mContext.getDrawable(R.drawable.gs_png_room_chosen));
                    } else {
                        viewHolder.mPostImg.setImageDrawable(null);
                    }
                    if (mOnFocusChangeListener != null) {
                        mOnFocusChangeListener.onFocusChange(v, hasFocus);
                    }
                }
            });
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onBindListener != null) {
                        // Reads the position at click time instead of the one captured at bind
                        // time, so the entry still matches after rows move.
                        onBindListener.onBind(viewHolder.itemView, mDataset.get(viewHolder.getAdapterPosition()));
                    }
                }
            });
        }
    }

    /**
     * Cycles four colours by position modulo 4, for example position 5 gives 1 and purple, and
     * position 4 gives 0 and orange.
     */
    private Drawable getPositionDrawable(int position) {
        Drawable backGround = null;
        // 按位置取色，重新绑定时颜色不变
        int index = position % 4;
        if (index == 0) {
            backGround = mContext.getDrawable(R.drawable.gs_png_room_orange);
        } else if (index == 1) {
            backGround = mContext.getDrawable(R.drawable.gs_png_room_purle);
        } else if (index == 2) {
            backGround = mContext.getDrawable(R.drawable.gs_png_room_blue);
        } else if (index == 3) {
            backGround = mContext.getDrawable(R.drawable.gs_png_room_green);
        }
        return backGround;
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Only swaps the list reference; the caller must notify the adapter itself before the
     * RecyclerView shows the new rows.
     */
    public void setData(List<TvInitParam> list) {
        this.mDataset = list;
    }
}
