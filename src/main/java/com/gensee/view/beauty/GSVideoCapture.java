/*
 * Sends camera preview through a GPU filter renderer (beauty filter and watermark) instead of raw
 * preview callbacks, and passes the filtered frames on for encoding. The constructor checks for
 * OpenGL ES 2.0, links the filter-data reader and this class as listeners, and builds the
 * renderer. A GL surface view is configured at once, while a texture view waits for
 * initTextureRender. On each renderer notification a redraw is requested on whichever view is in
 * use. Frames read back arrive in onSendData and go to the inherited addData, and sendValidData
 * forwards each frame to the hardware encoder or the core interface.
 */
package com.gensee.view.beauty;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.view.Surface;

import com.gensee.beauty.GPUFilterDataRead;
import com.gensee.beauty.GPUImageRenderer;
import com.gensee.beauty.TextureViewRender;
import com.gensee.beauty.filter.FilterSetting;
import com.gensee.beauty.filter.utils.Rotation;
import com.gensee.utils.GenseeLog;
import com.gensee.view.ILocalVideoView;
import com.gensee.view.VideoCapture;

/**
 * 主要是为了支持美颜而继承VideoCapture类 主要修改内容：
 * <ul>
 * <li>增加了GL的预览渲染</li>
 * <li>增加了滤镜的渲染</li>
 * </ul>
 */
class GSVideoCapture extends VideoCapture implements GPUFilterDataRead.OnPrepareDataSendListener
{
    private static final String TAG = "GSVideoCapture";
    private GPUImageRenderer.ScaleType mScaleType = GPUImageRenderer.ScaleType.CENTER_CROP;
    /**
     * Created lazily by the first initTextureRender call and null until then, so the texture-view
     * paths check it before use.
     */
    private TextureViewRender mTextureViewRender;

    private IGSLocalVideoViewImp mLocalVideoViewImp;
    private GPUImageRenderer mRenderer;
    private Context mContext;
    private GPUFilterDataRead mGpuFilterDataRead;
    // 水印设置及其在视图上的边距
    private FilterSetting mFilterSetting;
    private int localVideoLogoMarginRight;
    private int localVideoLogoMarginTop;
    // 视图宽高
    private int nViewWidth, nViewHeight;


    public GSVideoCapture(Context context, IGSLocalVideoViewImp localVideoView)
    {
        mContext = context;
        mLocalVideoViewImp = localVideoView;
        // The check runs before any renderer or reader exists, so construction fails outright on
        // devices below ES 2.0.
        if (!supportsOpenGLES2(context))
        {
            throw new IllegalStateException("OpenGL ES 2.0 is not supported on this phone.");
        }
        // The reader must exist before init, because init registers it as the renderer's
        // data-prepare listener.
        mGpuFilterDataRead = new GPUFilterDataRead();
        mGpuFilterDataRead.setOnPrepareDataSendListener(this);
        init();
    }

    /**
     * 释放GlViewRender
     */
    public void releaseGlViewRender()
    {
        // Only the GL surface view path is handled here; destroy is queued so it runs on the GL
        // thread that owns the renderer's GL objects. Texture views are released through
        // releaseTextureRender.
        if (mLocalVideoViewImp instanceof GSGlSurfaceView)
        {
            ((GSGlSurfaceView) mLocalVideoViewImp).queueEvent(new Runnable()
            {
                @Override
                public void run()
                {
                    mRenderer.destroy();
                    ((GSGlSurfaceView) mLocalVideoViewImp).requestRender();
                }
            });
        }
    }


    public void setVideoDataPng(Bitmap bitmap)
    {
        mFilterSetting.setVideoDataPng(bitmap);
        // Layout is resolved only once a view size is known; until then initTextureRender resolves
        // it with the real width and height.
        if (nViewWidth > 0 && nViewHeight > 0)
            mFilterSetting.resolveVideoDataPng(nViewWidth, nViewHeight);
        mGpuFilterDataRead.setVideoDataPng(bitmap);
    }

    /**
     * The first margin pair goes to the on-screen watermark setting and the second pair to the
     * reader's copy, so the two can differ.
     */
    public void setVideoDataPng(Bitmap bitmap, int marginTop, int marginRight, int marginTop2, int marginRight2)
    {
        localVideoLogoMarginRight = marginRight;
        localVideoLogoMarginTop = marginTop;
        mFilterSetting.setVideoDataPng(bitmap, marginTop, marginRight);
        if (nViewWidth > 0 && nViewHeight > 0)
            mFilterSetting.resolveVideoDataPng(nViewWidth, nViewHeight);
        mGpuFilterDataRead.setVideoDataPng(bitmap, marginTop2, marginRight2);
    }

    private void init()
    {
        mFilterSetting = new FilterSetting();
        // The renderer is built with the setting's filter, and the setting then keeps the renderer
        // so later filter changes can reach it.
        mRenderer = new GPUImageRenderer(mFilterSetting.getFilter());
        mFilterSetting.setRenderer(mRenderer);
        mRenderer.setOnDataPrepareListener(mGpuFilterDataRead);
        mRenderer.setOnDataNotifyListener(onDataNotifyListener);
        if (mLocalVideoViewImp instanceof GSGlSurfaceView)
            setGLSurfaceView((GLSurfaceView) mLocalVideoViewImp);
    }

    /**
     * A recreated surface reuses the existing render object with the new texture instead of
     * building another.
     */
    public void initTextureRender(SurfaceTexture surface, int w, int h)
    {
        if (mTextureViewRender == null)
            mTextureViewRender = new TextureViewRender(surface, w, h, mRenderer);
        else
            mTextureViewRender.updateSurfaceTexture(surface, w, h);
        // 按视图尺寸计算水印
        mFilterSetting.resolveVideoDataPng(w, h);
        // The size is stored after resolving, so later setVideoDataPng calls can resolve against
        // it.
        nViewWidth = w;
        nViewHeight = h;
    }

    public void changeSizeTextureRender(int w, int h)
    {
        // This assumes initTextureRender has already run; otherwise mTextureViewRender is still
        // null.
        mTextureViewRender.surfaceChange(w, h);
    }

    public void releaseTextureRender()
    {
        if (mTextureViewRender != null)
            mTextureViewRender.release();
        if (mGpuFilterDataRead != null)
            mGpuFilterDataRead.releaseSendThread();
        mFilterSetting.release();
    }

    /**
     * 设置是否开启美颜
     * 
     * @param isBeauty 是否开启美颜
     */
    public void switchBeauty(boolean isBeauty)
    {
        mGpuFilterDataRead.switchBeauty(isBeauty);
        mFilterSetting.switchBeauty(isBeauty);

    }

    /**
     * On a GL surface view the redraw is queued onto the GL thread. Any other view falls back to
     * the texture render, and a missing view or render is only logged.
     */
    private GPUImageRenderer.OnDataNotifyListener onDataNotifyListener = new GPUImageRenderer.OnDataNotifyListener()
    {
        @Override
        public void onNotifyData()
        {
            if (mLocalVideoViewImp != null)
            {
                if (mLocalVideoViewImp instanceof GSGlSurfaceView)
                {
                    ((GSGlSurfaceView) mLocalVideoViewImp).queueEvent(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            ((GSGlSurfaceView) mLocalVideoViewImp).requestRender();
                        }
                    });
                }
                else
                {
                    if (mTextureViewRender != null)
                        mTextureViewRender.requestRender();
                    else
                        GenseeLog.w(TAG, " onNotifyData mTextureViewRender is null");
                }
            }
            else
                GenseeLog.w(TAG, " onNotifyData view is null");

        }
    };

    private void setGLSurfaceView(GLSurfaceView glView)
    {
        // This requests an ES 2 context with RGBA 8888 color, a 16-bit depth buffer and no
        // stencil.
        glView.setEGLContextClientVersion(2);
        glView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        glView.getHolder().setFormat(PixelFormat.RGBA_8888);
        glView.setRenderer(mRenderer);
        // In when-dirty mode a frame is drawn only on requestRender, which is why toStartPreview
        // and onNotifyData call it.
        glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        glView.requestRender();
    }

    private boolean supportsOpenGLES2(final Context context)
    {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        // reqGlEsVersion holds the major version in its upper 16 bits, so 0x20000 means version
        // 2.0.
        return (configurationInfo.reqGlEsVersion >= 0x20000);
    }

    @Override
    protected void caculateRotate()
    {
        // With an Activity, the rotation combines display rotation and sensor angle. Otherwise
        // landscape modes use 0 and every other mode uses the raw sensor orientation.
        Context context = captureCallBack.getContext();
        int rotation = 0;
        if (context instanceof Activity)
        {
            rotation = getCameraOrientation((Activity) context, cameraInfo);
        }
        else
        {

            if (ILocalVideoView.ORIENTATION_LANDSCAPE == orientation || ILocalVideoView.ORIENTATION_LANDSCAPE_16_9 == orientation)
            {
                rotation = 0;
            }
            else
            {
                rotation = cameraInfo.orientation;
            }
        }

        boolean bCameraFront = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        boolean flipHorizontal = false;
        boolean flipVertical = false;
        Rotation rnew = Rotation.NORMAL;
        // Front cameras are mirrored. For example, a front camera at 90 gives ROTATION_90 with a
        // vertical flip, while 0 or 180 flip horizontally. Any value besides the four right angles
        // stays NORMAL with no flips.
        switch (rotation)
        {
        case 0:
            flipHorizontal = bCameraFront;
            break;
        case 90:
            rnew = Rotation.ROTATION_90;
            flipVertical = bCameraFront;
            break;
        case 180:
            rnew = Rotation.ROTATION_180;
            flipHorizontal = bCameraFront;
            break;
        case 270:
            rnew = Rotation.ROTATION_270;
            flipVertical = bCameraFront;
            break;
        default:
            break;
        }
        mRenderer.setRotationCamera(rnew, flipHorizontal, flipVertical);
        if (mGpuFilterDataRead != null)
            mGpuFilterDataRead.setOrientation(orientation);
    }

    /**
     * This is left empty, so byte-array preview callbacks produce nothing here; frames arrive
     * through onSendData instead.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera)
    {

    }

    @Override
    protected void toStartPreview(Camera mCamera, int cameraId) throws Exception
    {
        // The camera is bound to the renderer's surface texture before the first redraw and before
        // the send thread starts.
        mRenderer.setUpSurfaceTexture(mCamera);
        if (mLocalVideoViewImp != null)
        {
            if (mLocalVideoViewImp instanceof GSGlSurfaceView)
                ((GSGlSurfaceView) mLocalVideoViewImp).requestRender();
            else if (mLocalVideoViewImp instanceof GSTextureView)
            {
                if (mTextureViewRender != null)
                    mTextureViewRender.requestRender();
                else
                    GenseeLog.w(TAG, " toStartPreview mTextureViewRender is null");
            }

        }
        if (mGpuFilterDataRead != null)
            mGpuFilterDataRead.startSendThread();

    }

    /**
     * 获取相机的角度
     */
    public int getCameraOrientation(Activity activity, android.hardware.Camera.CameraInfo info)
    {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation)
        {
        case Surface.ROTATION_0:
            degrees = 0;
            break;
        case Surface.ROTATION_90:
            degrees = 90;
            break;
        case Surface.ROTATION_180:
            degrees = 180;
            break;
        case Surface.ROTATION_270:
            degrees = 270;
            break;
        default:
            break;
        }
        // Front cameras add the display angle and back cameras subtract it; the +360 keeps the
        // result non-negative. For example, a back sensor at 90 with ROTATION_180 gives
        // (90-180+360)%360 = 270, and a front sensor at 270 with ROTATION_90 gives 0.
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
        {
            result = (info.orientation + degrees) % 360;
        }
        else
        { // back-facing  表示后置摄像头
            result = (info.orientation - degrees + 360) % 360;
        }
        return result;
    }

    @Override
    public void onSendData(byte[] data, int realWidth, int realHeight)
    {
        // The reader reports the real frame size, which is passed on unchanged.
        addData(data, realWidth, realHeight);
    }

    @Override
    protected void sendValidData(VideoData data)
    {
        videoParam.fmt = 16;
        // Width and height are copied from each frame, so the parameters follow any change in
        // frame size. When the chosen target is null, the frame is dropped without notice.
        videoParam.width = data.getWidth();
        videoParam.height = data.getHeight();
        if (isHardEncoded)
        {
            if (mVideoHardEncoded != null)
            {
                mVideoHardEncoded.sendEncodeFrame(data.getData(), data.getWidth(), data.getHeight(), 0);
            }
        }
        else
        {
            if (iVideoCoreInterface != null)
            {
                iVideoCoreInterface.sendVideoData(data.getData(), videoParam);
            }
        }

    }

    @Override
    protected boolean releaseCamera()
    {
        // Pending run-on-draw tasks are cleared before the base class releases the camera.
        if (mRenderer != null)
            mRenderer.clearRunOnDraw();
        return super.releaseCamera();
    }
}
