// Stand-in for the GPU filter stack's camera renderer (the GL beauty renderer cannot be had here):
// a plain pass-through that starts the camera preview and hands each camera frame on unfiltered.
package com.gensee.beauty;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;

import com.gensee.beauty.filter.utils.Rotation;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GPUImageRenderer implements GLSurfaceView.Renderer {

    public enum ScaleType { CENTER_CROP }

    /** Takes the camera frames the renderer has drawn. */
    public interface OnDataPrepareListener {
        void onDataPrepare(byte[] data, int width, int height);
    }

    public interface OnDataNotifyListener {
        void onNotifyData();
    }

    /** A filter applied to each frame; the pass-through has none, frames go on as they are. */
    public interface Filter {
    }

    private OnDataPrepareListener onDataPrepareListener;
    private OnDataNotifyListener onDataNotifyListener;
    private SurfaceTexture surfaceTexture;
    private Camera camera;

    public GPUImageRenderer(Filter filter) {
    }

    public void setOnDataPrepareListener(OnDataPrepareListener listener) {
        onDataPrepareListener = listener;
    }

    public void setOnDataNotifyListener(OnDataNotifyListener listener) {
        onDataNotifyListener = listener;
    }

    public void setRotationCamera(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
    }

    /**
     * Points the camera at the renderer's texture and starts the preview; each preview frame goes
     * to the data listener, then the view is asked to draw.
     */
    public void setUpSurfaceTexture(final Camera camera) throws Exception {
        this.camera = camera;
        if (surfaceTexture == null) {
            surfaceTexture = new SurfaceTexture(0);
        }
        camera.setPreviewTexture(surfaceTexture);
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera cam) {
                Camera.Size size = cam.getParameters().getPreviewSize();
                if (onDataPrepareListener != null) {
                    onDataPrepareListener.onDataPrepare(data, size.width, size.height);
                }
                if (onDataNotifyListener != null) {
                    onDataNotifyListener.onNotifyData();
                }
            }
        });
        camera.startPreview();
    }

    public void clearRunOnDraw() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera = null;
        }
    }

    public void destroy() {
        clearRunOnDraw();
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
    }
}
