package com.gensee.videoparam;

/**
 * Describes a video frame sent to the video core: size, pixel or packet format (2000 config, 2001
 * key frame, 2002 P frame for hard-encoded H.264), frame rate and bit rate.
 */
public class VideoParam {
    public int width;
    public int height;
    public int fmt;
    public int fps;
    public int bitCount;
}
