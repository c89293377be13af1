package com.gensee.gtv.bean;

import com.gensee.entity.InitParam;

/**
 * Join parameters of a room together with its subject and the time it was saved, as kept in the
 * room list.
 */
public class TvInitParam extends InitParam {
    private String subject;
    /**
     * createTime stays 0 until setCreateTime runs. Nothing here fills in the current time.
     */
    private long createTime;

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
