package com.gensee.report;

import android.content.Context;

import com.gensee.entity.LoginResEntity;

/**
 * What a report tells about the current login: the entity of the last finished login.
 */
public class ReportInfo {
    /**
     * Null until setLoginEntityInfo is first called.
     */
    private LoginResEntity loginEntity;

    /**
     * The context is not kept.
     */
    public ReportInfo(Context context) {
    }

    public synchronized void setLoginEntityInfo(LoginResEntity entity) {
        this.loginEntity = entity;
    }

    public synchronized LoginResEntity getLoginEntityInfo() {
        return loginEntity;
    }
}
