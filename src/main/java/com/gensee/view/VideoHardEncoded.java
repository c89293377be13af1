/*
 * Wraps a ViEncoder whose encoded output returns through onEncode. There, each buffer is checked
 * for an H.264 Annex B start code and sorted by its NAL unit type. Parameter sets (types 7 and 8)
 * are split from any slice that follows them in the same buffer and delivered first with fmt 2000,
 * and the remainder is fed back through onEncode. IDR slices are tagged 2001 and non-IDR slices
 * 2002, while any other or unrecognised buffer sets bNeedIFrame so output is dropped until the
 * next IDR. Each unit goes to mOnVideoHardEncodeDataCallback when one is set, otherwise a copy
 * goes to the local-view callback and the original to the video core.
 */
package com.gensee.view;

import com.gensee.media.ViEncoder;
import com.gensee.utils.GenseeLog;
import com.gensee.videoparam.IVideoCoreInterface;
import com.gensee.videoparam.OnVideoHardEncodeDataCallback;
import com.gensee.videoparam.VideoParam;

import java.util.Calendar;

public class VideoHardEncoded {

    private static final String TAG = "VideoHardEncoded";
    private byte[] configBuf;
    private IVideoCoreInterface iVideoCoreInterface;
    private OnVideoHardEncodeDataCallback mOnVideoHardEncodeDataCallback;
    private OnVideoHardEncodeDataCallback mDataCallbackForLocalView;

    /**
     * Forwards a raw frame to the encoder, using the whole array length as the frame size and 0 as
     * the last argument.
     */
    public void sendEncodeFrame(byte[] data, int width, int height, int format) {
        if(viEncoder != null)
            viEncoder.encodeFrame(data, width, height, data.length, 0);
    }

    private ViEncoder viEncoder;

    public VideoHardEncoded(int width, int height, IVideoCoreInterface iVideoCoreInterface) {
        this.iVideoCoreInterface = iVideoCoreInterface;
        // The anonymous subclass sends every encoded buffer back into this object's onEncode, so
        // all packaging and delivery happens there.
        viEncoder = new ViEncoder() {
            @Override
            public void onEncode(byte[] tmp, int offset, int size, int flags, int width, int height) {
                VideoHardEncoded.this.onEncode(tmp, offset, size, flags, width, height);
            }
        };
    }

    public void start() {
        viEncoder.start();
    }

    public void setBitRate(int bitRate) {

        if(viEncoder != null){
            viEncoder.setBitRate(bitRate);
        }

    }

    public void setFps(int fps) {

        if(viEncoder != null){
            viEncoder.setFps(fps);
        }
    }

    long nCountStartTime = Calendar.getInstance().getTimeInMillis();

    /**
     * Runs once per encoded buffer, and again recursively for a slice split off behind parameter
     * sets. The offset is never read, so the data is taken to start at index 0. Width and height
     * come from the encoder, while fps and bitCount are fixed at 15 and 125000 for every unit.
     */
    private void onEncode(byte[] outputBuffer, int offset, int length, int flag, int width, int height) {
        VideoParam p = new VideoParam();
        p.width = width;
        p.height = height;
        p.fmt = 2002;
        p.fps = 15;
        p.bitCount = 125000;
        int headLen = -1;
        // The prefix 00 00 00 01 gives headLen 4 and 00 00 01 gives headLen 3; anything else
        // leaves -1. The buffer needs at least four bytes.
        if (outputBuffer[0] == 0 && outputBuffer[1] == 0) {
            if (outputBuffer[2] == 0 && outputBuffer[3] == 1) {//0x00,0x00,0x00,0x01
                headLen = 4;
            } else if (outputBuffer[2] == 1) {//0x00,0x00,0x01
                headLen = 3;
            }
        }
        // A buffer without a start code is discarded and forces a wait for a fresh IDR.
        if (headLen == -1) {
            GenseeLog.w(TAG, "onFrame UC_PIX_FMT_H264_KEY fileter not 264 data");
            bNeedIFrame = true;
            return;
        }
        // The low five bits of the byte after the start code are the NAL unit type. For example,
        // 0x65 & 0x1F = 5 (IDR) and 0x67 & 0x1F = 7 (SPS).
        int iPicType = outputBuffer[headLen] & 0x1F;
        // After an invalid frame, drop everything until the next IDR frame
        if (bNeedIFrame && iPicType != 5) {
            return;
        }
        // Reaching here means either no resync was pending or this is the IDR that ends it.
        bNeedIFrame = false;
        switch (iPicType) {
            case 1: {
                p.fmt = 2002;
                break;
            }
            case 5: {
                p.fmt = 2001;
                break;
            }
            // The loop scans for the next start code whose NAL type is not 7 or 8; bytes before it
            // become configBuf and bytes from it onward become temp. For example, with headLen 4,
            // an SPS at 0, a PPS start code at 20 and an IDR start code at 28, the PPS is stepped
            // over, configBuf is bytes 0..27 and temp starts at byte 28.
            case 7:
            case 8: {
                configBuf = null;
                byte[] temp = null;
                for (int i = headLen; i < outputBuffer.length - headLen; i++) {
                    if (outputBuffer[i] == 0 && outputBuffer[i + 1] == 0) {
                        if ((headLen == 4 && outputBuffer[i + 2] == 0 && outputBuffer[i + 3] == 1) || (headLen == 3 && outputBuffer[i + 2] == 1)) {
                            int configCheck = outputBuffer[i + headLen] & 0x1F;
                            if (configCheck != 7 && configCheck != 8) {
                                if (configBuf == null) {
                                    configBuf = new byte[i];
                                    System.arraycopy(outputBuffer, 0, configBuf, 0, configBuf.length);
                                }
                                temp = new byte[length - configBuf.length];
                                System.arraycopy(outputBuffer, configBuf.length, temp, 0, temp.length);
                                break;
                            } else {
                                // Steps past this parameter-set start code and keeps searching for
                                // a slice.
                                i += headLen;
                                continue;
                            }
                        }
                    }
                }
                // No slice followed the parameter sets, so the whole buffer is the configuration.
                if (configBuf == null) {
                    configBuf = outputBuffer;
                }
                // Configuration is delivered before temp is processed, so receivers get the
                // parameter sets ahead of the slice split from them.
                if (configBuf != null) {
                    p.fmt = 2000;
                    if (mOnVideoHardEncodeDataCallback != null) {
                        mOnVideoHardEncodeDataCallback.onVideoHardEncodeData(configBuf, p);
                    } else {
                        if (mDataCallbackForLocalView != null) {
                            byte[] tmpBack = new byte[configBuf.length];
                            System.arraycopy(configBuf, 0, tmpBack, 0, configBuf.length);
                            mDataCallbackForLocalView.onVideoHardEncodeData(tmpBack, p);
                        }

                        if (iVideoCoreInterface != null) {
                            iVideoCoreInterface.sendVideoData(configBuf, p);
                        }
                    }
                }
                // The split-off slice is classified by its own NAL type in the recursive call; an
                // IDR there also clears bNeedIFrame.
                if (temp != null) {
                    onEncode(temp, 0, temp.length, flag, width, height);
                }
                return;
            }
            // NAL types other than 1, 5, 7 and 8 (for example SEI, type 6) are dropped and force a
            // wait for the next IDR.
            default: {
                GenseeLog.w(TAG, "onFrame UC_PIX_FMT_H264_KEY fileter non data flag = " + flag + " pixFMT = " + p.fmt + " width = " + width + " height = " + height);
                bNeedIFrame = true;
                return;
            }
        }

        // An external callback takes over completely, so the local view and the video core then
        // receive nothing.
        if (mOnVideoHardEncodeDataCallback != null) {
            mOnVideoHardEncodeDataCallback.onVideoHardEncodeData(outputBuffer, p);
            return;
        }
        // The local view gets its own copy, separate from the array handed to the video core.
        if (mDataCallbackForLocalView != null) {
            byte[] tmpBack = new byte[outputBuffer.length];
            System.arraycopy(outputBuffer, 0, tmpBack, 0, outputBuffer.length);
            mDataCallbackForLocalView.onVideoHardEncodeData(tmpBack, p);
        }
        if (iVideoCoreInterface != null) {
            iVideoCoreInterface.sendVideoData(outputBuffer, p);
        }
    }

    /**
     * Clearing configBuf discards the last parameter sets; bNeedIFrame keeps its value.
     */
    public void release() {
        if(viEncoder != null){
            viEncoder.release();
        }
        configBuf = null;
    }

    /**
     * Set when a buffer is not start-code-prefixed or has an unhandled NAL type; while it is set,
     * onEncode drops everything except an IDR.
     */
    private boolean bNeedIFrame = false;


    /**
     * When set, this callback receives every unit in place of the local-view callback and the
     * video core.
     */
    public void setOnVideoHardEncodeDataCallback(OnVideoHardEncodeDataCallback mOnVideoHardEncodeDataCallback) {
        this.mOnVideoHardEncodeDataCallback = mOnVideoHardEncodeDataCallback;
    }

    public void setHardEncodeDataCallback(OnVideoHardEncodeDataCallback callback) {
        mDataCallbackForLocalView = callback;
    }

    public void setVideoCore(IVideoCoreInterface videoCoreInterface) {
        iVideoCoreInterface = videoCoreInterface;
    }

    /**
     * The key frame this requests arrives as an IDR, which also clears bNeedIFrame in onEncode.
     */
    public void forceKeyFrame() {

        viEncoder.forceKeyFrame();
    }
}
