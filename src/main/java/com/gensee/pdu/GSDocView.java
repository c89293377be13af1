/*
 * Shows a document page and its annotations on an ordinary View, drawing them in onDraw. Almost
 * every public method forwards to one DocViewImpl, which holds the page, tools, display mode and
 * touch state. The view registers as that impl's listener, so the impl can ask it to paint the
 * page bitmap or to request a redraw. Redraw requests go through invalidate or postInvalidate, so
 * the frame is drawn later by the framework, not at the call.
 */
package com.gensee.pdu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.gensee.doc.CtrlMode;
import com.gensee.doc.DrawMode;
import com.gensee.doc.LINE_SIZE;
import com.gensee.doc.OnAnnoDataListener;
import com.gensee.doc.OnAnnoEraseUserIdListener;
import com.gensee.doc.OnDocViewEventListener;

public class GSDocView extends View implements DocViewImpl.onDocViewImplListener, IGSDocView{

    /**
     * Created once in the three-argument constructor, which the other constructors reach by
     * chaining. Every forwarding method relies on it being set.
     */
    protected DocViewImpl docViewImpl;

    public GSDocView(Context c) {
        this(c , null);
    }

    public GSDocView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        docViewImpl = new DocViewImpl(context, this);
        docViewImpl.setOnDocViewImplListener(this);
    }

    public GSDocView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setOnAnnoEraseUserIdListener(
            OnAnnoEraseUserIdListener onAnnoEraseUserIdListener) {
        docViewImpl.setOnAnnoEraseUserIdListener(onAnnoEraseUserIdListener);
    }

    public void setOnAnnoDataListener(OnAnnoDataListener onAnnoDataListener) {
        docViewImpl.setOnAnnoDataListener(onAnnoDataListener);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the new size is forwarded; unlike the texture variant, no redraw is started here.
        docViewImpl.sizeChanged(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The impl paints the page and the annotations onto the canvas the framework passes in.
        docViewImpl.drawAnnos(canvas);
    }

    @Override
    public void setBackgroundColor(int color) {
        // The impl keeps the colour for its own painting, and super also sets it as the View
        // background, which is drawn behind onDraw.
        docViewImpl.setBackgroundColor(color);
        super.setBackgroundColor(color);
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
        // Return codes from the impl: 0 leaves the event unconsumed, -1 falls back to View's
        // default handling such as clicks, and 1 consumes it. Any other value is also treated as
        // consumed.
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
     * Bounds callback from the impl; this view ignores it.
     */
    @Override
    public void onDocBound(RectF r, int viewWidth, int viewHeight) {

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
     * Listener callback: the page draws its bitmap onto the impl's canvas, using this view's
     * context and the background colour the impl passes.
     */
    @Override
    public void drawDocPage(PduPage gsDocPage, Canvas canvas, int bgColor) {
        gsDocPage.drawBitmap(canvas, getContext(), bgColor);
    }

    /**
     * Fixed answer to the impl: annotations are always drawn.
     */
    @Override
    public boolean isDrawAnnos() {
        return true;
    }

    public void setDefImg(Bitmap defImg, boolean isFillMode) {
        docViewImpl.setDefImg(defImg, isFillMode);
    }

    @Override
    public boolean isDragScale() {
        return docViewImpl.isDragScale();
    }

    /**
     * Returns the impl's handler in place of the View's own, so anyone posting through this view
     * uses the impl's handler.
     */
    @Override
    public Handler getHandler() {
        return docViewImpl.getHandler();
    }

    /**
     * invalidate has to be called on the UI thread. postinvalidateDraw is the variant for other
     * threads, because postInvalidate queues the request onto the UI thread.
     */
    @Override
    public void invalidateDraw() {
        invalidate();
    }

    @Override
    public void postinvalidateDraw() {
        postInvalidate();
    }
}
