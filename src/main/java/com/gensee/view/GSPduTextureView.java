/*
 * A transparent texture view that draws a document page only when its path ends in "png" or
 * "png.1", and otherwise clears the canvas. Annotations are drawn for such pages or for pages
 * flagged for annotation refresh. Document bounds go to the zoomer given to setDocZoomer.
 */
package com.gensee.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.gensee.pdu.GSDocTextureView;
import com.gensee.pdu.IGSDocZoom;
import com.gensee.pdu.PduPage;

public class GSPduTextureView extends GSDocTextureView implements GSDocViewEx.IDocExInterface {

	private IGSDocZoom mZoomer;
	
	public GSPduTextureView(Context context) {
		this(context, null);
	}

	public GSPduTextureView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GSPduTextureView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// 设置背景色
		setBackgroundColor(Color.TRANSPARENT);
	}

	public void setDocZoomer(IGSDocZoom zoomer) {
		mZoomer = zoomer;
	}
	
	/**
	 * Ignores the requested color so the background always stays transparent, including the call
	 * made by the constructor.
	 */
	@Override
	public void setBackgroundColor(int color) {
		super.setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	public void drawDocPage(PduPage pPage, Canvas canvas, int docBgColor) {
		if (pPage != null) {
			String path = pPage.getPath();
			if (path != null && (path.endsWith("png") || path.endsWith("png.1"))) {// 如果path是png等，则绘制文档
				super.drawDocPage(pPage, canvas, docBgColor);
				return;
			}
		}
		// CLEAR mode makes every pixel transparent whatever docBgColor holds.
		canvas.drawColor(docBgColor, PorterDuff.Mode.CLEAR);
	}

	@Override
	public void onDocBound(RectF rectF, int canvasWidth, int canvasHeight) {
		// setDocZoomer must be called before bounds are reported, since mZoomer starts out null.
		mZoomer.onDocBound(rectF, canvasWidth,canvasHeight);
	}

	@Override
	public boolean isDrawAnnos() {
		// 若图是png或需要刷新涂鸦，则绘制涂鸦
		PduPage docPage = docViewImpl.getDocPage();
		if (docPage != null) {
			String path = docPage.getPath();
			// For example, "a.png.1" returns true, while "a.jpg" returns true only if its
			// annotations need refreshing.
			if ((path != null && (path.endsWith("png") || path.endsWith("png.1")))|| docPage.isRefreshAnnos()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onDocOpenComplete() {
		drawAnnos();
	}

}
