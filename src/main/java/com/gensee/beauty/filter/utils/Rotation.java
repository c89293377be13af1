package com.gensee.beauty.filter.utils;

/**
 * Rotation of the camera picture.
 */
public enum Rotation {
    /**
     * Declared in quarter-turn order, so the ordinal times 90 gives the named angle in degrees.
     */
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270
}
