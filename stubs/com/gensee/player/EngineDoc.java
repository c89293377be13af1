/*
 * Stand-in for the native live engine's document (part of the NativePlayer stand-in): when the
 * room's live state has a "doc" it writes the page as a plain image file (a solid PNG of the
 * page's size and colour) and hands it, as a PduPage, to the doc views Player gave the engine;
 * then it adds the room's annotations to them and deletes those that ask for it, as a room would.
 * Keys of live.doc: width, height, color ("#RRGGBB", default white), annos [{id, ownerId,
 * type (a DrawMode name), color, width, points [[x, y], ...], delAfter (ms, absent = stays)}].
 */
package com.gensee.player;

import android.graphics.Color;

import com.gensee.doc.DrawMode;
import com.gensee.pdu.AbsAnno;
import com.gensee.pdu.GSDocView;
import com.gensee.pdu.PduPage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class EngineDoc {
    private final NativePlayer engine;

    public EngineDoc(NativePlayer engine) {
        this.engine = engine;
    }

    /** the room's "doc" object: its page to the doc views, then its annotations */
    public void play(JSONObject doc) {
        int width = doc.optInt("width"), height = doc.optInt("height");
        int color = Color.parseColor(doc.optString("color", "#FFFFFF"));
        File dir = new File(engine.cacheDir != null ? engine.cacheDir : System.getProperty("java.io.tmpdir"));
        File file = new File(dir, "doc-" + doc.optInt("docId", 1) + "-page.png");
        try {
            dir.mkdirs();
            writePng(file, width, height, color);
        } catch (IOException e) {
            return;
        }
        for (GSDocView view : new GSDocView[]{engine.docViewGx, engine.docView}) {
            if (view != null) {
                view.setDocPage(new PduPage(file.getPath(), width, height));
                playAnnos(view, doc.optJSONArray("annos"));
            }
        }
    }

    private void playAnnos(final GSDocView view, JSONArray annos) {
        for (int i = 0; annos != null && i < annos.length(); i++) {
            JSONObject a = annos.optJSONObject(i);
            final AbsAnno anno = new AbsAnno(a.optLong("id"), a.optLong("ownerId"),
                    DrawMode.valueOf(a.optString("type", "FREEPEN")),
                    Color.parseColor(a.optString("color", "#FF0000")), (float) a.optDouble("width", 4));
            JSONArray points = a.optJSONArray("points");
            for (int j = 0; points != null && j < points.length(); j++) {
                JSONArray p = points.optJSONArray(j);
                anno.addPoint((float) p.optDouble(0), (float) p.optDouble(1));
            }
            view.onAnnoAdd(anno);
            if (a.has("delAfter")) {
                engine.later(a.optLong("delAfter"), new Runnable() {
                    @Override
                    public void run() {
                        view.onAnnoDel(anno);
                    }
                });
            }
        }
    }

    /** a solid RGB PNG */
    static void writePng(File file, int width, int height, int color) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(raw);
        byte[] row = new byte[1 + width * 3];
        for (int x = 0; x < width; x++) {
            row[1 + x * 3] = (byte) Color.red(color);
            row[2 + x * 3] = (byte) Color.green(color);
            row[3 + x * 3] = (byte) Color.blue(color);
        }
        for (int y = 0; y < height; y++) {
            z.write(row);
        }
        z.finish();
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(ihdr);
        h.writeInt(width);
        h.writeInt(height);
        h.write(new byte[]{8, 2, 0, 0, 0});
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        try {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
        } finally {
            out.close();
        }
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes("US-ASCII"));
        crc.update(data);
        out.writeInt(data.length);
        out.writeBytes(type);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
