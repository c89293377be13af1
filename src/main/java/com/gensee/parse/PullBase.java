/*
 * Base for XML parsers built on Android's pull parser: parseXml walks a string event by event and
 * calls the subclass hooks for the document start, each start tag, each end tag and the document
 * end. Text and other events are skipped. Any exception stops the walk and is only logged, so
 * onEndDoc is not called after a failure. The attribute helpers read attributes without a
 * namespace and turn a missing or unparsable value into 0.
 */
package com.gensee.parse;

import android.util.Xml;

import com.gensee.utils.GenseeLog;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.io.StringReader;

/**
 * pull方式解析xml：parseXml逐个事件回调onStartDoc/onStartTag/onEndTag/onEndDoc
 */
public abstract class PullBase {
    private static final String TAG = "PullBase";

    /**
     * A generic method, so its result type is the one the caller's assignment asks for.
     */
    public abstract <T> T toParse(InputStream input);

    protected abstract void onStartDoc(XmlPullParser parser);

    protected abstract void onStartTag(String name, XmlPullParser parser);

    protected abstract void onEndTag(String name, XmlPullParser parser);

    protected abstract void onEndDoc(XmlPullParser parser);

    /**
     * 解析xml文本，出错时停止解析并记录日志
     */
    protected void parseXml(String xml) {
        // A null string is ignored and no hook is called.
        if (xml == null) {
            return;
        }
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new StringReader(xml));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        onStartDoc(parser);
                        break;
                    case XmlPullParser.START_TAG:
                        onStartTag(parser.getName(), parser);
                        break;
                    case XmlPullParser.END_TAG:
                        onEndTag(parser.getName(), parser);
                        break;
                    default:
                        break;
                }
                // A hook may move the parser on by itself, e.g. through nextEventType; when it has
                // reached the end, the loop stops instead of calling next() past the end.
                if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                    break;
                }
                eventType = parser.next();
            }
            onEndDoc(parser);
        } catch (Exception e) {
            GenseeLog.w(TAG, "parseXml " + e.toString());
        }
    }

    /**
     * 读取下一个事件，出错时当作文档结束
     */
    protected int nextEventType(XmlPullParser parser) {
        // Lets a hook read ahead inside a tag; a parse error is reported as END_DOCUMENT, which
        // also ends parseXml's loop through its end check.
        try {
            return parser.next();
        } catch (Exception e) {
            GenseeLog.w(TAG, "nextEventType " + e.toString());
            return XmlPullParser.END_DOCUMENT;
        }
    }

    protected String getAttrStrValue(XmlPullParser parser, String name) {
        // A null namespace matches the attribute by its plain name; the result is null when the
        // attribute is absent.
        return parser.getAttributeValue(null, name);
    }

    protected long getAttrLongValue(XmlPullParser parser, String name) {
        // A missing attribute gives null, whose parse throws and so gives 0, as "abc" or an
        // out-of-range value also does.
        try {
            return Long.parseLong(getAttrStrValue(parser, name));
        } catch (Exception e) {
            return 0;
        }
    }

    protected int getAttrIntValue(XmlPullParser parser, String name) {
        try {
            return Integer.parseInt(getAttrStrValue(parser, name));
        } catch (Exception e) {
            return 0;
        }
    }

    protected byte getAttrByteValue(XmlPullParser parser, String name) {
        try {
            // Only -128 to 127 parse, so "200" also gives 0.
            return Byte.parseByte(getAttrStrValue(parser, name));
        } catch (Exception e) {
            return 0;
        }
    }
}
