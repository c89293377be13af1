/*
 * Binds an XListView to a Handler, so list work arrives as messages on the handler's thread and
 * goes through handleMessage to onMessage, which subclasses override. initView must run first. It
 * binds the list, registers this object for pull and scroll callbacks, and creates the bottom flag
 * that the scroll methods and getLvBottom read. Pull-to-refresh and load-more share one
 * bRefreshing flag, so only one request runs at a time, and subclasses clear it when results
 * arrive. Scroll handling keeps an idle flag and an at-bottom flag, and reports every bottom check
 * to onScrollToBottom.
 */
package com.gensee.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.PopupWindow;

import com.gensee.view.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseLvView extends Handler implements XListView.IXListViewListener,
        OnScrollListener {
    /**
     * Delay in milliseconds that ChatLvView waits after updating the adapter before it jumps to
     * the end of the list.
     */
    public static final int NOTIFY_DATA = 500;
    protected XListView lvChat;
    protected String TAG = getClass().getSimpleName();
    /**
     * Set when a refresh or load-more starts; subclasses clear it when the result message arrives.
     */
    protected boolean bRefreshing = false;
    /**
     * Bundle key for a boolean that is true when the list already holds the newest data.
     */
    public static final String LATEST = "LATEST";
    /**
     * Null until initView runs, so getLvBottom, setLvBottom and the scroll callbacks all need
     * initView first.
     */
    private AtomicBoolean bLvBottom;

    private PopupWindow popupWindow;
    /**
     * False during a touch scroll or fling, which lets onScroll track position only while the list
     * moves.
     */
    private AtomicBoolean bLvIdle = new AtomicBoolean(true);

    protected void initView(View v) {
        lvChat = (XListView) v.findViewById(getLvId());
        lvChat.setXListViewListener(this);
        lvChat.setOnScrollListener(this);
        // Load-more starts off; updateXListViewUi turns it on once it knows more data remains.
        lvChat.setPullLoadEnable(false);
        lvChat.setHeaderDividersEnabled(false);
        lvChat.setFooterDividersEnabled(false);
        bLvBottom = new AtomicBoolean(true);
    }

    public void sendMessage(int what, Object obj) {
        // Wraps what and obj in a pooled Message and queues it, so onMessage later runs on this
        // handler's looper thread.
        super.sendMessage(obtainMessage(what, obj));
    }

    @Override
    public final void handleMessage(Message msg) {
        // Final, so every message reaches subclasses only through onMessage; getData supplies an
        // empty Bundle when none was attached.
        onMessage(msg.what, msg.obj, msg.getData());
    }

    protected abstract int getLvId();

    @Override
    public void onLoadMore() {
        // A second pull-up while a request is pending is dismissed at once, and loadMore is not
        // called again.
        if (bRefreshing) {
            lvChat.stopLoadMore();
            return;
        }
        bRefreshing = true;
        loadMore();
    }

    @Override
    public void onRefresh() {
        // A pull during a pending request only stops the header and stamps the time, so no second
        // refresh starts.
        if (bRefreshing) {
            onLvReLoad();
        } else {
            bRefreshing = true;
            refresh();
        }
    }

    protected abstract void loadMore();

    protected abstract void refresh();

    public void onMessage(int what, Object obj, Bundle bundle) {
    }

    /**
     * False means more data remains, so the footer is shown and pull-up loading is allowed; true
     * removes the footer and disables it.
     */
    public void updateXListViewUi(boolean isLatest) {
        if (!isLatest) {

            lvChat.addFootView();
            lvChat.setPullLoadEnable(true);
        } else {

            unEnableFootView();
        }
    }

    private void unEnableFootView() {
        lvChat.removeFootView();
        lvChat.setPullLoadEnable(false);
    }

    public void onLvReLoad() {
        lvChat.stopRefresh();
        onRefreshTime();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Bottom is checked on every state change, including the change to idle.
        if (lvChat.getLastVisiblePosition() == (lvChat.getCount() - 1)) {

            bLvBottom.set(true);
            onScrollToBottom(true);
        } else {
            bLvBottom.set(false);
            onScrollToBottom(false);
        }
        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_IDLE:
                bLvIdle.set(true);
                break;
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                bLvIdle.set(false);
                // Once a drag starts, the bottom flag is cleared; onScroll sets it again if the
                // last row comes into view.
                bLvBottom.set(false);
                onScrollToBottom(false);
                break;
            case OnScrollListener.SCROLL_STATE_FLING:
                bLvIdle.set(false);
                bLvBottom.set(false);
                onScrollToBottom(false);
                break;

            default:
                break;
        }
    }

    /**
     * Only tracked while a touch scroll or fling has cleared the idle flag.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        if (!bLvIdle.get()) {
            // Example: first visible 5 plus 10 visible equals 15 total, so the last row is showing
            // and bottom becomes true.
            if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                bLvBottom.set(true);
                onScrollToBottom(true);
            } else {
                bLvBottom.set(false);
                onScrollToBottom(false);
            }
        }
    }

    /**
     * Empty hook; it can receive the same value many times in a row, because every scroll callback
     * reports.
     */
    protected void onScrollToBottom(boolean bScrollBottom) {

    }

    protected void onRefreshTime() {
        lvChat.setRefreshTime(getStringDate());
    }

    public static String getStringDate() {
        Date currentTime = new Date();
        // A new formatter is built on each call, using a 24-hour pattern, the English locale and
        // the default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        return formatter.format(currentTime);
    }

    public boolean getLvBottom() {
        return bLvBottom.get();
    }

    /**
     * Lets subclasses set the flag and fire the hook, the same way scrolling does.
     */
    protected void setLvBottom(boolean bBottom) {
        bLvBottom.set(bBottom);
        onScrollToBottom(bBottom);
    }

    /**
     * Drops one outer SPAN pair, then swaps each IMG tag up to its end marker for " [Emoji] ",
     * recursing until no tag is left; a tag without its end marker, and what follows it, stays as
     * it is. Example: "a<IMG src=x custom=\"false\">b" becomes "a [Emoji] b".
     */
    public String replaceGifToText(String tempContent) {
        if (tempContent.startsWith("<SPAN>") && tempContent.endsWith("</SPAN>")) {
            tempContent = tempContent.substring("<SPAN>".length(), tempContent.length() - "</SPAN>".length());
        }
        String IMG_FLAG = "<IMG src=";
        String END_FLAG = "custom=\"false\">";
        int imgIndex = tempContent.indexOf(IMG_FLAG);
        // The end marker is searched only after the tag, so an earlier marker can't pair with it;
        // each pass removes one tag, so the recursion ends.
        int endIndex = imgIndex == -1 ? -1 : tempContent.indexOf(END_FLAG, imgIndex);
        if (endIndex != -1) {
            String content1 = tempContent.substring(0, imgIndex);
            String content2 = tempContent.substring(endIndex + END_FLAG.length(), tempContent.length());
            tempContent = content1 + " [Emoji] " + content2;
            tempContent = replaceGifToText(tempContent);
        }
        return tempContent;

    }
}
