package com.gensee.videoparam;

/**
 * Takes the local video frames into the room.
 */
public interface IVideoCoreInterface {

    int sendVideoData(byte[] data, VideoParam param);
}
