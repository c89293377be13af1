/*
 * Renders GSDocView into 400x300 bitmaps using Robolectric's native graphics, and finds pages,
 * lines and pictures by their pixel colour. Each view gets a solid-colour PNG page from a
 * temporary file. The overridden onDocBound stores the page rectangle of the latest draw in bound,
 * so a draw must come before bound is read. The tests cover show modes, dragging and pinching with
 * edge reports, touch refusal, line annotations with undo and erase, and the texture view's
 * background colour.
 */
package com.gensee.pdu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.gensee.doc.CtrlMode;
import com.gensee.doc.DrawMode;
import com.gensee.doc.LINE_SIZE;
import com.gensee.doc.OnAnnoEraseUserIdListener;
import com.gensee.doc.OnDocViewEventListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** GSDocView over DocViewImpl: page placement by show mode, touch, annotations. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GSDocViewTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<String>();
    private RectF bound;

    /** a 400x300 doc view on black showing a solid page image of the given size and colour */
    private GSDocView view(int pageW, int pageH, int color) throws Exception {
        File f = tmp.newFile();
        Bitmap b = Bitmap.createBitmap(pageW, pageH, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        FileOutputStream out = new FileOutputStream(f);
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        GSDocView v = new GSDocView(ctx) {
            @Override
            public void onDocBound(RectF r, int viewWidth, int viewHeight) {
                bound = r;
            }
        };
        v.setBackgroundColor(Color.BLACK);
        // size 0: the page takes its image's size
        v.setDocPage(new PduPage(f.getPath(), 0, 0));
        // Measuring and laying out at exactly 400x300 gives the view the size that every pixel
        // check and bound below assumes.
        v.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 400, 300);
        return v;
    }

    private static Bitmap draw(View v) {
        Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /** the pixels of this colour as a rectangle (right/bottom exclusive) */
    private static Rect area(View v, int color) {
        Bitmap b = draw(v);
        // The rectangle starts inverted (left 400, right 0), so each matching pixel widens it.
        // With no match it stays inverted.
        Rect r = new Rect(400, 300, 0, 0);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 400; x++) {
                if (b.getPixel(x, y) == color) {
                    // Right and bottom take x + 1 and y + 1, so a single pixel at (5, 5) gives
                    // Rect(5, 5, 6, 6).
                    r.set(Math.min(r.left, x), Math.min(r.top, y), Math.max(r.right, x + 1),
                            Math.max(r.bottom, y + 1));
                }
            }
        }
        return r;
    }

    private static boolean touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return v.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** two fingers on a line through (200, 150) spreading from 200 px apart to 400 */
    private static void pinch(View v) {
        long t = SystemClock.uptimeMillis();
        v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 150, 0));
        // Each row gives both fingers' x for one event. The second finger goes down at 300, the
        // fingers spread to 50/350 and then 0/400, and the second finger lifts, so the midpoint
        // stays at 200.
        int[][] xs = {{100, 300}, {50, 350}, {0, 400}, {0, 400}};
        // Pointer index 1 is shifted into the action, so the down and the up refer to the second
        // finger.
        int[] actions = {MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)};
        for (int i = 0; i < xs.length; i++) {
            MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
            for (int j = 0; j < 2; j++) {
                props[j] = new MotionEvent.PointerProperties();
                props[j].id = j;
                props[j].toolType = MotionEvent.TOOL_TYPE_FINGER;
                coords[j] = new MotionEvent.PointerCoords();
                coords[j].x = xs[i][j];
                coords[j].y = 150;
                coords[j].pressure = 1;
                coords[j].size = 1;
            }
            t += 20;
            // Each event carries pointers 0 and 1 at y 150 and comes 20 ms after the last one.
            v.onTouchEvent(MotionEvent.obtain(t, t, actions[i], 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        v.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 0, 150, 0));
    }

    @Test
    public void showModesPlaceThePage() throws Exception {
        GSDocView v = view(200, 100, Color.RED);
        v.showAdaptView();
        // Adapt keeps the page's 2:1 ratio: the width fits at 400, the height is 200, and the page
        // is centred from 50 to 250.
        assertEquals(new Rect(0, 50, 400, 250), area(v, Color.RED));
        v.showFillView();
        // Fill stretches the page over the whole 400x300 view, ignoring its ratio.
        assertEquals(new Rect(0, 0, 400, 300), area(v, Color.RED));
        v.showSourceScall();
        // Source scale draws the page at 200x100 and centres it: (400 - 200) / 2 = 100 and (300 -
        // 100) / 2 = 100.
        assertEquals(new Rect(100, 100, 300, 200), area(v, Color.RED));
        v.showAdaptViewWidthAlignTop();
        // Align-top scales the page to width 400 and height 200 and puts it against the top edge.
        assertEquals(new Rect(0, 0, 400, 200), area(v, Color.RED));
        assertEquals(IGSDocView.SHOW_ADPT_WIDTH_ALIGN_TOP, v.getShowMode());

        // without a page the view shows its default picture
        v.clear();
        Bitmap def = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        def.eraseColor(Color.GREEN);
        v.setDefImg(def, false);
        // The 40x40 default picture is scaled to the view height, 300x300, and centred
        // horizontally from 50 to 350.
        assertEquals(new Rect(50, 0, 350, 300), area(v, Color.GREEN));
    }

    @Test
    public void touchDragsWithinTheEdgesAndReportsTheEnd() throws Exception {
        GSDocView v = view(800, 600, Color.RED);
        v.setOnDocViewClickedListener(new OnDocViewEventListener() {
            public void onSingleClicked(IGSDocView docView) {
            }

            public void onDoubleClicked(IGSDocView docView) {
            }

            public void onEndHDirection(IGSDocView docView, int direction, int touchType) {
                events.add(direction + " " + touchType);
            }
        });
        v.showSourceScall();
        draw(v);
        // An 800x600 page at source scale overhangs the view by 200 on each side and by 150 above
        // and below.
        assertEquals(new RectF(-200, -150, 600, 450), bound);

        touch(v, MotionEvent.ACTION_DOWN, 100, 150);
        touch(v, MotionEvent.ACTION_MOVE, 150, 150);
        touch(v, MotionEvent.ACTION_MOVE, 200, 150);
        draw(v);
        // The 100 px finger move shifts the page right by 100.
        assertEquals(new RectF(-100, -150, 700, 450), bound);
        assertTrue(v.isDragScale());
        // dragged past the left edge: the page stops there and the end is told
        touch(v, MotionEvent.ACTION_MOVE, 390, 150);
        touch(v, MotionEvent.ACTION_UP, 390, 150);
        draw(v);
        // Moving to 390 would put the left edge at 90, so the page is held at 0. Direction 1 is
        // reported twice, with touchType 1 and then 2.
        assertEquals(new RectF(0, -150, 800, 450), bound);
        assertEquals("[1 1, 1 2]", events.toString());

        // reset brings back the source-scale placement and clears the drag/scale state.
        v.reset();
        draw(v);
        assertEquals(new RectF(-200, -150, 600, 450), bound);
        assertFalse(v.isDragScale());

        // a pinch zooms in about its centre, unless zoom is forbidden
        v.forbidZoomGestrue(true);
        pinch(v);
        draw(v);
        assertEquals(new RectF(-200, -150, 600, 450), bound);
        v.forbidZoomGestrue(false);
        pinch(v);
        draw(v);
        // The fingers spread from 200 px apart to 400, so the page grows past its 800 px width
        // while staying centred on x 200.
        assertTrue(bound.width() > 1000);
        assertEquals(200, bound.centerX(), 1);
        assertTrue(v.isDragScale());

        // forbidden touch is declined (0); without a page the View handles it (-1)
        v.setClickable(true);
        v.setTouchforbidden(true);
        // While touch is forbidden, onTouchEvent returns false even for a clickable view.
        assertFalse(touch(v, MotionEvent.ACTION_DOWN, 10, 10));
        v.setTouchforbidden(false);
        v.clear();
        // After clear there is no page, so the View's own handling runs, and the clickable view
        // reports the touch as handled and pressed.
        assertTrue(touch(v, MotionEvent.ACTION_DOWN, 10, 10));
        assertTrue(v.isPressed());
    }

    @Test
    public void lineAnnoIsDrawnUndoneByOwnerAndErased() throws Exception {
        GSDocView v = view(200, 100, Color.WHITE);
        final List<AbsAnno> sent = new ArrayList<AbsAnno>();
        v.setAnnoAction(new AnnoAction() {
            public long getOwnerId() {
                return 7;
            }

            public void addAnno(AbsAnno anno) {
                sent.add(anno);
            }

            public void delAnno(AbsAnno anno) {
                sent.remove(anno);
            }
        });
        v.setOnAnnoEraseUserIdListener(new OnAnnoEraseUserIdListener() {
            public void onAnnoEraseUserId(long ownerId) {
                events.add("erased " + ownerId);
            }
        });
        v.setCtrlMode(CtrlMode.ANNO);
        v.setAnnoMakeType(DrawMode.LINE);
        v.setPaintColor(Color.BLUE);
        v.setStrokeWidth(LINE_SIZE.LARGE);
        // In ANNO mode a drag draws a line from x 40 to 360 at y 150. The down must be accepted
        // for the line to start.
        assertTrue(touch(v, MotionEvent.ACTION_DOWN, 40, 150));
        touch(v, MotionEvent.ACTION_MOVE, 200, 150);
        touch(v, MotionEvent.ACTION_UP, 360, 150);
        // the page is shown at twice its size: the 8 px line is 16 px high on the view
        Bitmap b = draw(v);
        // y 155 lies inside the 16 px line, y 140 lies above it, and x 20 lies before its start.
        assertEquals(Color.BLUE, b.getPixel(300, 155));
        assertEquals(Color.WHITE, b.getPixel(300, 140));
        assertEquals(Color.WHITE, b.getPixel(20, 150));
        // Finishing the line hands exactly one annotation to the AnnoAction, owned by its
        // getOwnerId of 7.
        assertEquals(1, sent.size());
        assertEquals(7, sent.get(0).getOwnerId());

        // one from the room, owner 9
        AbsAnno remote = new AbsAnno(1, 9, DrawMode.LINE, Color.BLUE, 4);
        // The page is drawn at twice its size and starts 50 px down, so page point (100, 10) lands
        // at view (200, 50 + 20) = (200, 70).
        remote.addPoint(100, 10);
        remote.addPoint(100, 90);
        v.onAnnoAdd(remote);
        assertEquals(Color.BLUE, draw(v).getPixel(200, 70));

        // Undo for owner 8 removes nothing. Undo for owner 7 removes the local line, keeps owner
        // 9's, and takes the local line back through delAnno.
        v.undo(8);
        assertEquals(Color.BLUE, draw(v).getPixel(300, 150));
        v.undo(7);
        assertEquals(Color.WHITE, draw(v).getPixel(300, 150));
        assertEquals(Color.BLUE, draw(v).getPixel(200, 70));
        assertTrue(sent.isEmpty());

        touch(v, MotionEvent.ACTION_DOWN, 40, 100);
        touch(v, MotionEvent.ACTION_UP, 360, 100);
        // eraseAll removes both the new local line and the remote line, so both sample points show
        // the white page again.
        v.eraseAll();
        b = draw(v);
        assertEquals(Color.WHITE, b.getPixel(300, 100));
        assertEquals(Color.WHITE, b.getPixel(200, 70));
        assertEquals("[erased 7, erased 9, erased 7]", events.toString());
    }

    /** An app targeting N or later, where TextureView throws on a background drawable, sets the colour. */
    @Test
    public void textureViewTakesABackgroundColour() {
        GSDocTextureView v = new GSDocTextureView(ctx);
        ReflectionHelpers.setStaticField(View.class, "sTextureViewIgnoresDrawableSetters", false);
        try {
            v.setBackgroundColor(Color.BLACK);
        } finally {
            // finally restores the static flag, so later tests in the same runtime see the
            // default.
            ReflectionHelpers.setStaticField(View.class, "sTextureViewIgnoresDrawableSetters", true);
        }
    }
}
