package com.gensee.net;

import android.content.Context;

import com.gensee.entity.LoginResEntity;

/**
 * The site login of a player: its result and errors go to the callback, when one is set.
 */
public class RtmpReq extends AbsRoomSite {
    /**
     * Volatile because setCallback may replace the callback while a worker thread reports.
     */
    private volatile Callback callback;

    public interface Callback {
        void onResult(LoginResEntity result);

        void onErr(int err);
    }

    public RtmpReq(Context context, Callback callback) {
        super(context);
        this.callback = callback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected void onErr(int err) {
        // The callback is read once into a local, so a concurrent setCallback(null) cannot clear
        // it between the check and the call.
        Callback cb = callback;
        if (null != cb) {
            cb.onErr(err);
        }
    }

    @Override
    protected void onLoginEnd(LoginResEntity entry) {
        Callback cb = callback;
        if (null != cb) {
            cb.onResult(entry);
        }
    }
}
