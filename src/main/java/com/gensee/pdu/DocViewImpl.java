/*
 * Keeps the page-to-view transform as a scale (sx, sy) and an offset (tx, ty): ensureLayout builds
 * them again from the show mode whenever layoutDirty is set, and otherwise only clamps the offset,
 * so zoom and drag last until a reset, a new page, a size change or a mode change. drawAnnos
 * paints through the listener under that transform. onTouchEvent sends touches either to the
 * gesture detectors (tap, double tap, drag, pinch) or, in ANNO mode, to annoTouch, which maps each
 * touch back to page coordinates and builds annotations. The layout fields are guarded by the
 * instance lock, which drawing, touch handling and the setters share. Annotations made here go to
 * the AnnoAction; those from the room arrive through onAnnoAdd and onAnnoDel and are matched by
 * id. A listener has to be set before any draw, touch or redraw, because these call it directly.
 */
package com.gensee.pdu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;
import android.view.View;

import com.gensee.doc.CtrlMode;
import com.gensee.doc.DrawMode;
import com.gensee.doc.LINE_SIZE;
import com.gensee.doc.OnAnnoDataListener;
import com.gensee.doc.OnAnnoEraseUserIdListener;
import com.gensee.doc.OnDocViewEventListener;
import com.gensee.view.GSDocViewEx;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The document view's work, shared by GSDocView and GSDocTextureView: places the page in the view
 * by the show mode (0 to 6 of IGSDocView) and the user's zoom and drag, draws the page, its
 * annotations or the default picture, and turns touches into clicks, zoom, drag or annotations.
 */
public class DocViewImpl {

    /** What the front-end view does for DocViewImpl. */
    public interface onDocViewImplListener {
        /** Where the page lies on the view, told on each draw of a page. */
        void onDocBound(RectF r, int viewWidth, int viewHeight);

        /** Draws the page in page coordinates; the canvas is already placed and scaled. */
        void drawDocPage(PduPage page, Canvas canvas, int bgColor);

        /**
         * When false, only the page is drawn, without its annotations.
         */
        boolean isDrawAnnos();

        /**
         * Called right after touches, mode changes, background changes, reset, undo and eraseAll.
         */
        void invalidateDraw();

        /**
         * The posting variant, used by setDocPage, setDefImg, onUpdate and the room's annotation
         * changes.
         */
        void postinvalidateDraw();
    }

    /**
     * Cap on the user's zoom relative to the show mode's base scale; the floor is 1, so pinching
     * never makes the page smaller than its mode places it.
     */
    private static final float MAX_ZOOM = 5f;
    /**
     * Eraser reach in view pixels; annoTouch divides it by sx so it stays the same size on screen
     * at any zoom, e.g. at sx 2 it is 5 page units.
     */
    private static final float ERASE_SLOP = 10f;
    /**
     * Starts from the current time and is incremented for each new local annotation.
     */
    private static final AtomicLong ANNO_ID = new AtomicLong(System.currentTimeMillis());

    private final View view;
    /**
     * A TextureView has to have its whole surface set on each frame; see drawAnnos.
     */
    private final boolean ownSurface;
    /**
     * Main-thread handler; both gesture detectors send their timed callbacks, such as the
     * confirmed single tap, through it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    private onDocViewImplListener listener;
    private OnAnnoEraseUserIdListener eraseListener;
    private OnAnnoDataListener dataListener;
    private OnDocViewEventListener eventListener;
    private AnnoAction annoAction;

    /**
     * volatile so that touch handling and the room callbacks read the latest page without taking
     * the lock.
     */
    private volatile PduPage docPage;
    private Bitmap defImg;
    private boolean defImgFill;
    private int bgColor = Color.TRANSPARENT;

    private boolean zoomForbidden;
    private boolean touchForbidden;
    private CtrlMode ctrlMode = CtrlMode.VIEW;
    private DrawMode drawMode = DrawMode.FREEPEN;
    private int paintColor = Color.RED;
    private LINE_SIZE lineSize = LINE_SIZE.MEDIUM;
    private int maskFilter = AbsAnno.MASK_NONE;
    private int hlType = AbsAnno.HL_FREE;
    /**
     * The annotation the current finger stroke is drawing; null between strokes.
     */
    private AbsAnno current;

    // Page to view placement: scale and offset, the show mode's base scale and the user's changes
    private int viewW, viewH;
    private int showMode = IGSDocView.SHOW_ADPT_VIEW;
    /**
     * Set by anything that changes the page, the view size or the show mode; the next ensureLayout
     * builds the transform from scratch and clears it.
     */
    private boolean layoutDirty = true;
    /**
     * sx and sy turn page units into view pixels and tx, ty place the page's top left corner in
     * the view; baseSx and baseSy are the show mode's scales, against which zoom is measured.
     */
    private float sx, sy, tx, ty, baseSx, baseSy;
    /**
     * True once the user has moved or zoomed the page since the last full layout.
     */
    private boolean dragScale;
    /**
     * The edge the current horizontal drag has reached (DRAG_END_LEFT or DRAG_END_RIGHT), or 0, so
     * each edge is reported to the listener once per drag.
     */
    private int dragEnd;

    public DocViewImpl(Context context, View view) {
        this.view = view;
        ownSurface = view instanceof TextureView;
        // Each detector gets its own Gestures instance, and both deliver on the main handler.
        gestureDetector = new GestureDetector(context, new Gestures(), handler);
        scaleDetector = new ScaleGestureDetector(context, new Gestures(), handler);
    }

    public void setOnDocViewImplListener(onDocViewImplListener l) {
        listener = l;
    }

    public void setOnAnnoEraseUserIdListener(OnAnnoEraseUserIdListener l) {
        eraseListener = l;
    }

    public void setOnAnnoDataListener(OnAnnoDataListener l) {
        dataListener = l;
    }

    public void setOnDocViewClickedListener(OnDocViewEventListener l) {
        eventListener = l;
    }

    public void setAnnoAction(AnnoAction action) {
        annoAction = action;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Repaints at once, since the background is painted on every frame.
     */
    public void setBackgroundColor(int color) {
        bgColor = color;
        redraw();
    }

    /**
     * The picture shows only while there is no page that can be placed; in fill mode it is
     * stretched over the whole view.
     */
    public void setDefImg(Bitmap img, boolean isFillMode) {
        defImg = img;
        defImgFill = isFillMode;
        postRedraw();
    }

    /**
     * Stops pinch zoom only; drag and taps still work.
     */
    public void forbidZoomGestrue(boolean isForbid) {
        zoomForbidden = isForbid;
    }

    /**
     * onTouchEvent then returns 0 for every event.
     */
    public void setTouchforbidden(boolean isTouchforbidden) {
        touchForbidden = isTouchforbidden;
    }

    public boolean isDragScale() {
        return dragScale;
    }

    // ---- page and layout ----

    public void setDocPage(PduPage page) {
        // The stroke in progress belongs to the old page, so it is dropped; the new page is placed
        // on the next draw or touch.
        synchronized (this) {
            docPage = page;
            current = null;
            layoutDirty = true;
        }
        // An extended view is told that the page has opened instead of getting the posted redraw.
        if (view instanceof GSDocViewEx.IDocExInterface) {
            ((GSDocViewEx.IDocExInterface) view).onDocOpenComplete();
        } else {
            postRedraw();
        }
    }

    public PduPage getDocPage() {
        return docPage;
    }

    /**
     * Called with the view's new size; the page is placed again on the next draw or touch.
     */
    public synchronized void sizeChanged(int w, int h) {
        viewW = w;
        viewH = h;
        layoutDirty = true;
    }

    /** The page shown again as its show mode places it, dropping the user's zoom and drag. */
    public void reset() {
        synchronized (this) {
            layoutDirty = true;
        }
        redraw();
    }

    /** Takes the page away: the view shows its default picture or background. */
    public void clear() {
        setDocPage(null);
    }

    /** The page's content changed: draw it again. */
    public void onUpdate() {
        postRedraw();
    }

    public int getShowMode() {
        return showMode;
    }

    public void showAdaptView() {
        setShowMode(IGSDocView.SHOW_ADPT_VIEW);
    }

    public void showFillView() {
        setShowMode(IGSDocView.SHOW_FILL_VIEW);
    }

    public void showSourceScall() {
        setShowMode(IGSDocView.SHOW_SOURCE);
    }

    public void showAdaptViewWidth() {
        setShowMode(IGSDocView.SHOW_ADPT_WIDTH);
    }

    public void showAdaptViewHeight() {
        setShowMode(IGSDocView.SHOW_ADPT_HEIGHT);
    }

    public void showAdaptViewWidthAlignTop() {
        setShowMode(IGSDocView.SHOW_ADPT_WIDTH_ALIGN_TOP);
    }

    public void showAdaptViewHeightAlignLeft() {
        setShowMode(IGSDocView.SHOW_ADPT_HEIGHT_ALIGN_LEFT);
    }

    /**
     * Changing the mode drops the user's zoom and drag.
     */
    private void setShowMode(int mode) {
        synchronized (this) {
            showMode = mode;
            layoutDirty = true;
        }
        redraw();
    }

    /** Places the page by the show mode when anything changed; false when there is nothing to place. */
    private boolean ensureLayout(PduPage page) {
        // Page size in page units, e.g. 1000 by 500.
        float pw = page.getWidth(), ph = page.getHeight();
        // Before the first size is known, or for a page without size, nothing can be placed;
        // callers then fall back to the default picture or to the view's own touch handling.
        if (pw <= 0 || ph <= 0 || viewW <= 0 || viewH <= 0) {
            return false;
        }
        // A full layout drops the user's zoom and drag and works out the base scales again.
        if (layoutDirty) {
            layoutDirty = false;
            dragScale = false;
            switch (showMode) {
                case IGSDocView.SHOW_FILL_VIEW:
                    // Each axis is stretched on its own, so the page's aspect ratio can change.
                    baseSx = viewW / pw;
                    baseSy = viewH / ph;
                    break;
                case IGSDocView.SHOW_SOURCE:
                    baseSx = baseSy = 1f;
                    break;
                case IGSDocView.SHOW_ADPT_WIDTH:
                case IGSDocView.SHOW_ADPT_WIDTH_ALIGN_TOP:
                    baseSx = baseSy = viewW / pw;
                    break;
                case IGSDocView.SHOW_ADPT_HEIGHT:
                case IGSDocView.SHOW_ADPT_HEIGHT_ALIGN_LEFT:
                    baseSx = baseSy = viewH / ph;
                    break;
                default:
                    // Adapt view, and any unknown mode, use the smaller ratio so the whole page
                    // fits: a 1000 by 500 page in an 800 by 800 view gets min(0.8, 1.6) = 0.8 and
                    // is drawn 800 by 400 with tx 0 and ty 200.
                    baseSx = baseSy = Math.min(viewW / pw, viewH / ph);
                    break;
            }
            sx = baseSx;
            sy = baseSy;
            // Each axis is centred unless the mode pins it to the start.
            tx = showMode == IGSDocView.SHOW_ADPT_HEIGHT_ALIGN_LEFT ? 0 : (viewW - pw * sx) / 2;
            ty = showMode == IGSDocView.SHOW_ADPT_WIDTH_ALIGN_TOP ? 0 : (viewH - ph * sy) / 2;
        }
        // Runs on every call, not only after a full layout, so drags and zooms cannot push the
        // page past its edges.
        tx = clamp(tx, pw * sx, viewW, showMode == IGSDocView.SHOW_ADPT_HEIGHT_ALIGN_LEFT);
        ty = clamp(ty, ph * sy, viewH, showMode == IGSDocView.SHOW_ADPT_WIDTH_ALIGN_TOP);
        return true;
    }

    // A page smaller than the view stays centred (or at the start when the mode aligns it);
    // a larger one cannot be dragged past its edges
    private static float clamp(float t, float content, int v, boolean alignStart) {
        // Content 400 in a view of 800 gives an offset of 200, or 0 when the axis is aligned to
        // the start.
        if (content <= v) {
            return alignStart ? 0 : (v - content) / 2;
        }
        // Larger content keeps t between v - content and 0, e.g. content 1200 in a view of 800
        // allows -400 to 0.
        return Math.min(0, Math.max(v - content, t));
    }

    private RectF docBound(PduPage page) {
        return new RectF(tx, ty, tx + page.getWidth() * sx, ty + page.getHeight() * sy);
    }

    // ---- drawing ----

    public void drawAnnos(Canvas canvas) {
        RectF bound = null;
        synchronized (this) {
            // A texture keeps no content between frames: its whole surface is set each time
            if (ownSurface) {
                // SRC writes bgColor as it is, so even a transparent colour wipes the old pixels,
                // where plain drawColor would blend over them.
                canvas.drawColor(bgColor, PorterDuff.Mode.SRC);
            } else {
                canvas.drawColor(bgColor);
            }
            PduPage page = docPage;
            // With no page, or none that can be placed, the default picture is drawn over the
            // background instead.
            if (page == null || !ensureLayout(page)) {
                drawDefImg(canvas);
                return;
            }
            canvas.save();
            // Scale first, then translate: a page point (x, y) lands at (x * sx + tx, y * sy +
            // ty).
            Matrix m = new Matrix();
            m.setScale(sx, sy);
            m.postTranslate(tx, ty);
            canvas.concat(m);
            listener.drawDocPage(page, canvas, bgColor);
            // Annotations use the same page coordinates, so they are drawn on the same transform.
            if (listener.isDrawAnnos()) {
                for (AbsAnno anno : page.getAnnos()) {
                    anno.draw(canvas);
                }
            }
            canvas.restore();
            // The bound is worked out under the lock, but the listener is told outside it, so its
            // work does not hold the lock.
            bound = docBound(page);
        }
        listener.onDocBound(bound, viewW, viewH);
    }

    private void drawDefImg(Canvas canvas) {
        if (defImg == null || viewW <= 0 || viewH <= 0) {
            return;
        }
        RectF dst = new RectF(0, 0, viewW, viewH);
        if (!defImgFill) {
            // Fit mode keeps the picture's aspect ratio: a 200 by 100 picture in an 800 by 800
            // view is scaled by 4 to 800 by 400 and placed from y 200 to 600.
            float s = Math.min((float) viewW / defImg.getWidth(), (float) viewH / defImg.getHeight());
            float w = defImg.getWidth() * s, h = defImg.getHeight() * s;
            dst.set((viewW - w) / 2, (viewH - h) / 2, (viewW + w) / 2, (viewH + h) / 2);
        }
        // A null source rectangle takes the whole bitmap; the filter flag smooths the scaling.
        canvas.drawBitmap(defImg, null, dst, new Paint(Paint.FILTER_BITMAP_FLAG));
    }

    private void redraw() {
        listener.invalidateDraw();
    }

    private void postRedraw() {
        listener.postinvalidateDraw();
    }

    // ---- touch ----

    /**
     * 0: touch is forbidden, the view declines the event; -1: no page is shown, the view handles
     * the event as any View; 1: the event zoomed, dragged, clicked or annotated the page.
     */
    public int onTouchEvent(MotionEvent event) {
        if (touchForbidden) {
            return 0;
        }
        PduPage page = docPage;
        // ensureLayout needs the lock; page was read once, so the check and the later handling use
        // the same page.
        synchronized (this) {
            if (page == null || !ensureLayout(page)) {
                return -1;
            }
        }
        // Annotation mode skips the gesture detectors, so the page cannot be zoomed or dragged
        // while drawing.
        if (ctrlMode == CtrlMode.ANNO) {
            annoTouch(page, event);
        } else {
            // The scale detector sees each event first, so onScroll can tell that a pinch is in
            // progress.
            if (!zoomForbidden) {
                scaleDetector.onTouchEvent(event);
            }
            gestureDetector.onTouchEvent(event);
            int action = event.getActionMasked();
            // When the gesture ends, the edge reached during the drag is reported once more with
            // TOUCH_UP_TYPE, but only on a real lift, not on a cancel.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                if (dragEnd != 0 && action == MotionEvent.ACTION_UP && eventListener != null) {
                    eventListener.onEndHDirection((IGSDocView) view, dragEnd, IGSDocView.TOUCH_UP_TYPE);
                }
                dragEnd = 0;
            }
        }
        // Every handled event repaints the view.
        redraw();
        return 1;
    }

    private class Gestures extends GestureDetector.SimpleOnGestureListener
            implements ScaleGestureDetector.OnScaleGestureListener {

        /**
         * Fires only after the double-tap timeout has passed, so a double tap is not also counted
         * as a single click.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (eventListener != null) {
                eventListener.onSingleClicked((IGSDocView) view);
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (eventListener != null) {
                eventListener.onDoubleClicked((IGSDocView) view);
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
            // Movement during a pinch or with two fingers is left to onScale.
            if (scaleDetector.isInProgress() || e2.getPointerCount() > 1) {
                return false;
            }
            int end = 0;
            synchronized (DocViewImpl.this) {
                PduPage page = docPage;
                if (page == null || !ensureLayout(page)) {
                    return false;
                }
                float oldX = tx, oldY = ty;
                // dx and dy are the finger's movement reversed, so subtracting them moves the page
                // along with the finger.
                float wantX = tx - dx;
                tx = wantX;
                ty -= dy;
                // Clamps the wanted offset; when wantX differs afterwards, the page has hit a
                // horizontal edge.
                ensureLayout(page);
                // Only a real change of offset marks the page as dragged.
                dragScale |= oldX != tx || oldY != ty;
                // A horizontal drag that the page's edge stops
                if (Math.abs(dx) > Math.abs(dy) && wantX != tx) {
                    // A finger moving left (dx > 0) that runs into the page's right edge gives
                    // DRAG_END_RIGHT.
                    end = dx > 0 ? IGSDocView.DRAG_END_RIGHT : IGSDocView.DRAG_END_LEFT;
                }
            }
            // Reported on first reaching an edge, not again for each further move that stays
            // there.
            if (end != 0 && end != dragEnd && eventListener != null) {
                eventListener.onEndHDirection((IGSDocView) view, end, IGSDocView.TOUCH＿MOVE_TYPE);
            }
            dragEnd = end;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            synchronized (DocViewImpl.this) {
                PduPage page = docPage;
                if (page == null || !ensureLayout(page)) {
                    return false;
                }
                // Current zoom relative to the mode's scale, e.g. sx 1.6 with base 0.8 is 2.
                float zoom = sx / baseSx;
                // f is the step that keeps the zoom between 1 and MAX_ZOOM: at zoom 4 with a scale
                // factor of 1.5, 6 is capped to 5, so f = 5 / 4 = 1.25.
                float f = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor())) / zoom;
                float fx = detector.getFocusX(), fy = detector.getFocusY();
                sx *= f;
                sy *= f;
                // Scales around the focus point, so the page point under the fingers stays where
                // it is.
                tx = fx - (fx - tx) * f;
                ty = fy - (fy - ty) * f;
                ensureLayout(page);
                dragScale = true;
            }
            return true;
        }

        /**
         * Returning true is what makes the detector go on to call onScale.
         */
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    }

    private void annoTouch(PduPage page, MotionEvent event) {
        float[] p;
        synchronized (this) {
            Matrix inverse = new Matrix();
            Matrix m = new Matrix();
            m.setScale(sx, sy);
            m.postTranslate(tx, ty);
            // The inverse of the drawing transform turns the touch from view pixels into page
            // units, e.g. with sx 2 and tx 100, view x 300 becomes page x 100.
            m.invert(inverse);
            p = new float[]{event.getX(), event.getY()};
            inverse.mapPoints(p);
        }
        int action = event.getActionMasked();
        if (drawMode == DrawMode.ERASER) {
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                // Erases on the first touch and on every move, so dragging sweeps away everything
                // it passes over.
                erase(page, p[0], p[1], ERASE_SLOP / sx);
            }
            return;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (drawMode == DrawMode.POINTER) {
                    // One indicator per owner: the old one goes
                    for (AbsAnno a : page.getAnnos()) {
                        if (a.getType() == DrawMode.POINTER && a.getOwnerId() == ownerId()) {
                            removeAnno(page, a, false);
                        }
                    }
                }
                // The new annotation copies the current tool settings, so later tool changes do
                // not alter it.
                current = new AbsAnno(ANNO_ID.incrementAndGet(), ownerId(), drawMode, paintColor,
                        lineSize.getValue());
                current.setMaskFilter(maskFilter);
                current.setHLType(hlType);
                current.addPoint(p[0], p[1]);
                // Added to the page at once so it shows while being drawn; AnnoAction and the data
                // listener get it only when the finger lifts.
                page.getAnnos().add(current);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves without a stroke in progress, e.g. after the page changed in the middle of
                // a stroke, are ignored.
                if (current != null) {
                    current.addPoint(p[0], p[1]);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (current != null) {
                    AbsAnno done = current;
                    current = null;
                    // The lift point closes the stroke; for LINE and RECT it is the end point or
                    // corner.
                    done.addPoint(p[0], p[1]);
                    if (annoAction != null) {
                        annoAction.addAnno(done);
                    }
                    if (dataListener != null) {
                        dataListener.onAnnoData(done);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (current != null) {
                    // A cancelled stroke is removed and never handed on.
                    page.getAnnos().remove(current);
                    current = null;
                }
                break;
            default:
                break;
        }
    }

    private long ownerId() {
        // With no AnnoAction the owner is 0, so annotations made then belong to owner 0.
        return annoAction != null ? annoAction.getOwnerId() : 0;
    }

    // ---- annotation tools ----

    public void setCtrlMode(CtrlMode mode) {
        ctrlMode = mode;
    }

    public void setAnnoMakeType(DrawMode mode) {
        drawMode = mode;
    }

    public void setErase() {
        drawMode = DrawMode.ERASER;
    }

    public void setIndicate() {
        drawMode = DrawMode.POINTER;
    }

    public void setPaintColor(int color) {
        paintColor = color;
    }

    public void setStrokeWidth(LINE_SIZE size) {
        lineSize = size;
    }

    public void setHLType(int type) {
        hlType = type;
    }

    /** Turns the blur filter on for the next annotations, or off when it was on. */
    public void setBlurMaskFilter() {
        // Only one filter is kept, so turning blur on while emboss is set replaces emboss.
        maskFilter = maskFilter == AbsAnno.MASK_BLUR ? AbsAnno.MASK_NONE : AbsAnno.MASK_BLUR;
    }

    /** Turns the emboss filter on for the next annotations, or off when it was on. */
    public void setEmbossmMaskFilter() {
        maskFilter = maskFilter == AbsAnno.MASK_EMBOSS ? AbsAnno.MASK_NONE : AbsAnno.MASK_EMBOSS;
    }

    private void erase(PduPage page, float x, float y, float slop) {
        for (AbsAnno a : page.getAnnos()) {
            // The slop arrives in page units, already divided by the zoom in annoTouch.
            if (a.hit(x, y, slop)) {
                removeAnno(page, a, true);
            }
        }
    }

    // Removes a local user's action on an annotation and hands it on
    private void removeAnno(PduPage page, AbsAnno a, boolean erased) {
        // An annotation that is already gone from the page is not reported again.
        if (!page.getAnnos().remove(a)) {
            return;
        }
        if (annoAction != null) {
            annoAction.delAnno(a);
        }
        // Erasing and undo report the owner; replacing an old pointer passes false and does not.
        if (erased && eraseListener != null) {
            eraseListener.onAnnoEraseUserId(a.getOwnerId());
        }
    }

    /** Removes the latest annotation of this owner on the page. */
    public void undo(long ownerId) {
        PduPage page = docPage;
        if (page == null) {
            return;
        }
        List<AbsAnno> annos = page.getAnnos();
        // Searches from the end, since annotations are appended in the order they were made.
        for (int i = annos.size() - 1; i >= 0; i--) {
            AbsAnno a = annos.get(i);
            if (a.getOwnerId() == ownerId) {
                // Counts as an erase, so the erase listener hears whose annotation went.
                removeAnno(page, a, true);
                break;
            }
        }
        redraw();
    }

    public void eraseAll() {
        PduPage page = docPage;
        if (page == null) {
            return;
        }
        // Each owner once, in the order first met, so the erase listener hears each owner a single
        // time.
        Set<Long> owners = new LinkedHashSet<Long>();
        for (AbsAnno a : page.getAnnos()) {
            page.getAnnos().remove(a);
            if (annoAction != null) {
                annoAction.delAnno(a);
            }
            owners.add(a.getOwnerId());
        }
        if (eraseListener != null) {
            for (Long owner : owners) {
                eraseListener.onAnnoEraseUserId(owner);
            }
        }
        redraw();
    }

    // ---- annotations from the room ----

    public void onAnnoAdd(AbsAnno anno) {
        PduPage page = docPage;
        if (page == null || anno == null) {
            return;
        }
        // Removing by id first makes a repeated add act as a replacement rather than a duplicate.
        removeById(page, anno.getId());
        page.getAnnos().add(anno);
        postRedraw();
    }

    public void onAnnoDel(AbsAnno anno) {
        PduPage page = docPage;
        if (page == null || anno == null) {
            return;
        }
        // Only the id of the given annotation is used for the match.
        removeById(page, anno.getId());
        postRedraw();
    }

    /**
     * Removes every annotation on the page that has this id.
     */
    private static void removeById(PduPage page, long id) {
        for (AbsAnno a : page.getAnnos()) {
            if (a.getId() == id) {
                page.getAnnos().remove(a);
            }
        }
    }
}
