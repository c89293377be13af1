/*
 * Emoji panel pages that can be swiped in either direction without end. The adapter reports
 * Integer.MAX_VALUE positions and maps each position onto the shared list of page views by
 * remainder.
 */
package com.gensee.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 表情面板的页：位置对页数取模，可以一直向两边滑动
 */
public class ChatViewPageAdapter extends PagerAdapter {
    private final List<View> mViews;

    public ChatViewPageAdapter(List<View> views) {
        mViews = views;
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view itself is the key returned by instantiateItem, so the two are compared by
        // identity.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // For example, with 3 pages, positions 4 and 7 both map to page 1.
        View v = mViews.get(position % mViews.size());
        // The same view object serves many positions, so it may still be attached to another
        // container and must be detached before addView.
        if (v.getParent() != null) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
        container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
