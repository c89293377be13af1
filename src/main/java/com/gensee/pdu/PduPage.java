package com.gensee.pdu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One document page: the image file it is drawn from, its size in page pixels (0 = the image's
 * own size) and the annotations made on it.
 */
public class PduPage {
    private final String path;
    private final int width;
    private final int height;
    /**
     * Copy-on-write, so readers can iterate the list while others add or remove annotations.
     */
    private final List<AbsAnno> annos = new CopyOnWriteArrayList<AbsAnno>();
    private Bitmap bitmap;
    private boolean decoded;

    public PduPage(String path, int width, int height) {
        this.path = path;
        this.width = width;
        this.height = height;
    }

    public String getPath() {
        return path;
    }

    public int getWidth() {
        // The image is read only when no positive size was given, so a page with a given size
        // never decodes its file here.
        Bitmap bmp = width > 0 ? null : getBitmap();
        return width > 0 ? width : (bmp == null ? 0 : bmp.getWidth());
    }

    public int getHeight() {
        Bitmap bmp = height > 0 ? null : getBitmap();
        return height > 0 ? height : (bmp == null ? 0 : bmp.getHeight());
    }

    public List<AbsAnno> getAnnos() {
        return annos;
    }

    /**
     * Annotations changed on this page, so a view that does not draw the page itself still has
     * them to draw.
     */
    public boolean isRefreshAnnos() {
        return !annos.isEmpty();
    }

    /**
     * Decodes at most once. The flag is set before decoding, so a missing or unreadable file is
     * not retried and later calls get null. Synchronized so two threads never decode the same
     * file.
     */
    private synchronized Bitmap getBitmap() {
        if (!decoded) {
            decoded = true;
            bitmap = path == null ? null : decode(path);
        }
        return bitmap;
    }

    /**
     * Null when the file cannot be opened. BitmapFactory also returns null for data it cannot
     * decode.
     */
    private static Bitmap decode(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                // nothing left to free
            }
        }
    }

    /**
     * Draws the page in page coordinates, (0,0) to its size: the background colour under the image
     * (which shows alone when the file cannot be read), then the image scaled to the page size.
     */
    public void drawBitmap(Canvas canvas, Context context, int bgColor) {
        // With no given size and no readable image, the rect is 0 by 0 and nothing shows.
        RectF dst = new RectF(0, 0, getWidth(), getHeight());
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColor(bgColor);
        canvas.drawRect(dst, paint);
        Bitmap bmp = getBitmap();
        if (bmp != null) {
            // the paint's alpha would fade the image: a transparent background must not hide it
            paint.setAlpha(0xff);
            canvas.drawBitmap(bmp, null, dst, paint);
        }
    }
}
