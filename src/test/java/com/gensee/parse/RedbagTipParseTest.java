/*
 * Feeds broadcast XML strings to RedbagTipParse.parseRedbagTipXml and checks the RewardResult
 * fields it fills from the broadmessage type and its child element. Other types and unterminated
 * XML give null.
 */
package com.gensee.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.gensee.entity.RewardResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Red-bag and tip broadcasts parsed into RewardResult. */
@RunWith(RobolectricTestRunner.class)
public class RedbagTipParseTest {

    @Test
    public void tipAndHongbaoMessagesFillTheResultOtherTypesGiveNone() {
        // The wrapping module element does not stop parsing. The tip attributes fill id, amount,
        // receiver and hongbao type, and the username and comment come from child text.
        RewardResult tip = new RedbagTipParse().parseRedbagTipXml(
                "<module><broadmessage type=\"tip\"><tip id=\"t1\" amount=\"500\" touser=\"22\""
                        + " type=\"1\"/>"
                        + "<username>Ann</username><comment>Great talk</comment>"
                        + "</broadmessage></module>");
        assertEquals("tip", tip.getMsgType());
        assertEquals("t1", tip.getId());
        assertEquals(500, tip.getAmount());
        assertEquals(22, tip.getReceiverId());
        assertEquals(1, tip.getHongbaoType());
        assertEquals("Ann", tip.getName());
        assertEquals("Great talk", tip.getComment());

        RewardResult bag = new RedbagTipParse().parseRedbagTipXml(
                "<broadmessage type=\"hongbao\"><hongbao id=\"h9\" total=\"10\" hongbaotype=\"rand\" amount=\"x\"/>"
                        + "<username>Cat</username></broadmessage>");
        assertEquals("hongbao", bag.getMsgType());
        assertEquals(10, bag.getTotal());
        assertEquals("rand", bag.getStep());
        assertEquals(0, bag.getAmount());  // not a number
        assertEquals("Cat", bag.getName());

        // A lottery broadcast gives null even though it holds a tip element, so the type attribute
        // decides. Unterminated XML also gives null rather than an exception.
        assertNull(new RedbagTipParse().parseRedbagTipXml("<broadmessage type=\"lottery\"><tip amount=\"1\"/></broadmessage>"));
        assertNull(new RedbagTipParse().parseRedbagTipXml("<broadmessage type=\"tip\""));
    }
}
