/*
 * Holds one drawn annotation and draws it onto a canvas that is already in page coordinates.
 * Points build up through addPoint while the user draws; addPoint, bounds and draw all lock the
 * instance, so a draw never sees the point list in the middle of a change. hit tests a point
 * against the bounding box of all points, widened by the slop and half the stroke, so erasing
 * works on the box and not on the stroke line. In draw, kinds other than the four it handles by
 * name become a polyline through every point.
 */
package com.gensee.pdu;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.gensee.doc.DrawMode;

import java.util.ArrayList;
import java.util.List;

/**
 * One annotation on a page, in page coordinates: its id, its owner (the user who made it), the
 * kind (DrawMode), colour, stroke width, mask filter, highlight type and points. Shapes (LINE,
 * RECT, straight highlight) span the first and last point, POINTER marks the last one.
 */
public class AbsAnno {
    /**
     * Mask filter choices; draw applies one of them to the paint.
     */
    public static final int MASK_NONE = 0;
    public static final int MASK_BLUR = 1;
    public static final int MASK_EMBOSS = 2;
    /** Highlight types: a free stroke or a straight line. */
    public static final int HL_FREE = 0;
    /**
     * A straight highlight is drawn from the first point to the last, like LINE.
     */
    public static final int HL_LINE = 1;

    /**
     * DocViewImpl finds the annotations to replace or delete for the room by this id.
     */
    private final long id;
    /**
     * Erasing, undo and the one-pointer-per-owner rule all compare this value.
     */
    private final long ownerId;
    private final DrawMode type;
    private final int color;
    /**
     * Base width in page units; HIGHLIGHT draws at four times it and POINTER uses twice it as its
     * radius.
     */
    private final float strokeWidth;
    private int maskFilter = MASK_NONE;
    private int hlType = HL_FREE;
    /**
     * Each entry is one {x, y} pair in page coordinates, guarded by this instance's lock.
     */
    private final List<float[]> points = new ArrayList<float[]>();

    public AbsAnno(long id, long ownerId, DrawMode type, int color, float strokeWidth) {
        this.id = id;
        this.ownerId = ownerId;
        this.type = type;
        this.color = color;
        this.strokeWidth = strokeWidth;
    }

    public long getId() {
        return id;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public DrawMode getType() {
        return type;
    }

    public void setMaskFilter(int maskFilter) {
        this.maskFilter = maskFilter;
    }

    public void setHLType(int hlType) {
        this.hlType = hlType;
    }

    public synchronized void addPoint(float x, float y) {
        points.add(new float[]{x, y});
    }

    /**
     * True when (x, y) lies within slop (plus half the stroke) of the annotation's bounds.
     */
    public boolean hit(float x, float y, float slop) {
        RectF r = bounds();
        if (r == null) {
            return false;
        }
        // With slop 10 and stroke 4 the box grows by 12 on every side, so a single point at (50,
        // 50) is hit by touches about 12 units away in either direction.
        float d = slop + strokeWidth / 2;
        r.inset(-d, -d);
        return r.contains(x, y);
    }

    /**
     * Gives null with no points, which hit takes as a miss.
     */
    private synchronized RectF bounds() {
        if (points.isEmpty()) {
            return null;
        }
        float[] p0 = points.get(0);
        // Starts from the first point, not an empty rectangle, because union would otherwise
        // stretch the box out to the origin.
        RectF r = new RectF(p0[0], p0[1], p0[0], p0[1]);
        for (float[] p : points) {
            r.union(p[0], p[1]);
        }
        return r;
    }

    public synchronized void draw(Canvas canvas) {
        if (points.isEmpty()) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // The blur radius equals the stroke width; any other maskFilter value leaves the paint
        // without a filter.
        if (maskFilter == MASK_BLUR) {
            paint.setMaskFilter(new BlurMaskFilter(strokeWidth, BlurMaskFilter.Blur.NORMAL));
        } else if (maskFilter == MASK_EMBOSS) {
            // Light from direction (1, 1, 1) with ambient 0.4, specular 6 and blur radius 3.5.
            paint.setMaskFilter(new EmbossMaskFilter(new float[]{1, 1, 1}, 0.4f, 6, 3.5f));
        }
        // Shapes use only the first and last points; with a single point, a and b are the same
        // point.
        float[] a = points.get(0);
        float[] b = points.get(points.size() - 1);
        switch (type) {
            case LINE:
                canvas.drawLine(a[0], a[1], b[0], b[1], paint);
                break;
            case RECT:
                // min and max order the corners, so a rectangle dragged up or to the left draws
                // the same as one dragged down and to the right.
                canvas.drawRect(Math.min(a[0], b[0]), Math.min(a[1], b[1]), Math.max(a[0], b[0]),
                        Math.max(a[1], b[1]), paint);
                break;
            case POINTER:
                // A filled disc at the latest point, e.g. stroke 3 gives radius 6.
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(b[0], b[1], strokeWidth * 2, paint);
                break;
            case HIGHLIGHT:
                // Half transparent and four times as wide, so the page shows through
                paint.setAlpha(0x80);
                paint.setStrokeWidth(strokeWidth * 4);
                if (hlType == HL_LINE) {
                    canvas.drawLine(a[0], a[1], b[0], b[1], paint);
                    break;
                }
                // A free highlight becomes a polyline, like a pen stroke, only wider and half
                // transparent.
                drawPath(canvas, paint);
                break;
            default:
                drawPath(canvas, paint);
                break;
        }
    }

    /**
     * Called only from draw, which already holds the lock.
     */
    private void drawPath(Canvas canvas, Paint paint) {
        // A path with only a moveTo draws nothing, so a single point is drawn as a dot; the round
        // cap makes it a round dot as wide as the stroke.
        if (points.size() == 1) {
            float[] p = points.get(0);
            canvas.drawPoint(p[0], p[1], paint);
            return;
        }
        Path path = new Path();
        path.moveTo(points.get(0)[0], points.get(0)[1]);
        for (int i = 1; i < points.size(); i++) {
            path.lineTo(points.get(i)[0], points.get(i)[1]);
        }
        canvas.drawPath(path, paint);
    }
}
