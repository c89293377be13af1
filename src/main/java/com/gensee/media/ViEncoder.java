/*
 * Runs a worker thread that encodes raw video frames to H.264 with Android MediaCodec. Callers put
 * reconfigure commands and frames into a small queue guarded by a lock, and the worker takes them
 * in order, creating or recreating the codec for size, bitrate, frame-rate or key-frame requests.
 * Each frame is then color-converted and fed to the codec. Encoded chunks go to onEncode, which a
 * subclass overrides to receive them. Work runs only after start(); release() ends the loop, and
 * the worker frees the codec as it exits.
 */
package com.gensee.media;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.gensee.utils.GenseeLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * h264视频编码器
 */
public class ViEncoder extends Thread {
    /**
     * h264编码
     */
    private static final String TYPE = "video/avc"; // H.264 Advanced Video
    /**
     * 超时
     */
    private static final int TIMEOUT_USEC = 12000;
    /**
     * Static and shared by all instances: 0 means no format chosen yet, and the first init that
     * creates a codec fixes it for every later init.
     */
    private static int colorFmt = 0;
    private static final String TAG = "ViEncoder";

    private MediaCodec encoder;
    private int width;
    private int height;
    private int mBitRate;
    /**
     * Rebuilt from colorFmt in every init that reconfigures, and applied to each frame before it
     * reaches the codec.
     */
    private ColorFormatConversion mFmtConversion;

    /**
     * Guards datas and is the monitor the worker waits on; every add and release() notifies it.
     */
    private Object lock = new Object();
    private AtomicBoolean isRunning = new AtomicBoolean(false);
    /**
     * FIFO of pending commands and frames, consumed only by run(); normal adds stop at 3 pending
     * items.
     */
    private List<VideoData> datas = new ArrayList<VideoData>();
    /**
     * When set, the next frame dequeued has its flag overwritten with 3 and the field is cleared.
     */
    private boolean isForceKeyFrame = false;
    private int mFps = 25;

    public ViEncoder() {
        super("ViEncoder");
    }

    /**
     * 强制写出关键帧（重建编码器）
     */
    public void forceKeyFrame() {
        // The item built below is handled in run() by zeroing width and height before the
        // reconfigure case, so init sees a size change and builds a new codec.
        GenseeLog.d(TAG, "forceKeyFrame width = " + width + " height = " + height);
        VideoData data = new VideoData(4);
        data.width = width;
        data.height = height;
        data.bitRate = mBitRate;
        data.fps = mFps;
        addTask(data, false);
    }

    /**
     * 编码数据
     *
     * @param buf
     * @param width
     * @param height
     * @param length
     * @param flag
     */
    public void encodeFrame(byte[] buf, int width, int height, int length, int flag) {
        // width and height change only on the worker inside init, so until that runs every frame
        // of a new size queues another update; the later ones return early in init because the
        // parameters already match.
        if (width != this.width || height != this.height) {
            GenseeLog.d(TAG + " encodeFrame width = " + width + " heigth = " + height + " buflength = " + buf.length);
            update(width, height);
        }

        // The update above is queued even when not running, but frames are dropped until start()
        // has set the flag.
        if (isRunning.get()) {
            addTask(new VideoData(buf, width, height, 0, length, 3, flag), false);
        }
    }

    public void update(int width, int height) {
        VideoData data = new VideoData(1);
        data.width = width;
        data.height = height;
        data.bitRate = mBitRate;
        data.fps = mFps;
        addTask(data, false);
    }

    /**
     * While running, the new value travels through the queue and reaches mBitRate only when init
     * runs on the worker; before start() it is stored directly for the first init.
     */
    public void setBitRate(int bitRate) {
        if (bitRate > 0 && mBitRate != bitRate) {
            if (isRunning.get()) {
                VideoData data = new VideoData(1);
                data.width = this.width;
                data.height = this.height;
                data.bitRate = bitRate;
                data.fps = mFps;
                addTask(data, false);
            } else {
                mBitRate = bitRate;
            }
        }
    }

    /**
     * Same path as setBitRate: queued while running, stored directly otherwise.
     */
    public void setFps(int fps) {
        if (fps > 0 && mFps != fps) {
            if (isRunning.get()) {
                VideoData data = new VideoData(1);
                data.width = this.width;
                data.height = this.height;
                data.fps = fps;
                data.bitRate = mBitRate;
                addTask(data, false);
            } else {
                mFps = fps;
            }
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        // Closes the file streams if open; any IOException is printed and does not stop the
        // shutdown below.
        try {
            close();
            close1();
            close2();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Clearing the flag and notifying lets a waiting worker leave its loop and release the
        // codec on its own thread; an item already being processed finishes first, and items still
        // queued are discarded.
        isRunning.set(false);
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    /**
     * 添加任务中心
     *
     * @param data
     * @param isTop
     */
    public void addTask(VideoData data, boolean isTop) {
        // A front insert ignores the cap. A normal add is dropped once 3 items are pending, so
        // with a full queue an encodeFrame can lose both its update and its frame.
        synchronized (lock) {
            int size = datas.size();
            if (isTop) {
                datas.add(0, data);
            } else {
                if (size < 3) {
                    datas.add(data);
                }
            }
            lock.notifyAll();
        }
    }

    /**
     * Probes whether a codec can be built by creating and freeing one on a throwaway instance. As
     * a side effect a success also fixes the static colorFmt.
     */
    public static boolean isEnable(int width, int height) {
        ViEncoder encoder = new ViEncoder();
        boolean isEnable = encoder.init(width, height, 25, getBitRate(width, height));
        encoder.releaseEncoder();
        return isEnable;
    }

    /**
     * 初始化
     *
     * @param width
     * @param height
     * @param frameRate
     * @param bitRate
     * @return
     */
    public boolean init(int width, int height, int frameRate, int bitRate) {
        // Returns true at once when nothing changed and a codec exists; otherwise all four
        // settings are stored before the codec is built.
        if (width != this.width || height != this.height || frameRate != mFps || bitRate != mBitRate || encoder == null) {
            mFps = frameRate;
            mBitRate = bitRate;
            this.width = width;
            this.height = height;

            if (colorFmt != 0) {
                releaseEncoder();
                encoder = createEncoder(width, height, colorFmt, mFps, mBitRate);
            } else {
                // With no format chosen yet, semi-planar is tried first and planar second; the one
                // that works becomes colorFmt.
                MediaCodec tmpEncoder = createEncoder(width, height, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar, mFps, mBitRate);

                if (tmpEncoder == null) {
                    tmpEncoder = createEncoder(width, height, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar, mFps, mBitRate);
                    if (tmpEncoder != null) {
                        colorFmt = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
                        encoder = tmpEncoder;
                    }
                } else {
                    colorFmt = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
                    encoder = tmpEncoder;
                }
            }

            mFmtConversion = ColorFormatConversion.createForColorFormat(colorFmt);
            GenseeLog.d(TAG + " init width = " + width + " heigth = " + height + " encoder = " + encoder + " colorFmt = " + colorFmt + " fps = " + mFps + " bitRate = " + mBitRate);
            // False when no codec could be built, which makes run() stop the thread.
            return encoder != null;
        }
        return true;
    }

    /**
     * 创建编码器
     *
     * @param width
     * @param height
     * @param colorFmt
     * @param frameRate
     * @param bitRate
     * @return
     */
    private static MediaCodec createEncoder(int width, int height, int colorFmt, int frameRate, int bitRate) {
        MediaCodec codec = null;
        MediaCodec mediaCodec = null;
        try {
            // A configured interval of 0 becomes 5; MediaFormat reads this key in seconds.
            int iFrameInterval = MediaConfiger.getConfiger().getIframeInterval();
            if (iFrameInterval == 0) {
                iFrameInterval = 5;
            }
            GenseeLog.d(TAG, "createEncoder frameRate = " + frameRate + " bitRate = " + bitRate + " iframeInterval = " + iFrameInterval);
            MediaFormat mediaFormat = MediaFormat.createVideoFormat(TYPE, width, height);
            mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
            mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
            mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFmt);
            mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval);
            mediaCodec = MediaCodec.createEncoderByType(TYPE);
            mediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mediaCodec.start();
            codec = mediaCodec;
        } catch (Throwable e) {
            if (mediaCodec != null) {
                mediaCodec.release();
            }
            e.printStackTrace();
            GenseeLog.w(TAG, e);
        }
        return codec;
    }

    /**
     * Squared Euclidean distance between two sizes, used only to rank presets.
     */
    private static int distance(int w, int h, int tw, int th) {
        return (w - tw) * (w - tw) + (h - th) * (h - th);
    }

    /**
     * Picks the nearest of seven preset sizes after turning portrait into landscape, then maps its
     * base value b to (3b − 50) × 1000. Examples: 640x480 or 480x640 gives 250, so 700000;
     * 1920x1080 gives 350, so 1000000; 320x240 gives 400000.
     */
    public static int getBitRate(int width, int height) {
        int distance;
        int bitRate = 150;
        boolean isH = width > height;
        if (!isH) {
            int wh = width;
            width = height;
            height = wh;
        }

        int minDistance = distance(width, height, 320, 240);
        distance = distance(width, height, 352, 288);
        // The strict comparison keeps the earlier, smaller preset on a tie.
        if (minDistance > distance) {
            minDistance = distance;
            bitRate = 200;
        }
        distance = distance(width, height, 640, 480);
        if (minDistance > distance) {
            minDistance = distance;
            bitRate = 250;
        }
        distance = distance(width, height, 720, 576);
        if (minDistance > distance) {
            minDistance = distance;
            bitRate = 260;
        }
        distance = distance(width, height, 960, 540);
        if (minDistance > distance) {
            minDistance = distance;
            bitRate = 270;
        }

        distance = distance(width, height, 1280, 720);
        if (minDistance > distance) {
            minDistance = distance;
            bitRate = 280;
        }

        distance = distance(width, height, 1920, 1080);
        if (minDistance > distance) {
            bitRate = 350;
        }

        bitRate = bitRate * 3 - 50;

        GenseeLog.d(TAG, "getBitRate = " + (bitRate * 1000) + " width = " + width + " height = " + height);
        return bitRate * 1000;
    }

    /**
     * The running flag is set before the thread starts, so a release() that comes before run()
     * is not undone by it.
     */
    @Override
    public synchronized void start() {
        // Setting the flag before super.start() means a release() that comes before run() is not
        // undone.
        isRunning.set(true);
        super.start();
    }

    @Override
    public void run() {
        VideoData data;
        while (isRunning.get()) {
            data = null;
            synchronized (lock) {
                // Waiting happens only when the queue is empty; after a wake-up the loop re-checks
                // the flag and the queue, so a wake-up with no item just loops. An interrupt is
                // printed and the loop keeps going.
                if (datas.size() > 0) {
                    data = datas.remove(0);
                } else {
                    if (!isRunning.get()) {
                        break;
                    }

                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (data != null) {
                switch (data.cmd) {
                    case 2:
                        releaseEncoder();
                        break;
                    // No break: after zeroing the size this falls into case 1 so init must rebuild
                    // the codec.
                    case 4:
                        // reset the size so the encoder is recreated below
                        width = 0;
                        height = 0;
                    case 1:

                        if (data.width > 0 && data.height > 0) {
                            GenseeLog.d(TAG + " run VideoData.CMD_ENCODER_CREATE threadid = " + Thread.currentThread().getId());
                            int bitRate;
                            int frameRate;

                            // Zero or negative values in the item fall back to the current
                            // settings.
                            frameRate = data.fps <= 0 ? mFps : data.fps;

                            bitRate = data.bitRate <= 0 ? mBitRate : data.bitRate;
                            // The bitrate is clamped to [150000, 1000000], where the upper bound
                            // is getBitRate(1920, 1080). For example, 120000 becomes 150000. Only
                            // when both the item and mBitRate are non-positive is a size-based
                            // value used.
                            if (bitRate > 0) {
                                if (bitRate < 150 * 1000) {
                                    bitRate = 150 * 1000;
                                }

                                int maxBitRate = getBitRate(1920, 1080);
                                if (bitRate > maxBitRate) {
                                    bitRate = maxBitRate;
                                }
                            } else {
                                bitRate = getBitRate(data.width, data.height);
                            }
                            if (!init(data.width, data.height, frameRate, bitRate)) {
                                isRunning.set(false);
                            }
                        }

                        break;
                    case 3:
                        if (isForceKeyFrame) {
                            isForceKeyFrame = false;
                            data.flag = 3;
                        }

                        // Frames whose size differs from the active codec are skipped, such as
                        // frames queued before a pending reconfigure.
                        if (data.width == width && data.height == height) {
                            try {
                                byte[] tmp = mFmtConversion.convert(data.data, width, height);
                                // The length is the YUV 4:2:0 frame size; for 640x480 that is 640
                                // × 480 × 3 / 2 = 460800 bytes. Conversion or codec errors are
                                // logged, and only this frame is lost.
                                encode(tmp, 0, width * height * 3 / 2, data.flag);
                            } catch (Exception e) {
                                GenseeLog.w(TAG + " encode exception");
                                e.printStackTrace();
                            }
                        }

                        break;
                    default:
                        break;
                }
            }
        }

        // The codec is always freed on the worker thread, whether the loop ended by release() or
        // by a failed init.
        releaseEncoder();
    }

    private void releaseEncoder() {
        try {
            if (encoder != null) {
                try {
                    // release() runs in the finally block even if stop() throws. Resetting
                    // frameIndex restarts timestamps for the next codec.
                    encoder.stop();
                } finally {
                    encoder.release();
                }
            }
        } catch (Exception e) {
            GenseeLog.w(TAG + " releaseEncoder exception");
            e.printStackTrace();
        }
        frameIndex = 0;
        encoder = null;
    }

    private byte[] convertData(VideoData data, int colorFmt) {
        // Selects the layout conversion by format; any other format passes the bytes through
        // unchanged.
        return colorFmt == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar ? swapYV12toI420(data.data, width, height) : colorFmt == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar ? swapYV12toSemiI420(data.data, width, height) : data.data;
    }

    /**
     * Scratch buffer shared by both swaps and reallocated only when the frame size changes. The
     * array returned is reused, so its contents change on the next call.
     */
    private byte[] i420bytes;

    private byte[] swapYV12toI420(byte[] yv12bytes, int width, int height) {
        if (i420bytes == null || (i420bytes.length != width * height * 3 / 2)) {
            i420bytes = new byte[width * height * 3 / 2];
        }

        // Copies luma, then puts the plane that starts a quarter-frame after luma right after it,
        // followed by the plane that starts right after luma.
        System.arraycopy(yv12bytes, 0, i420bytes, 0, width * height);
        System.arraycopy(yv12bytes, width * height + width * height / 4, i420bytes, width * height, width * height / 4);
        System.arraycopy(yv12bytes, width * height, i420bytes, width * height + width * height / 4, width * height / 4);

        return i420bytes;
    }

    private byte[] swapYV12toSemiI420(byte[] yv12bytes, int width, int height) {
        if (i420bytes == null || (i420bytes.length != width * height * 3 / 2)) {
            i420bytes = new byte[width * height * 3 / 2];
        }

        System.arraycopy(yv12bytes, 0, i420bytes, 0, width * height);
        // Interleaves the two chroma planes. Odd bytes take the plane right after luma; even bytes
        // take the plane that follows it.
        for (int i = 0; i < width * height / 4; i++) {
            i420bytes[width * height + i * 2 + 1] = yv12bytes[width * height + i];
            i420bytes[width * height + i * 2] = yv12bytes[width * height + width * height / 4 + i];
        }
        return i420bytes;
    }

    private long frameIndex = 0;

    /**
     * Generates the presentation time for frame N, in microseconds.
     */
    private long computePresentationTime(long frameIndex) {
        // Timestamps step by 1000000 / 15 µs from a base of 132. Frame 0 gives 132, frame 1 gives
        // 66798 (66666 + 132), and frame 15 gives 1000132.
        return 132 + (1000L * 1000) * frameIndex / 15;
    }

    public void encode(byte[] buffer, int offset, int length, int flag) throws IllegalStateException {
        // Frames arriving when no codec exists are logged and dropped.
        if (encoder == null) {
            GenseeLog.w(TAG, "encode codec = null");
            return;
        }

        ByteBuffer[] inputBuffers = encoder.getInputBuffers();
        ByteBuffer[] outputBuffers = encoder.getOutputBuffers();

        // The timeout of -1 blocks until the codec frees an input buffer, so the worker can stall
        // here.
        int inputBufferIndex = encoder.dequeueInputBuffer(-1);
        if (inputBufferIndex >= 0) {
            ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
            inputBuffer.clear();
            inputBuffer.put(buffer, offset, length);

            // frameIndex advances only when input was queued, so the timestamps stay evenly
            // spaced.
            encoder.queueInputBuffer(inputBufferIndex, 0, length, computePresentationTime(frameIndex), 0);
            frameIndex++;
        }

        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        // Drains every output ready within 12 ms of each poll. Any negative index, such as a
        // timeout or a format or buffer-set change, ends the drain; outputs still pending are
        // picked up after the next frame.
        int outputBufferIndex = encoder.dequeueOutputBuffer(bufferInfo, TIMEOUT_USEC);
        byte[] tmp;
        while (outputBufferIndex >= 0) {
            ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
            // Each chunk is copied into a new array, so onEncode may keep it after the codec
            // buffer is released.
            tmp = new byte[bufferInfo.size];
            outputBuffer.get(tmp);

            onEncode(tmp, 0, bufferInfo.size, bufferInfo.flags, width, height);
            encoder.releaseOutputBuffer(outputBufferIndex, false);
            outputBufferIndex = encoder.dequeueOutputBuffer(bufferInfo, TIMEOUT_USEC);
        }
    }

    /**
     * Called on the worker thread with each encoded chunk and the codec's buffer flags; the body
     * is empty, so output goes nowhere unless a subclass overrides this.
     */
    public void onEncode(byte[] buf, int offset, int length, int flag, int w, int h) {

    }

    private FileOutputStream stream;

    /**
     * Creates the file at a fixed path if it is missing, then opens it; FileOutputStream truncates
     * any existing contents.
     */
    private void initFile() throws IOException {
        File file = new File("/sdcard/android-h264.h264");
        if (!file.exists()) {
            file.createNewFile();
        }
        stream = new FileOutputStream(file);
    }

    private void close() throws IOException {
        // Does nothing when the stream was never opened.
        if (stream != null) {
            stream.flush();
            stream.close();
        }
    }

    private FileOutputStream streamYuv1;

    /**
     * Same pattern as initFile, for a second raw-frame file.
     */
    private void initFile1() throws IOException {
        File file = new File("/sdcard/android-yuv1.yuv");
        if (!file.exists()) {
            file.createNewFile();
        }
        streamYuv1 = new FileOutputStream(file);
    }

    private void close1() throws IOException {
        if (streamYuv1 != null) {
            streamYuv1.flush();
            streamYuv1.close();
        }
    }

    private FileOutputStream streamYuv2;

    /**
     * Same pattern as initFile, for a third raw-frame file.
     */
    private void initFile2() throws IOException {
        File file = new File("/sdcard/android-yuv2.yuv");
        if (!file.exists()) {
            file.createNewFile();
        }
        streamYuv2 = new FileOutputStream(file);
    }

    private void close2() throws IOException {
        if (streamYuv2 != null) {
            streamYuv2.flush();
            streamYuv2.close();
        }
    }
}
