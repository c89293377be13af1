/*
 * Video quality levels, each carrying the integer code that getValue returns.
 */
package com.gensee.player;

/**
 * 视频质量
 */
public enum VideoRate {
    RATE_NORMAL(0), RATE_LOW(1);

    private final int value;

    VideoRate(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
