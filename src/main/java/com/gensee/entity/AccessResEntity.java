package com.gensee.entity;

import java.io.Serializable;

/**
 * The site's answer to accessInfo: the room and what it asks of a user.
 */
public class AccessResEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    private String webcastId;
    /**
     * This is the site's raw flag. Only "1" means a login is required; null or any other value
     * reads as not required.
     */
    private String loginTag;
    /**
     * This is a flag, not the password itself. Only "1" asks for one, and null reads as no
     * password needed.
     */
    private String watchword;
    private String subject;
    private String result;
    private String webOnly;
    private long startTime;
    private boolean liveEnable;

    public String getWebcastId() {
        return webcastId;
    }

    public void setWebcastId(String webcastId) {
        this.webcastId = webcastId;
    }

    public void setLoginTag(String loginTag) {
        this.loginTag = loginTag;
    }

    public String getWatchword() {
        return watchword;
    }

    public void setWatchword(String watchword) {
        this.watchword = watchword;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setWebOnly(String webOnly) {
        this.webOnly = webOnly;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setLiveEnable(boolean liveEnable) {
        this.liveEnable = liveEnable;
    }

    /** The room admits only its accounts: login tag "1". */
    public boolean isNeedLogin() {
        return "1".equals(loginTag);
    }

    /** The room asks for its watchword (room password): watchword "1". */
    public boolean isNeedWatch() {
        return "1".equals(watchword);
    }
}
