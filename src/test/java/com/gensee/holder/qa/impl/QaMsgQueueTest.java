package com.gensee.holder.qa.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gensee.db.PlayerQaDataBaseManager;
import com.gensee.entity.qa.RtQaMsg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Issue 7: the Q&A queue's window over its database. */
@RunWith(RobolectricTestRunner.class)
public class QaMsgQueueTest {
    /**
     * Questions whose number is a multiple of ten are owned by this id, and getSelfUserId returns
     * it, so the self list holds every tenth question.
     */
    private static final long SELF = 7;

    /**
     * Each callback copies the list it is handed, so an assertion sees the window as it was at
     * that call, whatever the queue does to its own list afterwards.
     */
    static class Listener implements QaMsgQueue.OnQaHolderListener {
        boolean bottom = true;
        List<RtQaMsg> list = new ArrayList<RtQaMsg>();
        List<RtQaMsg> selfList = new ArrayList<RtQaMsg>();
        boolean latest;
        /**
         * Starts at -1 so that an asserted 0 proves onNewMsgCount was called.
         */
        int count = -1;

        private void show(List<RtQaMsg> msgs, boolean bLatest) {
            list = new ArrayList<RtQaMsg>(msgs);
            latest = bLatest;
        }

        public void refreshMsg(List<RtQaMsg> l, boolean b) { show(l, b); }
        public void onNewMsgCount(int size) { count = size; }
        public void onCancelMsg(List<RtQaMsg> l, boolean b) { show(l, b); }
        public void onPullMsg(List<RtQaMsg> l, boolean b) { show(l, b); }
        public void onLoadMsg(List<RtQaMsg> l, boolean b) { show(l, b); }
        public void clear() { list.clear(); selfList.clear(); }
        public boolean isLvBottom() { return bottom; }
        public void refreshSelfMsg(List<RtQaMsg> l, boolean b) { selfList = new ArrayList<RtQaMsg>(l); }
        public void onCancelSelfMsg(List<RtQaMsg> l, boolean b) { selfList = new ArrayList<RtQaMsg>(l); }
        public void onPullSelfMsg(List<RtQaMsg> l, boolean b) { selfList = new ArrayList<RtQaMsg>(l); }
        public void onLoadSelfMsg(List<RtQaMsg> l, boolean b) { selfList = new ArrayList<RtQaMsg>(l); }
        public long getSelfUserId() { return SELF; }
        public boolean isSelfLvBottom() { return true; }
    }

    /** questions from..to, every tenth asked by SELF; the timestamp is the number */
    private static List<RtQaMsg> msgs(int from, int to) {
        List<RtQaMsg> l = new ArrayList<RtQaMsg>();
        for (int i = from; i <= to; i++) {
            RtQaMsg m = new RtQaMsg();
            m.setQuestId("q" + i);
            m.setQuestion("Q" + i);
            m.setQuestOwnerId(i % 10 == 0 ? SELF : 100);
            m.setTimestamp(i);
            l.add(m);
        }
        return l;
    }

    /**
     * Gives "first..last/size", e.g. "q1..q200/200". Throws on an empty list.
     */
    private static String ids(List<RtQaMsg> l) {
        return l.get(0).getQuestId() + ".." + l.get(l.size() - 1).getQuestId() + "/" + l.size();
    }

    @Test
    public void windowPagingSelfListUnreadCountAndReadFlags() {
        QaMsgQueue q = QaMsgQueue.getIns();
        Listener l = new Listener();
        q.setOnQaHolderListener(l);
        PlayerQaDataBaseManager db = new PlayerQaDataBaseManager(RuntimeEnvironment.getApplication());
        q.initMsgDbHelper(db);
        // getIns returns a shared instance, so state left by another test in the same process is
        // cleared before use.
        q.release();
        q.resetSelfList();

        // at the bottom of the newest window: shown, nothing unread
        q.addQaMsgList(msgs(1, 150));
        assertEquals("q1..q150/150", ids(l.list));
        assertEquals(0, l.count);

        // scrolled up: the window fills to 200 and stops following; the rest waits in the database, unread
        l.bottom = false;
        q.addQaMsgList(msgs(151, 250));
        assertEquals("q1..q200/200", ids(l.list));
        assertFalse(l.latest);
        // All 100 rows that arrive while scrolled up count as unread, including the 50
        // (q151..q200) that still enter the window.
        assertEquals(100, l.count);

        // load newer: the oldest 50 leave the window, which now reaches the newest row
        q.onMessageLoadMore();
        assertEquals("q51..q250/200", ids(l.list));
        assertTrue(l.latest);
        // pull older: the newest 50 leave again
        q.onMessageFresh();
        assertEquals("q1..q200/200", ids(l.list));
        assertFalse(l.latest);

        // read up to 220: cancelling an unread row lowers the count, cancelling a read one does not
        q.updateRtQaMsgReadFlag(220);
        q.cancelQaMsg("q231", false);
        q.cancelQaMsg("q211", false);
        // 100 becomes 99: q231 is above the read mark 220 and was unread. q211 is at or below it
        // and was read.
        assertEquals(99, l.count);
        // 250 rows minus the two cancelled.
        assertEquals(248, db.getLatestQaMsgsList(1000).size());

        // the self window comes from the database, then follows new own questions
        q.getSelfQaLatestMsg(SELF);
        // Own questions are q10, q20 … q250: 25 rows.
        assertEquals("q10..q250/25", ids(l.selfList));
        q.addQaMsgList(msgs(260, 260));
        assertEquals("q10..q260/26", ids(l.selfList));
        // 99 plus the new own question q260, which arrives while scrolled up.
        assertEquals(100, l.count);

        // at the bottom of the newest window again the count clears; the cancelled rows are gone
        l.bottom = true;
        q.onMessageLoadMore();
        // 249 rows remain (q1..q250 without q211 and q231, plus q260). The newest 200 drop
        // q1..q49, so the window starts at q50.
        assertEquals("q50..q260/200", ids(l.list));
        assertTrue(l.latest);
        assertEquals(0, l.count);
        for (RtQaMsg m : l.list) {
            assertFalse(m.getQuestId().equals("q231") || m.getQuestId().equals("q211"));
        }
        // Leaves the shared queue without a self list for whatever runs next.
        q.resetSelfList();
    }
}
