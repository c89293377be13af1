package com.gensee.parse;

import com.gensee.entity.RewardResult;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class RedbagTipParse extends PullBase {

    private static final String ATTR_TYPE = "type";

    private static final String NODE_BROADMESSAGE = "broadmessage";
    private static final String NODE_TIP = "tip";
    private static final String TYPE_TIP = "tip";
    private static final String NODE_USER_NAME = "username";
    private static final String NODE_TO_USERNAME = "tousername";
    private static final String NODE_COMMENT = "comment";
    private RewardResult reword;


    /**
     * Returns the reword field as it stands after parsing. The field is never reset, so on a
     * reused instance, XML without a matching broadmessage returns the earlier result, or null on
     * first use.
     */
    public RewardResult parseRedbagTipXml(String tipXml)
    {
        parseXml(tipXml);
        return reword;
    }


    @Override
    public <T> T toParse(InputStream input) {
        // This parser is not meant for streams and always returns null.
        return null;
    }

    @Override
    protected void onStartDoc(XmlPullParser parser) {

    }

    @Override
    protected void onStartTag(String name, XmlPullParser parser) {
        // A result is created only for broadmessage of type "tip" or "hongbao". Child tags seen
        // before that, or under other types, are dropped.
        if (NODE_BROADMESSAGE.equals(name)) {
            String type = getAttrStrValue(parser, ATTR_TYPE);
            if (TYPE_TIP.equals(type) || "hongbao".equals(type)) {
                reword = new RewardResult();
                reword.setMsgType(type);
            }
        } else if (NODE_TIP.equals(name) || "hongbao".equals(name)) {
            if (null != reword) {
                reword.setAmount(getAttrLongValue(parser, "amount"));
                reword.setId(getAttrStrValue(parser, "id"));
                reword.setReceiverId(getAttrLongValue(parser, "touser"));
                reword.setTime(getAttrLongValue(parser, "time"));
                reword.setTotal(getAttrLongValue(parser, "total"));
                reword.setUserId(getAttrLongValue(parser, "userid"));
                // The same "type" attribute is read here as a byte from the tip/hongbao tag. On
                // broadmessage it is read as the message-type string.
                reword.setHongbaoType(getAttrByteValue(parser, ATTR_TYPE));
                reword.setStep(getAttrStrValue(parser, "hongbaotype"));
                reword.setDuration(getAttrIntValue(parser, "duration"));

            }
        } else if (NODE_USER_NAME.equals(name)) {
            if (null != reword) {
                // The text is read from the event after the start tag. At the end of the document,
                // the name is left unset.
                int type = nextEventType(parser);
                if (type != XmlPullParser.END_DOCUMENT) {
                    String userName = parser.getText();
                    reword.setName(userName);
                }
            }
        } else if (NODE_TO_USERNAME.equals(name)) {
            if (null != reword) {
                int type = nextEventType(parser);
                if (type != XmlPullParser.END_DOCUMENT) {
                    String userName = parser.getText();
                    reword.setReceiver(userName);
                }
            }
        } else if (NODE_COMMENT.equals(name)) {
            if (null != reword) {
                int type = nextEventType(parser);
                if (type != XmlPullParser.END_DOCUMENT) {
                    String userName = parser.getText();
                    reword.setComment(userName);
                }
            }
        }
    }

    @Override
    protected void onEndTag(String name, XmlPullParser parser) {
    }

    @Override
    protected void onEndDoc(XmlPullParser parser) {
    }
}
