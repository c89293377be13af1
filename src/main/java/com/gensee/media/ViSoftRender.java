/*
 * Draws raw RGB_565 video frames onto a canvas from an ISurfaceHolder, and can also show a
 * placeholder bitmap or clear the surface to a background colour. A frame goes from onReceiveFrame
 * to onReceiveData, which copies the bytes into a Bitmap sized to the decoded frame. drawFram then
 * paints that bitmap through a Matrix that updateVideoMatrix builds from the surface size, display
 * size, decoded size and render mode. The frame bitmap, sizes, matrix and destroyed flag are
 * changed under a static lock. The surface lifecycle calls (surfaceCreated, surfaceChanged,
 * surfaceDestroyed) decide whether drawing may happen.
 */
package com.gensee.media;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.gensee.utils.GenseeLog;

import java.lang.ref.SoftReference;
import java.nio.ByteBuffer;

public class ViSoftRender implements IVideoIndication {

	/**
	 * Static, so every renderer instance shares this one monitor for drawing and teardown, not
	 * only its own.
	 */
	private static final Object LOCK = new Object();

	private static final String TAG = "ViSoftRender";

	/**
	 * Sized to the decoded width and height. It is recreated when those change, and recycled and
	 * nulled in surfaceDestroyed, which also makes the next frame allocate it again.
	 */
	private SoftReference<Bitmap> videoBit;
	/** 宽 */
	private int mWidth;
	/** 高 */
	private int mHeight;
	/** Video宽 */
	private int mVideoWidth;
	/** Video高 */
	private int mVideoHeight;

	/**
	 * 解码收包 宽
	 */
	private int mH264Width;

	/**
	 * 解码收包 高
	 */
	private int mH264Height;

	/**
	 * Maps decoded pixels to surface pixels; rebuilt whenever the mode, surface size, decoded size
	 * or display size changes.
	 */
	private Matrix m;
	private RenderMode renderMode = RenderMode.RM_ADPT_XY;
	private BitmapDrawable drawable;
	private ISurfaceHolder mHolder;
	private boolean isDestroyed;
	/**
	 * Opaque black ARGB, painted over the whole canvas before each frame or placeholder.
	 */
	private int defColor = 0xff000000;
	private SoftReference<Bitmap> defBitmapRef = null;
	private boolean isFillXY = false;
	/**
	 * The last frame's bytes, kept so surfaceChanged can redraw it at a new size; renderDefault
	 * clears it.
	 */
	private byte[] data = null;// 解码端数据

	public ViSoftRender(ISurfaceHolder holder) {
		mHolder = holder;
	}

	/**
	 * 解码端数据
	 * 
	 * @return
	 */
	public byte[] getData() {
		return data;
	}

	/**
	 * 视频宽
	 * 
	 * @return
	 */
	public int getVideoWidth() {
		return mH264Width;
	}

	/**
	 * 视频高
	 * 
	 * @return
	 */
	public int getVideoHeight() {
		return mH264Height;
	}

	/**
	 * 显示模式 get
	 * 
	 * @return
	 */
	public RenderMode getRenderMode() {
		return renderMode;
	}

	/**
	 * 显示模式 set
	 * 
	 * @param renderMode
	 */
	public void setRenderMode(RenderMode renderMode) {
		GenseeLog.d(TAG, "setRenderMode renderMode = " + renderMode);
		this.renderMode = renderMode;
		// Redraws only if a frame bitmap and drawable exist; otherwise the new mode takes effect
		// on the next frame.
		if (!isDestroyed && videoBit != null && drawable != null) {
			synchronized (LOCK) {
				updateVideoMatrix();
				drawFram(mHolder, m, drawable, false);
			}
		}
	}

	@Override
	public void onReceiveFrame(byte[] frame, int h264Width, int h264Height) {
		this.data = frame;
		// Display size equals decoded size here, so opx and opy in updateVideoMatrix come out as
		// 1.
		onReceiveData(frame, h264Width, h264Height, h264Width, h264Height);
	}

	@Override
	public void onReceiveFrame(VideoData data) {
		this.data = data.getData();
		onReceiveData(data.getData(), data.getWidth(), data.getHeight(),
				data.getDisplayW(), data.getDisplayH());
	}

	public void surfaceChanged(int width, int height) {
		if (width == mWidth && height == mHeight) {
			GenseeLog.d(TAG, "surfaceChanged size unchanged");
		} else {
			synchronized (LOCK) {
				mWidth = width;
				mHeight = height;
				// Skips the matrix before any frame has arrived, since updateVideoMatrix divides
				// by the decoded size.
				if (mH264Width > 0 && mH264Height > 0) {
					updateVideoMatrix();
				}
			}
		}

		// The last frame is redrawn through onReceiveData even when the size is unchanged; with no
		// frame, the placeholder is shown if its soft reference still holds it.
		if (data != null) {
			onReceiveData(data, mH264Width, mH264Height, mVideoWidth,
					mVideoHeight);
		} else {
			Bitmap b = null;
			if (defBitmapRef != null) {
				b = defBitmapRef.get();
			}
			if (b != null) {
				renderDrawble(mHolder, b);
			}
		}

	}

	public void surfaceCreated() {
		isDestroyed = false;
	}

	public void surfaceDestroyed() {
		synchronized (LOCK) {
			isDestroyed = true;
			if (videoBit != null) {
				Bitmap b = videoBit.get();
				if (b != null)
					b.recycle();
				videoBit.clear();
				videoBit = null;
			}
		}
	}

	protected void onReceiveData(byte[] data, int h264Width, int h264Height,
			int videoWidth, int videoHeight) {
		// Zero sizes or empty data are dropped before any bitmap work, which keeps zero divisors
		// out of the matrix code.
		if (h264Width == 0 || h264Height == 0 || data == null || data.length <= 0) {
			GenseeLog.w("ViSoftRender -> onReceiveData h264Width = "
					+ h264Width + " h264Height = " + h264Height);
			return;
		}

		synchronized (LOCK) {
			// 当持有者已经销毁时 (调用过surfaceDestroyed) 不予解码
			if (isDestroyed) {
				return;
			}

			// 解码宽高 变化时 重新生成Bitmap
			if (mH264Width != h264Width || mH264Height != h264Height
					|| videoBit == null) {
				Bitmap b = null;
				if (videoBit != null) {
					b = videoBit.get();
				}

				// The old bitmap is recycled only after the new allocation has been tried. If
				// allocation fails, videoBit stays null and the stored decoded size is unchanged,
				// so the next frame tries again.
				videoBit = null;
				try {
					videoBit = new SoftReference<Bitmap>(
							Bitmap.createBitmap(h264Width, h264Height,
									Bitmap.Config.RGB_565));
				} catch (OutOfMemoryError e) {
					GenseeLog.w("OutOfMemoryError video err!");
				}
				if (b != null) {
					b.recycle();
				}
				if (videoBit == null) {
					System.gc();
					return;
				}

				mH264Width = h264Width;
				mH264Height = h264Height;

				drawable = new BitmapDrawable(mHolder.getContext()
						.getApplicationContext().getResources(),
						videoBit.get());
				// Bounds are in decoded pixels; all scaling to the surface comes from the matrix.
				drawable.setBounds(0, 0, mH264Width, mH264Height);
				updateVideoMatrix();
			}

			// 显示宽高 变化时 更新矩阵变换结构体
			if (videoWidth != mVideoWidth || videoHeight != mVideoHeight) {
				mVideoWidth = videoWidth;
				mVideoHeight = videoHeight;
				updateVideoMatrix();
			}

			// 发生未知错误时 需单独处理
			try {
				// copyPixelsFromBuffer needs at least width*height*2 bytes for RGB_565. A 640x480
				// frame needs 614400 bytes; a shorter buffer throws, and the frame is dropped
				// without drawing.
				Bitmap b = videoBit.get();
				if (b != null)
					b.copyPixelsFromBuffer(ByteBuffer.wrap(data));
				else
					GenseeLog.w(TAG, "b is null");
			} catch (RuntimeException e) {
				GenseeLog.w(TAG, e);
				return;
			} catch (Exception e) {
				GenseeLog.w(TAG, e);
				return;
			}
			drawFram(mHolder, m, drawable, false);
		}
	}

	protected void drawFram(ISurfaceHolder holder, Matrix m, Drawable d,
			boolean isOnlyBg) {
		if (holder == null)
			return;

		Canvas canvas = null;
		// The canvas is locked only while the surface is alive; lockCanvas may still return null.
		if (!isDestroyed)
			canvas = holder.lockCanvas();

		// 可能存在锁不到的情况
		if (canvas != null) {
			// save and restore undo the concat, so the matrix does not build up across frames.
			canvas.save();
			canvas.drawColor(defColor);
			if (!isOnlyBg && d != null) {
				try {
					canvas.concat(m);
					d.draw(canvas);
				} catch (Exception e) {
					GenseeLog.w(TAG, e.getMessage());
				}
			}
			canvas.restore();
			if (!isDestroyed) {
				try {
					holder.unlockCanvasAndPost(canvas);
				} catch (Exception e) {
					GenseeLog.w(TAG, e.getMessage());
				}
			}
		}
	}

	/**
	 * 清空显示画面 如需重新渲染 必须调用renderDrawble或onReceiveFrame
	 */
	@Override
	public void renderDefault() {
		if (data != null) {
			// With data null, a later surfaceChanged shows the placeholder instead of the last
			// frame.
			data = null;
		}
		// Drawn under LOCK, so surfaceDestroyed cannot come between lockCanvas and the unlock
		synchronized (LOCK) {
			drawFram(mHolder, null, null, true);
		}
	}

	public void setDefColor(int defColor) {
		this.defColor = defColor;
	}

	/**
	 * 更新Matrix矩阵
	 */
	private void updateVideoMatrix() {
		if (m == null) {
			m = new Matrix();
		}
		m.reset();

		int rotate = 0;

		if (rotate == 0) {
			// 窗口宽 / 显示宽
			float px = mWidth * 1.0f / mVideoWidth;
			// 窗口高 / 显示高
			float py = mHeight * 1.0f / mVideoHeight;

			// 显示宽 / 编码宽
			float opx = mVideoWidth * 1.0f / mH264Width;

			// 显示高 / 编码高
			float opy = mVideoHeight * 1.0f / mH264Height;

			switch (renderMode) {
			case RM_FILL_XY: // 缩放画面以铺满窗口，不保持原比例，显示效果铺满整窗口
				m.postScale(px * opx, py * opy);
				break;
			// Example: surface 1080x720 with display and decoded size 640x360 gives px=1.6875 and
			// py=2. The smaller scale, 1.6875, is used for both axes, so the image is 607.5 high
			// and values[5] (the Y translation) is (720-607.5)/2=56.25.
			case RM_ADPT_XY: // 缩放画面以全部显示在窗口，按原比例显示
				float[] values = new float[9];
				if (px < py) {
					m.postScale(px * opx, px * opy);
					m.getValues(values);
					values[5] = (mHeight - mVideoHeight * px) / 2;
				} else {
					m.postScale(py * opx, py * opy);
					m.getValues(values);
					values[2] = (mWidth - mVideoWidth * py) / 2;
				}

				m.setValues(values);
				GenseeLog.d(TAG, "updateVideoMatrix RM_ADPT_XY values = "
						+ values);
				break;
			// Scales decoded size to display size only, then centres it; the offset goes negative
			// when the display is larger than the window.
			case RM_CENTER: // 原尺寸显示画面
				if (px > 0 && py > 0) {
					m.postScale(opx, opy);
					m.postTranslate((mWidth - mVideoWidth) / 2.0f,
							(mHeight - mVideoHeight) / 2.0f);
				}
				break;
			// Uses the larger ratio so one axis overflows and is cropped evenly. With px=1.6875
			// and py=2 the scale is 2, and values[2] (the X translation) is (1080-1280)/2=-100.
			case RM_FILL_CENTER_CROP: // 缩放画面以便填满窗口，超出窗口的部分不予显示（也就是说画面可能不完整，画面要么以宽度，要么以高度为基准充满窗口）
				float[] fvalues = new float[9];
				if (px > py) {
					m.postScale(px * opx, px * opy);
					m.getValues(fvalues);
					fvalues[5] = (mHeight - mVideoHeight * px) / 2;
				} else {
					m.postScale(py * opx, py * opy);
					m.getValues(fvalues);
					fvalues[2] = (mWidth - mVideoWidth * py) / 2;
				}
				m.setValues(fvalues);
				GenseeLog.d(TAG, "updateVideoMatrix RM_FILL_CENTER_CROP values = "
						+ fvalues);
				break;

			default:
				break;
			}
		} else {
			m.postScale(mHeight * 1.0f / mH264Width, mWidth * 1.0f
					/ mH264Height);
			m.postRotate(90f, 0, 0);
			m.postTranslate(mWidth, 0);
		}
	}

	/**
	 * Any previously stored placeholder is recycled here before the new bitmap is stored.
	 */
	public void renderDrawble(Bitmap defBitmap, boolean isFillXY) {
		if (defBitmap != null) {
			this.isFillXY = isFillXY;
			if (defBitmapRef != null) {
				Bitmap b = defBitmapRef.get();
				if (b != null)
					b.recycle();
				defBitmapRef.clear();
			}

			defBitmapRef = new SoftReference<Bitmap>(defBitmap);
			// 当持有者已经销毁时 (调用过surfaceDestroyed) 不予绘制
			synchronized (LOCK) {
				if (!isDestroyed) {
					renderDrawble(mHolder, defBitmap);
				}
			}
		}
	}

	private void renderDrawble(ISurfaceHolder holder, Bitmap defBitmap) {
		Matrix m = new Matrix();
		float bw = defBitmap.getWidth();
		float bh = defBitmap.getHeight();
		// Fill stretches each axis on its own. Otherwise, a bitmap larger than the surface is
		// shrunk by the smaller ratio and centred: a 400x300 bitmap on 200x200 scales by 0.5 to
		// 200x150 with a y offset of 25. A smaller bitmap is centred at its own size.
		if (isFillXY) {
			float sx = mWidth / bw;
			float sy = mHeight / bh;
			m.postScale(sx, sy);
		} else {
			if (bw > mWidth || bh > mHeight) {
				float sx = mWidth / bw;
				float sy = mHeight / bh;
				if (sx > sy) {
					m.postScale(sy, sy);
					m.postTranslate((mWidth - bw * sy) / 2, 0);
				} else {
					m.postScale(sx, sx);
					m.postTranslate(0, (mHeight - bh * sx) / 2);
				}
			} else {
				m.postTranslate((mWidth - bw) / 2, (mHeight - bh) / 2);
			}
		}
		Drawable d = new BitmapDrawable(mHolder.getContext().getResources(),
				defBitmap);
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		drawFram(holder, m, d, false);
	}

}
