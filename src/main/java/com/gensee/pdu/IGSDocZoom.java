package com.gensee.pdu;

import android.graphics.RectF;

/**
 * Told where the page lies on a document view's canvas each time it is drawn.
 */
public interface IGSDocZoom {
    /**
     * The rect gives the page's place on the canvas; the two ints give the canvas size.
     */
    void onDocBound(RectF rect, int canvasWidth, int canvasHeight);
}
