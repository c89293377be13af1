/*
 * Process-wide singleton holding whose log it is. setProperty replaces the name, the webcast id
 * and both numeric ids in one locked step. Each getter takes the same lock, so a single value is
 * never read halfway through an update, though two separate getter calls may fall on either side
 * of one.
 */
package com.gensee.utils.upload;

import android.content.Context;

/**
 * Who the log belongs to (set when a login finishes), sent along with an uploaded log.
 */
public class LogProperty {
    private static final LogProperty ins = new LogProperty();
    private String name = "";
    private String webcastId = "";
    private long userId;
    private long siteId;

    public static LogProperty getIns() {
        return ins;
    }

    public synchronized void setProperty(Context context, String name, String webcastId,
                                         long userId, long siteId, Object extra) {
        // A null name or webcast id is stored as an empty string, so the getters never return
        // null.
        this.name = null == name ? "" : name;
        this.webcastId = null == webcastId ? "" : webcastId;
        this.userId = userId;
        this.siteId = siteId;
    }

    public synchronized String getName() {
        return name;
    }

    public synchronized String getWebcastId() {
        return webcastId;
    }

    public synchronized long getUserId() {
        return userId;
    }

    public synchronized long getSiteId() {
        return siteId;
    }
}
