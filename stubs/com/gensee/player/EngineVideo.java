/*
 * Stand-in for the native live engine's video (part of the NativePlayer stand-in): while the
 * room's video is on it hands frames to the view Player.setGSVideoView gave the engine, and it
 * takes the local camera's frames (sendVideo) and counts them. It is plain: with hard decoding
 * (GenseeConfig.isPVHardDecode) the frames are Annex-B H.264 units (SPS, PPS and an IDR slice
 * every 25 frames, P slices between) whose payload holds no picture; with soft decoding they are
 * RGB565 frames of one plain colour. Both have the room's video size.
 */
package com.gensee.player;

import com.gensee.common.GenseeConfig;
import com.gensee.media.IVideoIndication;
import com.gensee.videoparam.IVideoCoreInterface;
import com.gensee.videoparam.VideoParam;
import com.gensee.view.ILocalVideoView;

import org.json.JSONObject;

public class EngineVideo {
    /** 10 frames a second */
    static final long FRAME_MS = 100;
    static final int GOP = 25;

    private static final byte[] SPS = {0, 0, 0, 1, 0x67, 0x42, (byte) 0xc0, 0x1e, (byte) 0xda, 0x01, 0x40, 0x16, (byte) 0xe8};
    private static final byte[] PPS = {0, 0, 0, 1, 0x68, (byte) 0xce, 0x38, (byte) 0x80};
    private static final byte[] IDR = {0, 0, 0, 1, 0x65, (byte) 0x88, (byte) 0x84, 0x00, 0x33, (byte) 0xff, 0x10, 0x20};
    private static final byte[] P = {0, 0, 0, 1, 0x41, (byte) 0x9a, 0x02, 0x04, 0x08, 0x10};

    private final NativePlayer engine;
    private byte[] rgb565;
    /** bumped by each play: an earlier run of frames stops */
    private volatile int runs;
    /** frames taken from the local video since the engine was made */
    private int taken;
    private VideoParam lastTaken;

    private final IVideoCoreInterface videoCore = new IVideoCoreInterface() {
        @Override
        public int sendVideoData(byte[] data, VideoParam param) {
            return engine.sendVideo(data, param);
        }
    };

    EngineVideo(NativePlayer engine) {
        this.engine = engine;
    }

    /** starts the room's frames; they stop when the video is closed, played again or the session ends */
    void play(final JSONObject video) {
        final int width = video.optInt("width");
        final int height = video.optInt("height");
        if (width <= 0 || height <= 0) {
            return;
        }
        final int thisRun = ++runs;
        engine.later(0, new Runnable() {
            int index;

            @Override
            public void run() {
                if (engine.videoClosed || thisRun != runs) {
                    return;
                }
                IVideoIndication view = engine.videoView;
                if (view != null) {
                    frame(view, index++, width, height);
                }
                engine.later(FRAME_MS, this);
            }
        });
    }

    private void frame(IVideoIndication view, int index, int width, int height) {
        if (GenseeConfig.isPVHardDecode) {
            if (index % GOP == 0) {
                view.onReceiveFrame(SPS.clone(), width, height);
                view.onReceiveFrame(PPS.clone(), width, height);
                view.onReceiveFrame(IDR.clone(), width, height);
            } else {
                view.onReceiveFrame(P.clone(), width, height);
            }
        } else {
            // decoded frames come in 16-aligned buffers
            int len = ((width + 15) & ~15) * ((height + 15) & ~15) * 2;
            if (rgb565 == null || rgb565.length != len) {
                rgb565 = new byte[len];
                for (int i = 0; i < len; i += 2) {
                    // 0x4208: a plain grey in RGB565, little-endian
                    rgb565[i] = 0x08;
                    rgb565[i + 1] = 0x42;
                }
            }
            view.onReceiveFrame(rgb565, width, height);
        }
    }

    /** opening the camera hands the local view the engine's video core; closing stops it */
    void openCamera(boolean open) {
        ILocalVideoView local = engine.localVideoView;
        if (local != null) {
            if (open) {
                local.open(null, videoCore);
            } else {
                local.close();
            }
        }
    }

    /** takes one local video frame (raw or an encoded packet); answers its length */
    synchronized int take(byte[] data, VideoParam param) {
        taken++;
        lastTaken = new VideoParam();
        if (param != null) {
            lastTaken.width = param.width;
            lastTaken.height = param.height;
            lastTaken.fmt = param.fmt;
        }
        return data.length;
    }

    /** the number of local video frames the engine has taken */
    public synchronized int getTakenFrames() {
        return taken;
    }

    /** the parameters of the last local video frame taken, or null */
    public synchronized VideoParam getLastTaken() {
        return lastTaken;
    }
}
