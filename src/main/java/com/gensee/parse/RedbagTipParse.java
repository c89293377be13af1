/*
 * Builds a RewardResult from a broadcast-message XML string by acting on start tags only. A
 * broadmessage of type "tip" or "hongbao" starts a fresh result. Later tip or hongbao elements
 * fill in its attributes, and username, tousername and comment supply text. Elements seen before
 * any matching broadmessage are ignored, and the last matching broadmessage in a document replaces
 * earlier ones.
 */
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
    private RewardResult reward;


    /**
     * Returns the reward field as it stands after parsing. The field is never reset, so on a
     * reused instance, XML without a matching broadmessage returns the earlier result, or null on
     * first use.
     */
    public RewardResult parseRedbagTipXml(String tipXml)
    {
        parseXml(tipXml);
        return reward;
    }


    @Override
    public <T> T toParse(InputStream input) {
        return null;
    }

    @Override
    protected void onStartDoc(XmlPullParser parser) {

    }

    @Override
    protected void onStartTag(String name, XmlPullParser parser) {
        if (NODE_BROADMESSAGE.equals(name)) {
            String type = getAttrStrValue(parser, ATTR_TYPE);
            // Any other type leaves reward as it was, so later child elements can still fill an
            // earlier result.
            if (TYPE_TIP.equals(type) || "hongbao".equals(type)) {
                reward = new RewardResult();
                reward.setMsgType(type);
            }
        } else if (NODE_TIP.equals(name) || "hongbao".equals(name)) {
            if (null != reward) {
                reward.setAmount(getAttrLongValue(parser, "amount"));
                reward.setId(getAttrStrValue(parser, "id"));
                reward.setReceiverId(getAttrLongValue(parser, "touser"));
                reward.setTime(getAttrLongValue(parser, "time"));
                reward.setTotal(getAttrLongValue(parser, "total"));
                reward.setUserId(getAttrLongValue(parser, "userid"));
                // The type attribute is read here as a byte for the hongbao type, while the
                // hongbaotype attribute goes to step.
                reward.setHongbaoType(getAttrByteValue(parser, ATTR_TYPE));
                reward.setStep(getAttrStrValue(parser, "hongbaotype"));
                reward.setDuration(getAttrIntValue(parser, "duration"));

            }
        } else if (NODE_USER_NAME.equals(name)) {
            if (null != reward) {
                // This advances one event and takes that event's text as the name. Only end of
                // document is excluded, so whatever event follows is read as the text.
                int type = nextEventType(parser);
                if (type != XmlPullParser.END_DOCUMENT) {
                    String userName = parser.getText();
                    reward.setName(userName);
                }
            }
        } else if (NODE_TO_USERNAME.equals(name)) {
            if (null != reward) {
                int type = nextEventType(parser);
                if (type != XmlPullParser.END_DOCUMENT) {
                    String userName = parser.getText();
                    reward.setReceiver(userName);
                }
            }
        } else if (NODE_COMMENT.equals(name)) {
            if (null != reward) {
                // The same one-event lookahead as username is used here, this time for the comment
                // text.
                int type = nextEventType(parser);
                if (type != XmlPullParser.END_DOCUMENT) {
                    String comment = parser.getText();
                    reward.setComment(comment);
                }
            }
        }
    }

    /**
     * Nothing happens on end tags, so values stay in reward once they are set.
     */
    @Override
    protected void onEndTag(String name, XmlPullParser parser) {
    }

    @Override
    protected void onEndDoc(XmlPullParser parser) {
    }
}
