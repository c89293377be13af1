/*
 * Shows a document page and its annotations on a TextureView, drawing each frame straight onto the
 * texture surface rather than through onDraw. Nearly every public method forwards to one
 * DocViewImpl, which holds the page, tools, display mode and touch state. This class registers as
 * that impl's listener, so the impl can ask it to paint the page bitmap or redraw. The surface
 * callbacks keep an isDestroyed flag, which drawAnnos checks both before locking the canvas and
 * before posting it. Each size change from the surface is passed to the impl and then redrawn at
 * once.
 */
package com.gensee.pdu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TextureView;

import com.gensee.doc.CtrlMode;
import com.gensee.doc.DrawMode;
import com.gensee.doc.LINE_SIZE;
import com.gensee.doc.OnAnnoDataListener;
import com.gensee.doc.OnAnnoEraseUserIdListener;
import com.gensee.doc.OnDocViewEventListener;
import com.gensee.utils.GenseeLog;

public class GSDocTextureView extends TextureView implements TextureView.SurfaceTextureListener, IGSDocView, DocViewImpl.onDocViewImplListener{
    public GSDocTextureView(Context c) {
        this(c, null);
    }

    public GSDocTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GSDocTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Reached only from the three-argument constructor, which the other two reach by chaining, so
     * each instance sets up the listener and the DocViewImpl once. The impl gets this view both as
     * its host and as its listener.
     */
    private void init(Context context) {
        setSurfaceTextureListener(this);
        docViewImpl = new DocViewImpl(context, this);
        docViewImpl.setOnDocViewImplListener(this);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Cleared first so the drawAnnos call inside sizeChanged is not skipped on a fresh
        // surface.
        isDestroyed = false;
        sizeChanged(width, height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        sizeChanged(width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Set before returning so any later drawAnnos call stops before lockCanvas.
        isDestroyed = true;
        // Returning true lets the TextureView release the SurfaceTexture itself; a new one comes
        // through onSurfaceTextureAvailable.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    public void setOnAnnoEraseUserIdListener(
            OnAnnoEraseUserIdListener onAnnoEraseUserIdListener) {
        docViewImpl.setOnAnnoEraseUserIdListener(onAnnoEraseUserIdListener);
    }

    public void setOnAnnoDataListener(OnAnnoDataListener onAnnoDataListener) {
        docViewImpl.setOnAnnoDataListener(onAnnoDataListener);
    }

    private void sizeChanged(int w, int h) {
        // The size goes to the impl first so the redraw that follows uses it. The texture is
        // painted only by drawAnnos, so it is called right away instead of waiting for a draw
        // pass.
        docViewImpl.sizeChanged(w, h);
        drawAnnos();
    }

    // Draws onto the texture surface directly, skipping when the surface is gone
    protected synchronized void drawAnnos() {
        // Because the method is synchronized, redraws from several threads lock and post the
        // canvas one at a time. If lockCanvas gives back null, nothing is drawn.
        Canvas canvas = null;
        if (!isDestroyed) {
            canvas = lockCanvas();
        }
        if (canvas != null) {
            // save and restore bracket the impl's drawing, so any matrix or clip it sets is undone
            // before the canvas is posted.
            canvas.save();
            docViewImpl.drawAnnos(canvas);
            canvas.restore();
            // Checked again because the surface can be destroyed while the impl is drawing. A
            // failure in unlockCanvasAndPost is only logged as a warning, so that frame is dropped
            // and the caller carries on.
            if (!isDestroyed) {
                try {
                    unlockCanvasAndPost(canvas);
                }catch (Exception e){
                    GenseeLog.w(TAG, e.getMessage());
                }
            }
        }
    }

    // TextureView takes no background drawable, so the colour is painted by DocViewImpl alone
    @Override
    public void setBackgroundColor(int color) {
        docViewImpl.setBackgroundColor(color);
    }

    public void setOnDocViewClickedListener(OnDocViewEventListener l) {
        docViewImpl.setOnDocViewClickedListener(l);
    }

    public void forbidZoomGestrue(boolean isForbid) {
        docViewImpl.forbidZoomGestrue(isForbid);
    }

    public void setTouchforbidden(boolean isTouchforbidden) {
        docViewImpl.setTouchforbidden(isTouchforbidden);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The impl reports how it handled the touch. 0 returns false, so the event is not
        // consumed. -1 hands the event to TextureView's default handling. 1 consumes it, and any
        // other value also falls through to returning true.
        int nValue = docViewImpl.onTouchEvent(event);
        switch (nValue) {
            case 0:
                return false;
            case -1:
                return super.onTouchEvent(event);
            case 1:
                return true;
            default:
                break;
        }

        return true;
    }

    /**
     * Callback from the impl with the document bounds and the view size; this view does not act on
     * it.
     */
    @Override
    public void onDocBound(RectF rectF, int viewWidth, int viewHeight) {

    }

    public void setBlurMaskFilter() {
        docViewImpl.setBlurMaskFilter();
    }

    public void setEmbossmMaskFilter() {
        docViewImpl.setEmbossmMaskFilter();
    }

    @Override
    public void setPaintColor(int color) {
        docViewImpl.setPaintColor(color);
    }

    public void setErase() {
        docViewImpl.setErase();

    }

    @Override
    public void eraseAll() {
        docViewImpl.eraseAll();

    }

    @Override
    public void undo(long ownerId) {
        docViewImpl.undo(ownerId);
    }

    public void setIndicate() {
        docViewImpl.setIndicate();
    }

    @Override
    public void setStrokeWidth(LINE_SIZE line_size) {
        docViewImpl.setStrokeWidth(line_size);
    }

    @Override
    public void setAnnoMakeType(DrawMode drawMode) {
        docViewImpl.setAnnoMakeType(drawMode);
    }

    public void setHLType(int hlType) {
        docViewImpl.setHLType(hlType);
    }

    @Override
    public void setCtrlMode(CtrlMode ctrlMode) {
        docViewImpl.setCtrlMode(ctrlMode);
    }

    @Override
    public void setAnnoAction(AnnoAction action) {
        docViewImpl.setAnnoAction(action);
    }

    public void setDocPage(PduPage page) {
        docViewImpl.setDocPage(page);
    }

    public PduPage getDocPage() {
        return docViewImpl.getDocPage();
    }

    public void showAdaptViewWidthAlignTop() {
        docViewImpl.showAdaptViewWidthAlignTop();
    }

    public void showAdaptViewHeightAlignLeft() {
        docViewImpl.showAdaptViewHeightAlignLeft();
    }

    public void showAdaptViewWidth() {
        docViewImpl.showAdaptViewWidth();
    }

    public void showAdaptViewHeight() {
        docViewImpl.showAdaptViewHeight();
    }

    public void showFillView() {
        docViewImpl.showFillView();
    }

    public void showAdaptView() {
        docViewImpl.showAdaptView();
    }

    public void showSourceScall() {
        docViewImpl.showSourceScall();
    }

    public int getShowMode() {
        return docViewImpl.getShowMode();
    }


    @Override
    public void clear() {
        docViewImpl.clear();
    }

    @Override
    public void reset() {
        docViewImpl.reset();
    }

    public void onAnnoAdd(AbsAnno anno) {
        docViewImpl.onAnnoAdd(anno);
    }

    public void onAnnoDel(AbsAnno annoImpl) {
        docViewImpl.onAnnoDel(annoImpl);
    }

    @Override
    public void onUpdate() {
        docViewImpl.onUpdate();
    }

    /**
     * Listener callback: the page paints its own bitmap onto the canvas the impl is drawing, given
     * this view's context and the background colour the impl passes.
     */
    @Override
    public void drawDocPage(PduPage gsDocPage, Canvas canvas, int bgColor) {
        gsDocPage.drawBitmap(canvas, getContext(), bgColor);
    }

    /**
     * Fixed answer to the impl's query: annotations are always drawn.
     */
    @Override
    public boolean isDrawAnnos() {
        return true;
    }

    public void setDefImg(Bitmap bitmap, boolean isFillMode) {
        docViewImpl.setDefImg(bitmap, isFillMode);
    }

    @Override
    public boolean isDragScale() {
        return docViewImpl.isDragScale();
    }

    /**
     * Overrides View.getHandler, so callers posting through this view get the impl's handler
     * rather than the view's own.
     */
    @Override
    public Handler getHandler() {
        return docViewImpl.getHandler();
    }

    /**
     * Both redraw requests paint on the calling thread right away. There is no
     * invalidate-and-onDraw cycle here, so the post variant does not defer the work.
     */
    @Override
    public void invalidateDraw() {
        drawAnnos();
    }

    @Override
    public void postinvalidateDraw() {
        drawAnnos();
    }

    protected DocViewImpl docViewImpl;
    protected final static String TAG = "GSDocTextureView";
    /**
     * Starts false and is changed only by the surface callbacks. drawAnnos reads it to avoid
     * locking or posting a canvas on a released surface.
     */
    private boolean isDestroyed;
}
