/*
 * Tests the singleton MsgQueue over a Robolectric PlayerChatDataBaseManager. The public list holds
 * a window of at most 200 messages that can be pulled older or loaded newer, and "only mine" is a
 * list for one user. Removal works by message id or by sender, and a removal received before its
 * message still drops that message. The listener stores the lists the queue hands out, and it
 * always reports being at the bottom. Each test clears the queue first and closes the database at
 * the end, because getIns returns the same instance across tests.
 */
package com.gensee.holder.chat.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gensee.db.PlayerChatDataBaseManager;
import com.gensee.entity.chat.AbsChatMessage;
import com.gensee.entity.chat.PublicMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The chat queue over its database: paging, the "only mine" list and censor removal. */
@RunWith(RobolectricTestRunner.class)
public class MsgQueueTest {
    /**
     * shown and latest come from the public-list callbacks, self from the only-mine ones.
     */
    private List<AbsChatMessage> shown, self;
    private boolean latest;

    /**
     * isLvBottom and isSelfLvBottom return true, so the queue treats both lists as scrolled to the
     * bottom.
     */
    private final MsgQueue.OnPublicChatHolderListener lists = new MsgQueue.OnPublicChatHolderListener() {
        public void refreshMsg(List<AbsChatMessage> l, boolean b) { shown = l; latest = b; }
        public void onCancelMsg(List<AbsChatMessage> l, boolean b) { shown = l; latest = b; }
        public void onPullMsg(List<AbsChatMessage> l, boolean b) { shown = l; latest = b; }
        public void onLoadMsg(List<AbsChatMessage> l, boolean b) { shown = l; latest = b; }
        public void refreshSelfMsg(List<AbsChatMessage> l, boolean b) { self = l; }
        public void onSelfCancelMsg(List<AbsChatMessage> l, boolean b) { self = l; }
        public void onPullSelfMsg(List<AbsChatMessage> l, boolean b) { self = l; }
        public void onLoadSelfMsg(List<AbsChatMessage> l, boolean b) { self = l; }
        public void onNewMsgCount(int n) { }
        public boolean isLvBottom() { return true; }
        public boolean isSelfLvBottom() { return true; }
    };

    /** message "m<i>" from user 1 (odd i) or 2 (even i), all sent in the same millisecond */
    private static List<AbsChatMessage> messages(int from, int to) {
        List<AbsChatMessage> list = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            PublicMessage m = new PublicMessage();
            m.setId("m" + i);
            m.setText("text " + i);
            m.setSendUserId(i % 2 == 1 ? 1 : 2);
            // Every message has the same time, so ordering cannot come from the time field.
            m.setTime(1000);
            list.add(m);
        }
        return list;
    }

    private static List<String> ids(List<AbsChatMessage> list) {
        List<String> ids = new ArrayList<>();
        for (AbsChatMessage m : list) {
            ids.add(m.getId());
        }
        return ids;
    }

    @Test
    public void pagesSelfListAndCensor() {
        PlayerChatDataBaseManager db = new PlayerChatDataBaseManager(RuntimeEnvironment.getApplication());
        // clear() first, so state left in the singleton by another test does not leak in.
        MsgQueue q = MsgQueue.getIns();
        q.clear();
        q.initMsgDbHelper(db);
        q.setOnPublicChatHolderListener(lists);

        // 250 arrive at the bottom: the window keeps the latest 200
        q.addMsgList(messages(1, 250));
        // 250 minus 200 leaves m51 to m250 in the window.
        assertEquals(200, shown.size());
        assertEquals("m51", shown.get(0).getId());
        assertTrue(latest);

        // pull: the 50 older come first, the newest drop out
        q.onMessageFresh();
        // The window moves back by 50, to m1 to m200.
        assertEquals(200, shown.size());
        assertEquals("m1", shown.get(0).getId());
        assertEquals("m200", shown.get(199).getId());
        assertFalse(latest);

        // new messages while not at the latest stay in the database until loaded
        q.addMsgList(messages(251, 252));
        // m251 and m252 are stored but not shown, because the window is not at the latest
        // messages.
        assertEquals("m200", shown.get(199).getId());
        q.onMessageLoadMore();
        // Loading more moves to the newest 200: m53 to m252.
        assertEquals("m53", shown.get(0).getId());
        assertEquals("m252", shown.get(199).getId());
        assertTrue(latest);

        // only mine: user 1's messages, and new ones of user 1 join it
        q.getSelfLatestMsg(1);
        // User 1 sent the odd ids from 1 to 251, which is 126 messages.
        assertEquals(126, self.size());
        q.addMsgList(messages(253, 254));
        assertEquals("m253", self.get(self.size() - 1).getId());
        // m253 is odd, so it joins the list and makes 127; m254 belongs to user 2 and does not.
        assertEquals(127, self.size());

        // censor one message by id, then every message of user 2
        q.removeMsg(0, "m201");
        // m201 was sent by user 1, so it leaves both lists and self drops back to 126.
        assertFalse(ids(shown).contains("m201"));
        assertFalse(ids(self).contains("m201"));
        assertEquals(126, self.size());
        // With an empty id, every message of sender 2 is removed.
        q.removeMsg(2, "");
        for (AbsChatMessage m : shown) {
            assertEquals(1, m.getSendUserId());
        }
        // the window keeps its place: user 1's m55..m253 but m201
        assertEquals(99, shown.size());
        assertEquals("m55", shown.get(0).getId());
        assertTrue(db.getLatestMsgsList(500, 2).isEmpty());
        // 127 messages from user 1 in the database, minus m201, leaves 126.
        assertEquals(126, db.getLatestMsgsList(500, -1).size());
        q.clear();
        q.closedb();
    }

    @Test
    public void censorBeforeItsMessageDropsIt() {
        MsgQueue q = MsgQueue.getIns();
        q.clear();
        q.initMsgDbHelper(new PlayerChatDataBaseManager(RuntimeEnvironment.getApplication()));
        q.setOnPublicChatHolderListener(lists);
        // Both removals arrive before any message: m2 by id and every message of sender 3.
        q.removeMsg(0, "m2");
        q.removeMsg(3, "");
        List<AbsChatMessage> late = messages(1, 4);
        // m3 is set to sender 3, so only m1 and m4 should survive.
        late.get(2).setSendUserId(3);
        q.addMsgList(late);
        assertEquals("[m1, m4]", ids(shown).toString());
        q.clear();
        q.closedb();
    }
}
