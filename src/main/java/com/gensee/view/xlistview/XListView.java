/*
 * A ListView with a pull-down header and a load-more footer, both built in code. onTouchEvent
 * records the raw Y of each press in mDownY (-1 when no gesture is running). While the list is at
 * its top, dragging past PULL_DISTANCE shows the header, and releasing past it calls onRefresh.
 * The footer calls onLoadMore when clicked, or when a release happens with the last row visible.
 * mRefreshing and mLoading block repeat callbacks until the owner calls stopRefresh or
 * stopLoadMore. The footer takes part only after addFootView attaches it and
 * setPullLoadEnable(true) turns it on.
 */
package com.gensee.view.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 可下拉刷新（更早的消息）、上拉加载（更新的消息）的列表：
 * 在顶部下拉后松手触发 onRefresh，点击或滑到底部的加载栏触发 onLoadMore
 */
public class XListView extends ListView {
    /**
     * Compared with raw screen pixels from getRawY, not dp: a press at 100 and a move to 170 is 70
     * > 60, so it counts as a pull.
     */
    private static final int PULL_DISTANCE = 60;

    private IXListViewListener mListener;
    private final LinearLayout mHeader;
    private final TextView mHeaderHint, mHeaderTime;
    private final TextView mFooter;
    private boolean mPullLoadEnable;
    private boolean mRefreshing, mLoading;
    /**
     * Negative means no press is being tracked; the move and release branches test mDownY >= 0
     * before using it.
     */
    private float mDownY = -1;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeader = new LinearLayout(context);
        mHeader.setOrientation(LinearLayout.VERTICAL);
        mHeader.setGravity(Gravity.CENTER_HORIZONTAL);
        mHeaderHint = new TextView(context);
        mHeaderTime = new TextView(context);
        mHeader.addView(mHeaderHint);
        mHeader.addView(mHeaderTime);
        mHeaderTime.setVisibility(View.GONE);
        mHeader.setVisibility(View.GONE);
        // The header occupies adapter position 0, so getFirstVisiblePosition() == 0 below means
        // the list is at its very top, even while the header is GONE.
        addHeaderView(mHeader, null, false);

        mFooter = new TextView(context);
        mFooter.setGravity(Gravity.CENTER);
        mFooter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // Sets the idle text and clears mLoading; the footer is still outside the list until
        // addFootView is called.
        stopLoadMore();
    }

    public void setXListViewListener(IXListViewListener l) {
        mListener = l;
    }

    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnable = enable;
        mFooter.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /**
     * 加上加载栏（已加上时不重复）
     */
    public void addFootView() {
        // Counts every footer, not only mFooter, so any footer already present stops mFooter from
        // being added.
        if (getFooterViewsCount() == 0) {
            addFooterView(mFooter, null, false);
        }
    }

    /**
     * 去掉加载栏（没有时什么也不做）
     */
    public void removeFootView() {
        if (getFooterViewsCount() > 0) {
            removeFooterView(mFooter);
        }
    }

    public void stopRefresh() {
        // Until the owner calls this, mRefreshing skips the move branch and stops later pulls from
        // calling onRefresh again.
        mRefreshing = false;
        mHeader.setVisibility(View.GONE);
    }

    public void stopLoadMore() {
        mLoading = false;
        mFooter.setText("Load newer messages");
    }

    public void setRefreshTime(String time) {
        mHeaderTime.setText(time);
        mHeaderTime.setVisibility(View.VISIBLE);
    }

    private void startLoadMore() {
        // With pull loading off, no listener, or a load already running, a click or a release at
        // the bottom does nothing.
        if (mPullLoadEnable && !mLoading && mListener != null) {
            mLoading = true;
            mFooter.setText("Loading...");
            mListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDownY >= 0 && !mRefreshing && getFirstVisiblePosition() == 0) {
                    boolean far = ev.getRawY() - mDownY > PULL_DISTANCE;
                    mHeader.setVisibility(far ? View.VISIBLE : View.GONE);
                    mHeaderHint.setText("Release for older messages");
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Computed before mDownY is reset on the next line; CANCEL is treated like UP, so
                // a cancelled drag past the threshold also refreshes.
                boolean pulled = mDownY >= 0 && getFirstVisiblePosition() == 0
                        && ev.getRawY() - mDownY > PULL_DISTANCE;
                mDownY = -1;
                if (pulled && !mRefreshing && mListener != null) {
                    mRefreshing = true;
                    mHeader.setVisibility(View.VISIBLE);
                    mHeaderHint.setText("Loading...");
                    mListener.onRefresh();
                } else if (!mRefreshing) {
                    mHeader.setVisibility(View.GONE);
                }
                // With 20 rows, the header and the footer, getCount() is 22, so a load starts only
                // when position 21 (the footer) is visible.
                if (getLastVisiblePosition() == getCount() - 1 && getFooterViewsCount() > 0) {
                    startLoadMore();
                }
                break;
            default:
                break;
        }
        // The event always goes on to ListView, so scrolling and item clicks keep working during a
        // pull.
        return super.onTouchEvent(ev);
    }

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
