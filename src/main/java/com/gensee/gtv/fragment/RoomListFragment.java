/*
 * Fragment showing a six-column grid of saved rooms, with a create-room entry always placed first.
 * getRoomList reads saved TvInitParam entries from TvInitParamDB and puts the create entry at the
 * front. MyAdapter reports items through onBind, which forwards them to the RoomListListener set
 * by the host. Focus is pushed to the first grid child whenever the list gains focus and after
 * each resume, so the remote always has a starting item. Back needs two presses within two seconds
 * to exit, which goes through PlayActivity.
 */
package com.gensee.gtv.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.gensee.gtv.R;
import com.gensee.gtv.activity.PlayActivity;
import com.gensee.gtv.adapter.MyAdapter;
import com.gensee.gtv.bean.TvInitParam;
import com.gensee.gtv.db.TvInitParamDB;
import com.gensee.gtv.widget.MetroViewBorderImpl;

import java.util.ArrayList;

public class RoomListFragment extends BaseFragment implements
        MyAdapter.OnBindListener {
    private TextView mGsTvVersion;// 版本名称
    private RecyclerView mGsRvRoomList;
    private MetroViewBorderImpl mMetroViewBorderImpl;
    private RoomListListener roomListListener;

    MyAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.gs_fragment_login_room_list, container,
                false);
        // Border drawable created with the chosen-room background before the views are bound.
        mMetroViewBorderImpl = new MetroViewBorderImpl(getActivity());
        mMetroViewBorderImpl.setBackgroundResource(R.drawable.gs_png_room_chosen);

        assignViews(v);
        return v;
    }

    private void assignViews(View v) {
        mGsRvRoomList = (RecyclerView) v.findViewById(R.id.gs_rv_room_list);
        mGsTvVersion = (TextView) v.findViewById(R.id.gs_tv_version);

        // Six columns per row, scrolling vertically.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 6);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        mGsRvRoomList.setLayoutManager(gridLayoutManager);
        // The list itself is not focusable; the listener below passes any focus it does get to its
        // first child.
        mGsRvRoomList.setFocusable(false);
        createData(mGsRvRoomList, R.layout.gs_item_room);
        mGsRvRoomList.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.e("@*******", "hasfocus:" + hasFocus);
                if (hasFocus) {
                    if (mGsRvRoomList.getChildCount() > 0)
                        mGsRvRoomList.getChildAt(0).requestFocus();
                }
            }
        });
    }

    private void createData(RecyclerView recyclerView, int layoutId) {
        adapter = new MyAdapter(getActivity(), getRoomList(),
                layoutId);
        // Adapter callbacks are delivered to this fragment's onBind.
        adapter.setOnBindListener(this);
        recyclerView.setAdapter(adapter);

        recyclerView.scrollToPosition(0);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Posted so the request runs after layout. Nothing is focused while no child is laid
        // out, e.g. in a hidden container.
        mGsRvRoomList.post(new Runnable() {

            @Override
            public void run() {
                if (mGsRvRoomList != null && mGsRvRoomList.getChildCount() > 0)
                    mGsRvRoomList.getChildAt(0).requestFocus();
            }
        });
    }

    @Override
    protected void getParam() {

    }

    @Override
    protected Bundle setParam() {
        return null;
    }

    /**
     * 获取房间列表，首项为创建房间
     */
    private ArrayList<TvInitParam> getRoomList() {

        ArrayList<TvInitParam> mTvInitParamList = new ArrayList<TvInitParam>();
        TvInitParamDB tvInitParamDB = new TvInitParamDB(getActivity());
        ArrayList<TvInitParam> roomlist = tvInitParamDB.read();// 获取已经创建的房间历史记录

        // The create entry has only a subject and no number, which is how onBind tells it apart.
        // Inserting it at index 0 puts it first in the grid.
        TvInitParam createRoom = new TvInitParam();
        createRoom.setSubject(getString(R.string.gs_roomlist_create));
        roomlist.add(0, createRoom);

        return roomlist;

    }

    @Override
    public void onBind(View view, TvInitParam tvInitParam) {

        // A null or empty number marks the create entry, and a fresh TvInitParam holding only the
        // subject is sent instead of the bound item.
        if (tvInitParam.getNumber() == null || tvInitParam.getNumber().equals("")) {
            if (roomListListener != null) {
                TvInitParam create = new TvInitParam();
                create.setSubject(getString(R.string.gs_roomlist_create));
                roomListListener.roomListCall(create);
            }
        } else {
            if (roomListListener != null) {
                roomListListener.roomListCall(tvInitParam);
            }

        }

    }

    /**
     * Until a listener is set, onBind does nothing.
     */
    public void setRoomListListener(RoomListListener roomListListener) {
        this.roomListListener = roomListListener;
    }

    @Override
    public boolean onkeyDownListener(int keyCode, KeyEvent event) {

        // Only BACK is handled and consumed; every other key returns false.
        boolean isDispatch = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                isDispatch = true;

                // lastClickBackTime starts at 0, so the first press always shows the toast. The
                // exit goes through PlayActivity, so the host must be one.
                long currentTime = System.currentTimeMillis();
                if ((currentTime - lastClickBackTime) > 2000) {// 两次按键间隔超过2秒，提示再按一次
                    lastClickBackTime = currentTime;
                    Toast.makeText(getActivity(),
                            "再按一次退出应用", Toast.LENGTH_SHORT).show();
                } else {
                    // 直接退出
                    ((PlayActivity) getActivity()).exitRoom();
                }
                break;
        }
        return isDispatch;
    }

    long lastClickBackTime;

    public interface RoomListListener {
        void roomListCall(TvInitParam tvInitParam);
    }

}
