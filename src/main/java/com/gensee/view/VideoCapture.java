/*
 * Captures camera preview frames and feeds them to a video core. open only records the core and
 * arms isOpened. cameraOpen, called directly or from surfaceAvailable, then picks a camera,
 * applies the nearest supported size and YV12, sets the rotation and starts the preview once
 * OnCaptureCallBack attaches a surface. onPreviewFrame packs, crops and rotates each frame and
 * sends it either raw or through the hard encoder, which updateHardEncoder keeps in step with
 * isHardEncoded. Size and camera changes reopen a running camera; close stops everything, and
 * nothing reopens until open is called again.
 */
package com.gensee.view;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;

import com.gensee.utils.GenseeLog;
import com.gensee.videoparam.IVideoCoreInterface;
import com.gensee.videoparam.OnVideoHardEncodeDataCallback;
import com.gensee.videoparam.VideoParam;

import java.io.IOException;
import java.util.List;

/**
 * 摄像头采集: opens the camera in YV12, previews it on the holder its view gives, applies the
 * orientation codes to the frames and sends them to the video core, soft (raw YV12) or hard
 * (through VideoHardEncoded).
 */
public class VideoCapture implements Camera.PreviewCallback {
    private static final String TAG = "VideoCapture";

    public interface OnCaptureCallBack {
        /**
         * Attaches the camera to the view's preview surface; false when there is none yet.
         */
        boolean onSetPreviewHolder(Camera camera) throws IOException;

        Context getContext();
    }

    /**
     * 一帧采集数据
     */
    public static class VideoData extends com.gensee.media.VideoData {
        public VideoData(byte[] data, int width, int height) {
            super(data, width, height, 0, data.length, 3, 0);
        }
    }

    protected OnCaptureCallBack captureCallBack;
    protected Camera mCamera;
    protected Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    /**
     * -1 means no camera chosen yet; any value outside 0..count-1 makes cameraOpen search for a
     * front camera.
     */
    protected int cameraId = -1;
    protected int orientation = ILocalVideoView.ORIENTATION_LANDSCAPE;
    protected VideoParam videoParam = new VideoParam();
    protected boolean isHardEncoded;
    protected VideoHardEncoded mVideoHardEncoded;
    protected IVideoCoreInterface iVideoCoreInterface;

    private OnVideoHardEncodeDataCallback hardEncodeDataCallback;
    private ILocalVideoView.OnCameraPermissionListener onCameraPermissionListener;
    private ILocalVideoView.OnCameraInfoListener onCameraInfoListener;
    /** 期望的采集宽高 */
    private int mWidth = 640;
    private int mHeight = 480;
    /** 实际预览宽高 */
    private int previewWidth;
    private int previewHeight;
    private int mFps = 15;
    private int mBitRate;
    /** 数据旋转角度 */
    private int dataRotation;
    /**
     * open sets this and close clears it; cameraOpen and surfaceAvailable do nothing while it is
     * false.
     */
    private boolean isOpened;
    private boolean isPreviewing;

    public void setOnCaptureCallBack(OnCaptureCallBack callBack) {
        captureCallBack = callBack;
    }

    public Camera getCamera() {
        return mCamera;
    }

    public boolean isPreviewing() {
        return isPreviewing;
    }

    /**
     * Remembers the video core; the camera itself is opened by cameraOpen on the UI thread.
     */
    public boolean open(Object param, IVideoCoreInterface videoCore) {
        if (videoCore != null) {
            setVideoCore(videoCore);
        }
        isOpened = true;
        return true;
    }

    /**
     * Opens the camera (front one first) once open was called, then starts the preview if the view's
     * surface is there.
     */
    public void cameraOpen() {
        if (!isOpened) {
            return;
        }
        if (mCamera == null) {
            int count = Camera.getNumberOfCameras();
            // Example: with a back camera at 0, a front one at 1 and cameraId still -1, the loop
            // picks 1; with no front camera it stays 0.
            if (cameraId < 0 || cameraId >= count) {
                cameraId = 0;
                for (int i = 0; i < count; i++) {
                    Camera.getCameraInfo(i, cameraInfo);
                    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        cameraId = i;
                        break;
                    }
                }
            }
            try {
                // With no camera, or when Camera.open throws, mCamera stays null and only the
                // permission listener is told.
                mCamera = count > 0 ? Camera.open(cameraId) : null;
            } catch (RuntimeException e) {
                GenseeLog.w(TAG, e);
                mCamera = null;
            }
            if (mCamera == null) {
                if (onCameraPermissionListener != null) {
                    onCameraPermissionListener.onCameraPermission();
                }
                return;
            }
            // The info is reloaded for the chosen id because the search loop leaves the info of
            // the last camera it examined, and a preset id skips the loop. caculateRotate reads
            // facing and orientation from it.
            Camera.getCameraInfo(cameraId, cameraInfo);
            // setParameters runs first so that the listener and the hard encoder receive the
            // preview size actually chosen.
            setParameters(mCamera);
            caculateRotate();
            if (onCameraInfoListener != null) {
                onCameraInfoListener.onCameraInfo(mCamera, cameraInfo, cameraId);
                onCameraInfoListener.onPreviewSize(previewWidth, previewHeight);
            }
            updateHardEncoder();
        }
        startPreview();
    }

    /** A hard encoder runs while the camera is open with hard encoding chosen. */
    private void updateHardEncoder() {
        // A new encoder is sized to the preview and gets the fps, bit rate and callback stored
        // beforehand by the setters.
        if (isHardEncoded && mCamera != null && mVideoHardEncoded == null) {
            mVideoHardEncoded = new VideoHardEncoded(previewWidth, previewHeight, iVideoCoreInterface);
            mVideoHardEncoded.setHardEncodeDataCallback(hardEncodeDataCallback);
            mVideoHardEncoded.setFps(mFps);
            mVideoHardEncoded.setBitRate(mBitRate);
            mVideoHardEncoded.start();
        } else if (!isHardEncoded && mVideoHardEncoded != null) {
            mVideoHardEncoded.release();
            mVideoHardEncoded = null;
        }
    }

    /**
     * The supported preview size nearest the wanted one, YV12 frames at the wanted rate.
     */
    private void setParameters(Camera camera) {
        previewWidth = mWidth;
        previewHeight = mHeight;
        try {
            Camera.Parameters params = camera.getParameters();
            List<Camera.Size> sizes = params.getSupportedPreviewSizes();
            if (sizes != null && !sizes.isEmpty()) {
                long best = Long.MAX_VALUE;
                for (Camera.Size s : sizes) {
                    // The squared distance is computed in long to avoid int overflow, and ties
                    // keep the earlier size. Example for 640x480: 720x480 scores 6400 and beats
                    // 640x360 at 14400.
                    long d = (long) (s.width - mWidth) * (s.width - mWidth) + (long) (s.height - mHeight) * (s.height - mHeight);
                    if (d < best) {
                        best = d;
                        previewWidth = s.width;
                        previewHeight = s.height;
                    }
                }
            }
            params.setPreviewSize(previewWidth, previewHeight);
            params.setPreviewFormat(ImageFormat.YV12);
            params.setPreviewFrameRate(mFps);
            camera.setParameters(params);
        } catch (RuntimeException e) {
            GenseeLog.w(TAG, e);
        }
    }

    private void startPreview() {
        // isPreviewing prevents a second start. A failure, such as no surface yet, leaves it
        // false, so a later surfaceAvailable or rePreView tries again.
        if (mCamera != null && !isPreviewing) {
            try {
                toStartPreview(mCamera, cameraId);
                isPreviewing = true;
            } catch (Exception e) {
                GenseeLog.w(TAG, "startPreview " + e.getMessage());
            }
        }
    }

    protected void toStartPreview(Camera mCamera, int cameraId) throws Exception {
        if (captureCallBack == null || !captureCallBack.onSetPreviewHolder(mCamera)) {
            throw new IllegalStateException("preview holder not ready");
        }
        mCamera.setPreviewCallback(this);
        mCamera.startPreview();
    }

    /**
     * Landscape codes keep the sensor picture; the others turn it by the sensor's
     * orientation. The preview is turned the same way, mirrored for the front camera.
     */
    protected void caculateRotate() {
        // Example in a portrait code: a back camera at sensor orientation 90 gives data 90 and
        // display 90; a front camera at 270 gives data 270 and display (360 - 270) % 360 = 90.
        if (ILocalVideoView.ORIENTATION_LANDSCAPE == orientation || ILocalVideoView.ORIENTATION_LANDSCAPE_16_9 == orientation) {
            dataRotation = 0;
        } else {
            dataRotation = cameraInfo.orientation;
        }
        // With no camera open, only dataRotation changes; cameraOpen calls this again after
        // opening.
        if (mCamera != null) {
            int display = dataRotation;
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                display = (360 - dataRotation) % 360;
            }
            mCamera.setDisplayOrientation(display);
        }
    }

    /**
     * 表面可用: the camera is (re)opened if open was called, and the preview started.
     */
    public void surfaceAvailable() {
        if (isOpened) {
            cameraOpen();
        }
    }

    public void rePreView() {
        if (mCamera != null) {
            try {
                // The preview must be stopped first because startPreview skips while isPreviewing
                // is true; restarting asks the holder again through toStartPreview.
                mCamera.stopPreview();
            } catch (RuntimeException e) {
                GenseeLog.w(TAG, e);
            }
            isPreviewing = false;
            startPreview();
        }
    }

    protected boolean releaseCamera() {
        if (mCamera == null) {
            return false;
        }
        try {
            // The callback is cleared first so no frame reaches onPreviewFrame from a released
            // camera; mCamera is nulled even when these calls throw.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
        } catch (RuntimeException e) {
            GenseeLog.w(TAG, e);
        }
        mCamera = null;
        isPreviewing = false;
        return true;
    }

    public boolean close() {
        // isOpened is cleared before releasing, so a later surfaceAvailable does not reopen the
        // camera.
        isOpened = false;
        releaseCamera();
        if (mVideoHardEncoded != null) {
            mVideoHardEncoded.release();
            mVideoHardEncoded = null;
        }
        return true;
    }

    public void release() {
        close();
        // Without the callback, toStartPreview throws, so no preview starts until
        // setOnCaptureCallBack is called again.
        captureCallBack = null;
    }

    public boolean isCameraSwitchEnable() {
        return Camera.getNumberOfCameras() > 1;
    }

    public void doCameraSwitch() {
        int count = Camera.getNumberOfCameras();
        if (count > 1) {
            // Example with two cameras: id 1 becomes 0, and an unchosen -1 also becomes 0. A
            // closed camera keeps the new id for its next cameraOpen, where an in-range id skips
            // the front search.
            cameraId = (cameraId + 1) % count;
            if (mCamera != null) {
                releaseCamera();
                cameraOpen();
            }
        }
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        // The crop in onPreviewFrame follows the new code at once; the turn is recomputed here
        // only while a camera is open, and otherwise in cameraOpen.
        this.orientation = orientation;
        if (mCamera != null) {
            caculateRotate();
        }
    }

    /**
     * A new size reopens a running camera at the nearest supported size.
     */
    public void setVideoSize(Context context, int width, int height) {
        // Non-positive or unchanged sizes are ignored; a closed camera keeps the new size for its
        // next cameraOpen.
        if (width > 0 && height > 0 && (width != mWidth || height != mHeight)) {
            mWidth = width;
            mHeight = height;
            if (mCamera != null) {
                releaseCamera();
                cameraOpen();
            }
        }
    }

    public void setFps(int fps) {
        // Only setParameters applies the camera rate, so a running camera keeps its rate until
        // reopened; an existing encoder gets the new value at once.
        mFps = fps;
        if (mVideoHardEncoded != null) {
            mVideoHardEncoded.setFps(fps);
        }
    }

    public void setBitRate(int bitRate) {
        mBitRate = bitRate;
        if (mVideoHardEncoded != null) {
            mVideoHardEncoded.setBitRate(bitRate);
        }
    }

    public void setHardEncode(boolean hardEncode) {
        // Turning hard encoding on creates the encoder only while a camera is open, otherwise
        // cameraOpen does it; turning it off releases any encoder at once.
        isHardEncoded = hardEncode;
        updateHardEncoder();
    }

    public boolean isVideoHardEncode() {
        return isHardEncoded;
    }

    public void setVideoCore(IVideoCoreInterface videoCore) {
        iVideoCoreInterface = videoCore;
        if (mVideoHardEncoded != null) {
            mVideoHardEncoded.setVideoCore(videoCore);
        }
    }

    public void setHardEncodeDataCallback(OnVideoHardEncodeDataCallback callback) {
        hardEncodeDataCallback = callback;
        if (mVideoHardEncoded != null) {
            mVideoHardEncoded.setHardEncodeDataCallback(callback);
        }
    }

    public void setOnCameraPermissionListener(ILocalVideoView.OnCameraPermissionListener listener) {
        onCameraPermissionListener = listener;
    }

    public void setOnCameraInfoListener(ILocalVideoView.OnCameraInfoListener listener) {
        onCameraInfoListener = listener;
    }

    /**
     * Packs the YV12 preview frame (Android's rows: Y at ALIGN(w, 16), V then U at ALIGN(w / 2, 16)),
     * crops it to the code's aspect (12 and 11: 16:9 before turning, 13: 9:16 before turning, so it
     * is 16:9 after) and turns it by the data rotation.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        int w = previewWidth;
        int h = previewHeight;
        // Example: w = 176 gives yStride 176 and cStride (88 + 15) & ~15 = 96, so the chroma rows
        // carry 8 padding bytes and must be packed. For w = 640 both strides equal the plane
        // widths, so no copy is made.
        int yStride = (w + 15) & ~15;
        int cStride = (w / 2 + 15) & ~15;
        // Buffers shorter than the expected frame are dropped rather than read past their end.
        if (data == null || data.length < yStride * h + 2 * cStride * (h / 2)) {
            return;
        }
        if (yStride != w || cStride != w / 2) {
            data = YV12.pack(data, w, h, yStride, cStride);
        }
        int cw = w;
        int ch = h;
        if (orientation == ILocalVideoView.ORIENTATION_LANDSCAPE_16_9 || orientation == ILocalVideoView.ORIENTATION_PORTRAIT_9_16) {
            // Example for 640x480 in a 16:9 code: 640 * 9 = 5760 is not above 480 * 16 = 7680, so
            // the height is cut to 360, then rounded to 352 below. Under ORIENTATION_PORTRAIT_16_9
            // the width becomes min(640, 270), rounded to 256.
            if (w * 9 > h * 16) {
                cw = h * 16 / 9;
            } else {
                ch = w * 9 / 16;
            }
        } else if (orientation == ILocalVideoView.ORIENTATION_PORTRAIT_16_9) {
            cw = Math.min(w, h * 9 / 16);
        }
        // Both sides are rounded down to multiples of 16, so other codes can crop too: 800x600
        // becomes 800x592.
        cw &= ~15;
        ch &= ~15;
        if (cw != w || ch != h) {
            data = YV12.crop(data, w, h, cw, ch);
            w = cw;
            h = ch;
        }
        if (dataRotation != 0) {
            data = YV12.rotate(data, w, h, dataRotation);
            // A turn of 90 or 270 swaps width and height; 180 keeps them.
            if (dataRotation != 180) {
                int t = w;
                w = h;
                h = t;
            }
        }
        addData(data, w, h);
    }

    public void addData(byte[] data, int width, int height) {
        sendValidData(new VideoData(data, width, height));
    }

    protected void sendValidData(VideoData data) {
        videoParam.fmt = ImageFormat.YV12;
        videoParam.width = data.getWidth();
        videoParam.height = data.getHeight();
        // In hard mode a frame is dropped while no encoder exists; it never falls back to the raw
        // path.
        if (isHardEncoded) {
            if (mVideoHardEncoded != null) {
                mVideoHardEncoded.sendEncodeFrame(data.getData(), data.getWidth(), data.getHeight(), 0);
            }
        } else if (iVideoCoreInterface != null) {
            iVideoCoreInterface.sendVideoData(data.getData(), videoParam);
        }
    }

    /**
     * YV12 plane operations: a Y plane of w*h, then V and U planes of (w/2)*(h/2).
     */
    static class YV12 {
        static byte[] crop(byte[] src, int w, int h, int cw, int ch) {
            byte[] dst = new byte[cw * ch * 3 / 2];
            // The offsets are made even so that halving them gives the chroma offset of the same
            // pixels. Example: cropping 640 to 256 wide starts at x 192, chroma x 96.
            int x = ((w - cw) / 2) & ~1;
            int y = ((h - ch) / 2) & ~1;
            cropPlane(src, 0, w, dst, 0, cw, ch, x, y);
            // The two chroma planes are cropped by position alone, so their V-then-U order carries
            // over.
            cropPlane(src, w * h, w / 2, dst, cw * ch, cw / 2, ch / 2, x / 2, y / 2);
            cropPlane(src, w * h + w * h / 4, w / 2, dst, cw * ch + cw * ch / 4, cw / 2, ch / 2, x / 2, y / 2);
            return dst;
        }

        /** Android's rows at yStride and cStride to the packed planes above. */
        static byte[] pack(byte[] src, int w, int h, int yStride, int cStride) {
            byte[] dst = new byte[w * h * 3 / 2];
            cropPlane(src, 0, yStride, dst, 0, w, h, 0, 0);
            // Here the chroma rows start after yStride * h bytes, and each chroma plane spans
            // cStride * (h / 2) bytes.
            cropPlane(src, yStride * h, cStride, dst, w * h, w / 2, h / 2, 0, 0);
            cropPlane(src, yStride * h + cStride * (h / 2), cStride, dst, w * h + w * h / 4, w / 2, h / 2, 0, 0);
            return dst;
        }

        private static void cropPlane(byte[] src, int so, int sw, byte[] dst, int dO, int cw, int ch, int x, int y) {
            for (int r = 0; r < ch; r++) {
                // Copies cw bytes of row y + r starting at column x; callers must keep x + cw and
                // y + ch inside the source plane.
                System.arraycopy(src, so + (y + r) * sw + x, dst, dO + r * cw, cw);
            }
        }

        /** Turns the frame clockwise by 90, 180 or 270 degrees. */
        static byte[] rotate(byte[] src, int w, int h, int degrees) {
            // Each plane keeps its byte size and offset, so the output has the same plane layout
            // with width and height swapped inside each plane.
            byte[] dst = new byte[w * h * 3 / 2];
            rotatePlane(src, 0, w, h, dst, 0, degrees);
            rotatePlane(src, w * h, w / 2, h / 2, dst, w * h, degrees);
            rotatePlane(src, w * h + w * h / 4, w / 2, h / 2, dst, w * h + w * h / 4, degrees);
            return dst;
        }

        private static void rotatePlane(byte[] src, int so, int w, int h, byte[] dst, int dO, int degrees) {
            for (int r = 0; r < h; r++) {
                for (int c = 0; c < w; c++) {
                    int i;
                    if (degrees == 90) {
                        // After a quarter turn the destination is h wide. For a 3x2 source, pixel
                        // (0,0) lands at index 1, the top-right of the 2-wide result, as a
                        // clockwise turn needs.
                        i = c * h + (h - 1 - r);
                    } else if (degrees == 180) {
                        i = (h - 1 - r) * w + (w - 1 - c);
                    } else {
                        // Any degrees other than 90 and 180 take the 270 path. For the same 3x2
                        // source it sends (0,0) to (3 - 1 - 0) * 2 + 0 = 4, the bottom-left.
                        i = (w - 1 - c) * h + r;
                    }
                    dst[dO + i] = src[so + r * w + c];
                }
            }
        }
    }
}
