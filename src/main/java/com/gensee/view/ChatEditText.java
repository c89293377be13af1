/*
 * Chat input box that can export its content as rich text. The text is wrapped in a SPAN element,
 * each image span becomes an IMG tag whose src is the span's source, and the plain text between
 * images is HTML-escaped.
 */
package com.gensee.view;

import android.content.Context;
import android.text.Editable;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.Arrays;
import java.util.Comparator;

/**
 * 聊天输入框：表情以图片插入，取文字时得到表情键，取富文本时得到 IMG 标签
 */
public class ChatEditText extends EditText {

    public ChatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 纯文字，表情为其键
     */
    public String getChatText() {
        return getText().toString();
    }

    /**
     * 富文本：&lt;SPAN&gt;文字&lt;IMG src="键" custom="false"&gt;…&lt;/SPAN&gt;
     */
    public String getRichText() {
        final Editable text = getText();
        ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
        // Spans are sorted by start position so that the text is walked from left to right.
        Arrays.sort(spans, new Comparator<ImageSpan>() {
            @Override
            public int compare(ImageSpan a, ImageSpan b) {
                return text.getSpanStart(a) - text.getSpanStart(b);
            }
        });
        StringBuilder rich = new StringBuilder("<SPAN>");
        int pos = 0;
        for (ImageSpan span : spans) {
            int start = text.getSpanStart(span);
            // A span that starts inside the previous one is skipped so that no text is emitted
            // twice. For example, spans [2,5) and [4,6) give only the first IMG.
            if (start < pos) {
                continue;
            }
            escape(rich, text.subSequence(pos, start).toString());
            rich.append("<IMG src=\"").append(span.getSource()).append("\" custom=\"false\">");
            // The characters the span covers are not copied, because the IMG tag stands for them.
            pos = text.getSpanEnd(span);
        }
        escape(rich, text.subSequence(pos, text.length()).toString());
        return rich.append("</SPAN>").toString();
    }

    private static void escape(StringBuilder out, String s) {
        // & is replaced first so the & in the later &lt; and &gt; is not escaped a second time.
        out.append(s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
    }
}
