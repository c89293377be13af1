/*
 * Chat-target picker built as a popup list of the names in the shared user list. The popup, its
 * list and its adapter are created on the first showPopWindow and then reused. The adapter is
 * refilled from mList on every show and on each updateUserPopWindow. Tapping a row passes its
 * index to the listener and closes the popup. The listener hears selectStatus(true) when the popup
 * opens and selectStatus(false) from the dismiss listener, however the popup closes.
 */
package com.gensee.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.gensee.routine.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择聊天对象的弹出框：列出共享的用户列表（第 0 项为公聊），选中后交给 InterfaceSelarctorName
 */
public abstract class AbsChatToPopView {
    protected final InterfaceSelarctorName mListener;
    /**
     * Kept as a reference, so changes the owner makes appear only at the next fill.
     */
    protected final List<UserInfo> mList;
    private PopupWindow mPopupWindow;
    private ArrayAdapter<String> mAdapter;

    public AbsChatToPopView(View parent, InterfaceSelarctorName listener, List<UserInfo> list) {
        mListener = listener;
        mList = list;
    }

    public boolean isShowing() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    public void showPopWindow(View anchor) {
        if (mPopupWindow == null) {
            ListView lv = new ListView(anchor.getContext());
            mAdapter = new ArrayAdapter<String>(anchor.getContext(), android.R.layout.simple_list_item_1,
                    new ArrayList<String>());
            lv.setAdapter(mAdapter);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The row index equals the user's index in mList, because fill adds one row
                    // per user in list order.
                    mListener.sendToChatOther(position);
                    mPopupWindow.dismiss();
                }
            });
            // A focusable popup sized to the list's content.
            mPopupWindow = new PopupWindow(lv, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mListener.selectStatus(false);
                }
            });
        }
        fill();
        mPopupWindow.showAsDropDown(anchor);
        mListener.selectStatus(true);
    }

    /**
     * Does nothing before the first show, because the adapter does not exist until then.
     */
    public void updateUserPopWindow(View anchor) {
        if (mAdapter != null) {
            fill();
        }
    }

    /**
     * Rebuilds every row from the current list. It needs mAdapter, which exists only after
     * showPopWindow has created it.
     */
    private void fill() {
        mAdapter.clear();
        for (UserInfo u : mList) {
            mAdapter.add(u.getName());
        }
        mAdapter.notifyDataSetChanged();
    }

    public interface InterfaceSelarctorName {
        void sendToChatOther(int position);

        void selectStatus(boolean bSelected);
    }
}
