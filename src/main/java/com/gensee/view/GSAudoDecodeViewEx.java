/*
 * Shows decoded video in a TextureView, centred and letterboxed on a black background, with a
 * placeholder image above it until a frame of type 7 or 8 arrives. When the texture's surface is
 * ready a new decoder is bound to it, and onReceiveFrame passes frames to that decoder, dropping
 * them while none exists. The decoder reports frame sizes through onDecodeData, which refits the
 * TextureView on the UI thread. Detaching and re-adding the TextureView, through renderDefault or
 * setVisibility, destroys and recreates the surface and so the decoder.
 */
package com.gensee.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gensee.media.IVideoIndication;
import com.gensee.media.OnVideoDecodeListener;
import com.gensee.media.ViDecoder;
import com.gensee.media.VideoData;
import com.gensee.utils.GenseeLog;

public class GSAudoDecodeViewEx extends RelativeLayout implements IVideoIndication, OnVideoDecodeListener, TextureView.SurfaceTextureListener {
	private static final String TAG = "GSAudoDecodeViewEx";
	private TextureView mTextureView;
	private ViDecoder mViDecoder;
	private Surface mSurface;
	/**
	 * Given to the decoder both when the listener is registered and on every decode call; nothing
	 * here changes it from 0.
	 */
	private long viewId = 0;
	private ImageView ivDefault;
	private int nVideoWidth;
	private int nVideoHeight;
	/**
	 * Kept across removal and re-adding, so the size last set by calculateSurfaceViewSize survives
	 * a surface rebuild.
	 */
	private RelativeLayout.LayoutParams lpTextureView;

	public GSAudoDecodeViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public GSAudoDecodeViewEx(Context context) {
		this(context, null);
	}

	public GSAudoDecodeViewEx(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void init() {
		// 根背景设为黑色
		setBackgroundColor(Color.BLACK);
		setGravity(Gravity.CENTER);

		mTextureView = new TextureView(getContext());
		mTextureView.setSurfaceTextureListener(this);
		addTextureView();

		ivDefault = new ImageView(getContext());
		RelativeLayout.LayoutParams lpDefault = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(ivDefault, lpDefault);
	}

	/**
	 * Index 0 puts the TextureView under the placeholder, which is added after it; detaching first
	 * avoids adding a view that already has a parent, which throws.
	 */
	private void addTextureView() {
		if (mTextureView != null) {
			if (mTextureView.getParent() != null) {
				removeTextureView();
			}
			if (lpTextureView == null) {
				lpTextureView = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				lpTextureView.addRule(RelativeLayout.CENTER_IN_PARENT);
			}
			addView(mTextureView, 0, lpTextureView);
		}
	}

	/**
	 * Detaching the TextureView destroys its texture and so runs onSurfaceTextureDestroyed,
	 * leaving the placeholder in view.
	 */
	private void removeTextureView() {
		ivDefault.setVisibility(View.VISIBLE);
		if (mTextureView != null && mTextureView.getParent() != null) {
			removeView(mTextureView);
		}
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		// Each surface gets its own decoder, published to mViDecoder only once it is configured,
		// so onReceiveFrame never sees a half-set-up one.
		mSurface = new Surface(surface);
		ViDecoder decoder = new ViDecoder();
		decoder.setSurface(mSurface);
		decoder.setDecodeListener(viewId, this);
		ivDefault.setVisibility(View.VISIBLE);
		mViDecoder = decoder;

	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		GenseeLog.d("GSAutoDecodeView onSurfaceTextureSizeChanged width = " + width + " heigth = " + height);
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		// The decoder must be released first because it renders into that surface; returning true
		// lets the TextureView release the SurfaceTexture itself.
		mViDecoder.release();
		mViDecoder = null;
		mSurface.release();
		mSurface = null;

		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {

	}

	@Override
	public void onDecodeData(byte[] data, final int width, final int height) {
		GenseeLog.d(TAG, "onDecodeData width = " + width + " height = " + height);
		// Only a change in frame size causes a relayout; the refit is posted because it touches
		// layout, and the view size is read when it runs.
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

	/**
	 * Fits the video inside the view keeping its aspect ratio: for a 1080x1920 view and 640x360
	 * video the ratios are 1.6875 and about 5.33, so the smaller gives a 1080x607 texture with
	 * bars above and below.
	 */
	private void calculateSurfaceViewSize(int nVideoWidth, int nVideoHeight, int nViewWidth, int nViewHeight) {
		GenseeLog.d(TAG, "calculateSurfaceViewSize videoW = " + nVideoWidth + " videoH = " + nVideoHeight + " viewW = " + nViewWidth + " viewH = " + nViewHeight);
		// 防止除零异常
		if (nVideoWidth > 0 && nVideoHeight > 0) {
			float fWidthRatio = (float) nViewWidth / (float) nVideoWidth;
			float fHeightRatio = (float) nViewHeight / (float) nVideoHeight;
			// 选择较小的那个作为视频最终缩放比例
			float fRatio = Math.min(fWidthRatio, fHeightRatio);
			int nNewSurfaceWidth = (int) (nVideoWidth * fRatio);
			int nNewSurfaceHeight = (int) (nVideoHeight * fRatio);

			lpTextureView = (RelativeLayout.LayoutParams) mTextureView.getLayoutParams();
			lpTextureView.width = nNewSurfaceWidth;
			lpTextureView.height = nNewSurfaceHeight;
			lpTextureView.addRule(RelativeLayout.CENTER_IN_PARENT);
			mTextureView.setLayoutParams(lpTextureView);
		}
	}

	/**
	 * A buffer counts as RGB565 when its length is two bytes per pixel of the size rounded up to
	 * multiples of 16: a 100x50 frame matches only at 112*64*2 = 14336 bytes.
	 */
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
		return datalen == alignedWidth * alignedHeight * 2;
	}

	@Override
	public void onReceiveFrame(byte[] data, int width, int height) {

		if (isRGB565(data.length, width, height)) {
			GenseeLog.d("GSAutoDecodeView", "onReceiveFrame rgb565 data, will be return");
			return;
		}
		// A frame with 7 or 8 in the low five bits of its fifth byte hides the placeholder; the
		// visibility check stops a post for every such frame once it is gone.
		int frameType = data[4] & 0x1f;
		if (frameType == 7 || frameType == 8) {
			if (ivDefault.getVisibility() != View.GONE) {
				post(new Runnable() {
					@Override
					public void run() {
						ivDefault.setVisibility(View.GONE);
					}
				});
			}
		}
		// Frames that arrive before a surface exists, or after it is destroyed, are dropped. The
		// field is read once, as the UI thread may clear it meanwhile.
		ViDecoder decoder = mViDecoder;
		if (decoder != null) {
			decoder.decode(viewId, data, width, height, 0);
		}
	}

	@Override
	public void onReceiveFrame(VideoData data) {
		onReceiveFrame(data.getData(), data.getWidth(), data.getHeight());
	}

	@Override
	public void renderDefault() {
		removeTextureView();
		addTextureView();
	}

	@Override
	public void setVisibility(int visibility) {
		// Only a real change detaches or re-adds the TextureView, so repeated calls do not rebuild
		// the surface; INVISIBLE hides it while keeping it attached.
		if (mTextureView.getVisibility() != visibility) {
			mTextureView.setVisibility(visibility);
			if (visibility == GONE) {
				removeTextureView();
			} else if (visibility == VISIBLE) {
				addTextureView();
			}
		}
		super.setVisibility(visibility);
	}

	public void setDefaultImg(int resId) {
		ivDefault.setBackgroundResource(resId);
	}

	@Override
	protected void onSizeChanged(final int w, final int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		postDelayed(new Runnable() {
			@Override
			public void run() {
				calculateSurfaceViewSize(nVideoWidth, nVideoHeight, w, h);
			}
		}, 50);
	}
}
