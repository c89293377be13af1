/*
 * Maps emoji keys to drawables and turns keys found in text into image spans. The key table is
 * built once, on first use, from the fixed NAMES list. It is kept in NAMES order, which is also
 * the order of the emoji panel.
 */
package com.gensee.chat.gif;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 表情资源：表情键（如 "[smile]"）对应程序中的图片 drawable/gs_chat_emoji_&lt;name&gt;，
 * 键在文字中以图片显示，富文本中写作 IMG 标签
 */
public class SpanResource {
    private static final String[] NAMES = {"smile", "laugh", "wink", "cry", "angry", "shy", "cool",
            "sleep", "sweat", "shock", "kiss", "love", "like", "clap", "ok", "rose", "gift", "cake",
            "tea", "sun", "moon", "star", "bye", "think"};

    /**
     * Built lazily under the class lock and never replaced afterwards.
     */
    private static Map<String, Integer> browMap;

    /**
     * 表情键 → 图片资源id，按面板顺序
     */
    public static synchronized Map<String, Integer> getBrowMap(Context context) {
        if (browMap == null) {
            Map<String, Integer> map = new LinkedHashMap<String, Integer>();
            for (String name : NAMES) {
                // getIdentifier returns 0 when the package has no drawable of that name.
                map.put("[" + name + "]", context.getResources().getIdentifier("gs_chat_emoji_" + name,
                        "drawable", context.getPackageName()));
            }
            // Wrapped as unmodifiable because every caller shares the same map.
            browMap = Collections.unmodifiableMap(map);
        }
        return browMap;
    }

    public static Drawable getDrawable(Context context, String key) {
        Drawable d = context.getResources().getDrawable(getBrowMap(context).get(key));
        // Sets bounds to the drawable's natural size; an ImageSpan draws the drawable within its
        // bounds.
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        return d;
    }

    /**
     * 文字中的每个表情键换成它的图片（键本身仍是文字，取文字时原样得到）
     */
    public static SpannableString convetToSpan(String text, Context context) {
        SpannableString span = new SpannableString(text == null ? "" : text);
        String s = span.toString();
        for (String key : getBrowMap(context).keySet()) {
            // Finds each occurrence of a key, with no overlaps. For example, in "hi[smile][smile]"
            // it finds positions 2 and 9, which give spans 2–9 and 9–16.
            for (int i = s.indexOf(key); i >= 0; i = s.indexOf(key, i + key.length())) {
                // The key is the span's source text, so the text under the picture stays the key
                // itself.
                span.setSpan(new ImageSpan(getDrawable(context, key), key), i, i + key.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return span;
    }
}
