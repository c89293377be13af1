/*
 * Shows decoded video in a SurfaceView set to RGB_565, centred and letterboxed on a black
 * background, with a placeholder image above it until a frame of type 7 or 8 arrives. The surface
 * holder's callbacks create a decoder when the surface exists and release it when it goes away,
 * and onReceiveFrame forwards frames to whichever decoder is current. The decoder reports frame
 * sizes through onDecodeData, which refits the SurfaceView on the UI thread; onSizeChanged refits
 * it again when the layout itself changes size.
 */
package com.gensee.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gensee.media.IVideoIndication;
import com.gensee.media.OnVideoDecodeListener;
import com.gensee.media.ViDecoder;
import com.gensee.media.VideoData;
import com.gensee.utils.GenseeLog;

import java.util.ArrayList;
import java.util.List;

public class GSAutoDecodeView extends RelativeLayout implements IVideoIndication, OnVideoDecodeListener, SurfaceHolder.Callback {
	private static final String TAG = "GSAutoDecodeView";
	private SurfaceView mSurfaceView;
	private ViDecoder mViDecoder;
	/**
	 * Set to the hash code only when built through the one- or two-argument constructor; the
	 * three-argument one leaves it 0.
	 */
	private long viewId = 0;
	private ImageView ivDefault;
	private int nVideoWidth;
	private int nVideoHeight;
	private List<VideoData> cacheQueue = new ArrayList<>();

	public GSAutoDecodeView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public GSAutoDecodeView(Context context) {
		this(context, null);
	}

	public GSAutoDecodeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		viewId = hashCode();
	}

	// SurfaceHolder.Callback
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Each surface gets its own decoder, stored only after it is configured, and the
		// placeholder is shown again until a matching frame arrives.
		ViDecoder decoder = new ViDecoder();
		decoder.setSurface(holder.getSurface());
		decoder.setDecodeListener(viewId, this);

		GenseeLog.d(TAG, "surfaceCreated cacheQueue size = "+cacheQueue.size());
		ivDefault.setVisibility(View.VISIBLE);
		mViDecoder = decoder;

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		GenseeLog.d("GSAutoDecodeView surfaceChanged width = " + width + " heigth = " + height);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only the decoder is released here, since the Surface belongs to the holder.
		mViDecoder.release();
		mViDecoder = null;
	}

	private boolean isRGB565(int datalen, int width, int height) {
		int alignedWidth = width;
		int nWidthMod = width % 16;
		if (nWidthMod != 0) {
			alignedWidth += (16 - nWidthMod);
		}

		int alignedHeight = height;
		int nHeightMod = height % 16;
		if (nHeightMod != 0) {
			alignedHeight += (16 - nHeightMod);
		}
		// Frames whose length equals two bytes per pixel of the 16-aligned size are dropped: a
		// 100x50 frame matches only at 112*64*2 = 14336 bytes.
		return datalen == alignedWidth * alignedHeight * 2;
	}

	@Override
	public void onReceiveFrame(byte[] data, int width, int height) {
		if (isRGB565(data.length, width, height)) {
			GenseeLog.d("GSAutoDecodeView", "onReceiveFrame rgb565 data, will be return");
			return;
		}
		// A frame with 7 or 8 in the low five bits of its fifth byte hides the placeholder; the
		// hide is posted to the UI thread.
		int frameType = data[4] & 0x1f;
		if (frameType ==7 || frameType == 8) {
			if (ivDefault.getVisibility() != View.GONE) {
				post(new Runnable() {
					@Override
					public void run() {
						ivDefault.setVisibility(View.GONE);
					}
				});
			}
		}
		// The field is read once, as surfaceDestroyed may clear it on the UI thread meanwhile.
		ViDecoder decoder = mViDecoder;
		if (decoder != null) {
			decoder.decode(viewId, data, width, height, 0);
		}
	}

	// OnVideoDecodeListener
	@Override
	public void onDecodeData(byte[] data, int width, int height) {
		// The size is compared with the last one reported, so a 1280x720 stream that switches to
		// 640x360 posts a single refit at the switch, not one per frame.
		if (this.nVideoWidth != width || this.nVideoHeight != height) {
			this.nVideoWidth = width;
			this.nVideoHeight = height;
			post(new Runnable() {

				@Override
				public void run() {
					calculateSurfaceViewSize(width, height, getWidth(), getHeight());
				}
			});
		}
	}

	private void init() {
		// 根背景设为黑色
		setBackgroundColor(Color.BLACK);
		setGravity(Gravity.CENTER);

		mSurfaceView = new SurfaceView(getContext());

		RelativeLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(mSurfaceView, lp);

		ivDefault = new ImageView(getContext());
		RelativeLayout.LayoutParams lpDefault = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(ivDefault, lpDefault);

		SurfaceHolder holder = mSurfaceView.getHolder();
		holder.addCallback(this);
		holder.setFormat(PixelFormat.RGB_565);
	}

	public void setDefaultImg(int resId) {
		ivDefault.setBackgroundResource(resId);
	}

	@Override
	protected void onSizeChanged(final int w, final int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Refits 50 ms later with the new view size and the last frame size; before any frame size
		// is known this does nothing.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				calculateSurfaceViewSize(nVideoWidth, nVideoHeight, w, h);
			}
		}, 50);
	}

	/**
	 * Scales by the smaller of the two view-to-video ratios, so a 640x360 video in a 720x1280 view
	 * gets ratio 1.125 and a 720x405 surface centred in the view.
	 */
	private void calculateSurfaceViewSize(int nVideoWidth, int nVideoHeight, int nViewWidth, int nViewHeight) {
		// 防止除零异常
		if (nVideoWidth > 0 && nVideoHeight > 0) {
			float fWidthRatio = (float) nViewWidth / (float) nVideoWidth;
			float fHeightRatio = (float) nViewHeight / (float) nVideoHeight;
			// 选择较小的那个作为视频最终缩放比例
			float fRatio = Math.min(fWidthRatio, fHeightRatio);
			int nNewSurfaceWidth = (int) (nVideoWidth * fRatio);
			int nNewSurfaceHeight = (int) (nVideoHeight * fRatio);

			LayoutParams lp = (RelativeLayout.LayoutParams) mSurfaceView.getLayoutParams();
			lp.width = nNewSurfaceWidth;
			lp.height = nNewSurfaceHeight;
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			mSurfaceView.setLayoutParams(lp);
		}
	}

	@Override
	public void setVisibility(int visibility) {
		// The child takes the same visibility, so hiding this view also ends the child's surface
		// and, through surfaceDestroyed, its decoder.
		if (mSurfaceView.getVisibility() != visibility) {
			mSurfaceView.setVisibility(visibility);
		}
		super.setVisibility(visibility);
	}

	@Override
	public void renderDefault() {
		// Toggling visibility destroys and recreates the surface, which replaces the decoder and
		// shows the placeholder again. The show is posted so a layout pass sees the hide first.
		mSurfaceView.setVisibility(View.GONE);
		post(new Runnable() {
			@Override
			public void run() {
				mSurfaceView.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onReceiveFrame(VideoData data) {
		onReceiveFrame(data.getData(), data.getWidth(), data.getHeight());
	}
}
