package com.gensee.media;

import android.content.Context;
import android.graphics.Canvas;

/**
 * The drawing target of a ViSoftRender.
 */
public interface ISurfaceHolder {

	Canvas lockCanvas();

	void unlockCanvasAndPost(Canvas canvas);

	Context getContext();
}
