/*
 * Describes a local camera preview and capture view. It is opened on a holder object with a video
 * core, and stopped with close or release. It can be set up with an orientation mode, send size,
 * frame rate and bit rate. Listeners report missing camera permission, camera details and the
 * chosen preview size. Cameras can be switched, and hardware encoding can be turned on with a
 * callback for the encoded data.
 */
package com.gensee.view;

import android.hardware.Camera;

import com.gensee.videoparam.IVideoCoreInterface;
import com.gensee.videoparam.OnVideoHardEncodeDataCallback;

/**
 * 本端摄像头预览
 */
public interface ILocalVideoView {

    /**
     * Values 1 and 2 are plain portrait and landscape; 10 to 13 are portrait or landscape variants
     * that either skip cropping or crop to 9:16 or 16:9.
     */
    int ORIENTATION_PORTRAIT = 1;// 竖屏
    int ORIENTATION_LANDSCAPE = 2;// 横屏
    int ORIENTATION_PORTRAIT_UNCROP = 10;// 竖屏不裁切
    int ORIENTATION_PORTRAIT_9_16 = 11;// 裁切宽高比为9:16，竖屏
    int ORIENTATION_LANDSCAPE_16_9 = 12;// 裁切宽高比为16:9，横屏
    int ORIENTATION_PORTRAIT_16_9 = 13;// 裁切宽高比为16:9，竖屏

    /**
     * Called when the camera cannot be used for lack of permission.
     */
    public static interface OnCameraPermissionListener {

        /**
         * 没有摄像头权限
         */
        void onCameraPermission();
    }

    /**
     * Gives the opened Camera, its CameraInfo and id, and then the preview size picked from the
     * supported list.
     */
    public static interface OnCameraInfoListener {
        /**
         * camera信息回调
         */
        void onCameraInfo(Camera camera, Camera.CameraInfo info, int cameraId);

        /**
         * 本地视屏支持列表中的目标尺寸回调
         */
        void onPreviewSize(int width, int height);
    }

    /**
     * 打开摄像头预览界面
     * 
     * @param holder
     *            摄像头预览界面surface holder
     */
    boolean open(Object holder, IVideoCoreInterface videoCore);

    /**
     * 关闭摄像头
     */
    boolean close();

    /**
     * Gives the mode last set with setOrientation, one of the ORIENTATION_ values.
     */
    int getOrientation();

    /**
     * 设置本地视屏的显示横竖屏
     * 
     * @see ILocalVideoView#ORIENTATION_PORTRAIT
     * @see ILocalVideoView#ORIENTATION_LANDSCAPE
     */
    void setOrientation(int orientation);

    /**
     * 设置发送本地视屏的宽高
     */
    void setVideoSize(int width, int height);

    void setFps(int fps);

    void setBitRate(int bitRate);

    void release();

    void setOnCameraPermissionListener(
            OnCameraPermissionListener onCameraPermissionListener);

    public void setOnCameraInfoListener(
            OnCameraInfoListener onCameraInfoListener);

    void doCameraSwitch();

    Camera getCamera();

    /**
     * 翻转摄像头是否可用
     */
    boolean isCameraSwitchEnable();

    /**
     * Sets the video core separately from the one passed to open.
     */
    void setVideoCore(IVideoCoreInterface videoCore);

    boolean isHolderCreated();

    /**
     * 硬编传输时获取硬编码后数据
     */
    void setHardEncodeDataCallback(
            OnVideoHardEncodeDataCallback onVideoHardEncodeDataCallback);

    /**
     * Paired with setHardEncode; when true, encoded data goes to the callback given in
     * setHardEncodeDataCallback.
     */
    boolean isVideoHardEncode();

    void setHardEncode(boolean hardEncode);

}
