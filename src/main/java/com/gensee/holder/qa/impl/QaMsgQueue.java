package com.gensee.holder.qa.impl;

import com.gensee.db.PlayerQaDataBaseManager;
import com.gensee.entity.qa.RtQaMsg;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 问答数据队列控制器
 */
public class QaMsgQueue {

    private static final int QUEUE_QA_MAX_LENGH = 200;      //问答队列上限长度(超过的话就删除)

    private static final int READ_PER_COUNT = QUEUE_QA_MAX_LENGH;

    private static QaMsgQueue msgManager = null;

    private PlayerQaDataBaseManager dataBaseManager;        //数据库

    private List<RtQaMsg> msgList = new ArrayList<RtQaMsg>();       //所有的问答数据

    private boolean bLatest = true;

    private boolean bSelfLatest = true;

    private List<RtQaMsg> selfMsgList = new ArrayList<RtQaMsg>();       //自己的问答数据

    private long selfUserId = -1;

    private OnQaHolderListener onQaHolderListener;

    private int nMsgCount = 0;      //新消息数量

    private Map<String, RtQaMsg> cancelList = new HashMap<String, RtQaMsg>();        //所有撤回的数据

    //新消息数量
    public void setMsgCount(int nMsgCount) {
        this.nMsgCount = nMsgCount;
    }

    public int getMsgCount() {
        return nMsgCount;
    }

    protected ReentrantReadWriteLock mLock = new ReentrantReadWriteLock();	//读写锁，保护队列数据


    /**
     * 获取实例
     *
     * @return
     */
    public static QaMsgQueue getIns() {
        synchronized (QaMsgQueue.class) {
            if (msgManager == null) {
                msgManager = new QaMsgQueue();
            }
        }
        return msgManager;
    }


    /****
     * 设置监听器
     *
     * @param onQaHolderListener
     */
    public void setOnQaHolderListener(OnQaHolderListener onQaHolderListener) {
        this.onQaHolderListener = onQaHolderListener;
    }


    public void initMsgDbHelper(PlayerQaDataBaseManager playerDataBaseManager) {
        dataBaseManager = playerDataBaseManager;
        nMsgCount = 0;
    }


    public void addCancelMsg(RtQaMsg rtQaMsg) {
        mLock.writeLock().lock();
        try {
            cancelList.put(rtQaMsg.getQuestId(), rtQaMsg);
        } finally {
            mLock.writeLock().unlock();
        }
    }

    //添加问答数据
    public void addQaMsgList(List<RtQaMsg> dataList) {

        mLock.writeLock().lock();
        try {

            List<RtQaMsg> cancelDeleteList = new ArrayList<RtQaMsg>();

            //靠着撤回的UUID先保证 直播端不显示撤回数据（防止先收到答案数据）
            for (RtQaMsg msg : dataList) {

                RtQaMsg cancelMsg = cancelList.get(msg.getQuestId());

                // A queued message is dropped only if it is not newer than the recorded cancel; a
                // message with a later timestamp belongs to a new post under the same id and is
                // kept.
                if (cancelMsg != null && msg.getTimestamp() <= cancelMsg.getTimestamp()) {

                    // This local value shadows the selfUserId field; it comes from the listener
                    // and stays 0 with no listener, so the owner test below then matches only
                    // owner id 0.
                    long selfUserId = 0;
                    if (onQaHolderListener != null) {
                        selfUserId = onQaHolderListener.getSelfUserId();
                    }

                    // When the cancelled question belongs to this user, entries with an empty
                    // answer are kept; only answered entries are filtered, matching the bSelf rule
                    // in cancelMsg.
                    if (selfUserId == cancelMsg.getQuestOwnerId() && "".equals(msg.getAnswer())) {
                        continue;
                    }

                    cancelDeleteList.add(msg);
                }
            }

            // Filtering happens before the batch is split into the self list and the window, so
            // cancelled messages reach neither list nor the database.
            dataList.removeAll(cancelDeleteList);

            // The self list is fed only after getSelfQaLatestMsg has set a positive id;
            // resetSelfList sets it back to -1 to stop this.
            if (this.selfUserId > 0) {

                List<RtQaMsg> selfUserList = new ArrayList<RtQaMsg>();

                for (RtQaMsg rtQaMsg : dataList) {

                    if (this.selfUserId > 0 && rtQaMsg.getQuestOwnerId() == this.selfUserId) {
                        //用户自己发送的消息load到自己的list中
                        selfUserList.add(rtQaMsg);
                    }
                }

                if (selfUserList.size() > 0) {
                    processSelfList(selfUserList);
                }
            }

            int nSize = dataList.size();

            boolean bBottom;
            if (onQaHolderListener != null && onQaHolderListener.isLvBottom()) {
                bBottom = true;
            } else {
                // bBottom is read once here, before any insertion, so trimming decisions below use
                // the scroll position the user had when this batch arrived.
                bBottom = false;
            }

            //当前显示最新数据时才往msgList中添加
            if (bLatest) {
                // 如果当前接收 >= 数量N 则删除原始  加最新200条（界面停留到底部显示）
                if (nSize >= QUEUE_QA_MAX_LENGH) {

                    if (bBottom) {
                        // Keeps the last 200 of the batch. Example: nSize 250 gives index 50, so
                        // items 50 to 249 replace the whole window.
                        int index = nSize - QUEUE_QA_MAX_LENGH;

                        msgList.clear();

                        for (int i = index; i < nSize; i++) {
                            msgList.add(dataList.get(i));
                        }
                    } else {
                        // Fills the window up to the cap from the front of the batch and stops
                        // following new data; items beyond this stay only in the database.
                        int otherSize = QUEUE_QA_MAX_LENGH - msgList.size();
                        for (int i = 0; i < otherSize; i++) {
                            msgList.add(dataList.get(i));
                        }

                        //添加过后要显示提示要读取更新消息
                        bLatest = false;
                    }

                } else {// 如果当前接收 < 数量N
                    //一共要读取到的msglist size
                    int nTotalSize = nSize + msgList.size();

                    if (nTotalSize > QUEUE_QA_MAX_LENGH) {

                        if (bBottom) {
                            // Drops the oldest entries to make room. Example: 180 shown plus 50
                            // new gives 230, so the first 30 are removed before all 50 are
                            // appended.
                            int nOtherSize = nTotalSize - QUEUE_QA_MAX_LENGH;

                            List<RtQaMsg> deleteList = new ArrayList<RtQaMsg>();
                            for (int i = 0; i < nOtherSize; i++) {
                                deleteList.add(msgList.get(i));
                            }

                            msgList.removeAll(deleteList);
                            msgList.addAll(dataList);
                        } else {
                            int otherSize = QUEUE_QA_MAX_LENGH - msgList.size();
                            for (int i = 0; i < otherSize; i++) {
                                msgList.add(dataList.get(i));
                            }

                            //添加过后要显示提示要读取更新消息
                            bLatest = false;
                        }
                    } else {
                        msgList.addAll(dataList);
                    }
                }

            }

            // Messages are marked unread unless the main list is both showing the newest window
            // and scrolled to the bottom; the flag is set before the database insert so it is
            // persisted with the row.
            if (!bLatest || onQaHolderListener == null || !onQaHolderListener.isLvBottom()) {
                for (RtQaMsg msg : dataList) {
                    //不在最底端时标记为未读
                    msg.setReadFlag(1);
                }
            }

            // The whole filtered batch goes to the database even when only part of it entered
            // msgList, so the rest can be paged in later by onMessageLoadMore.
            dataBaseManager.insertQaMsgList(dataList);

            // Counts the filtered batch size, not the number added to msgList, because
            // processNewMsg resets the counter to zero when the user is at the bottom of the
            // newest window.
            processNewMsg(dataList.size());

            refreshMsg();
        } finally {
            mLock.writeLock().unlock();
        }
    }


    /**
     * 读取最新的消息用于回到底部
     */
    public void getLatestQaMsgsList() {

        mLock.writeLock().lock();
        try {
            msgList.clear();
            msgList.addAll(_getQaLatestMsgs());
            bLatest = true;

            processNewMsg(0);

            refreshMsg();
        } finally {
            mLock.writeLock().unlock();
        }
    }


    /**
     * 处理新消息提醒
     *
     * @param nCount
     */
    private void processNewMsg(int nCount) {
        if (onQaHolderListener != null) {
            if (bLatest && onQaHolderListener.isLvBottom()) {
                nMsgCount = 0;
            } else {
                nMsgCount += nCount;
            }

            onQaHolderListener.onNewMsgCount(nMsgCount);
        }
    }


    /**
     * 刷新列表
     */
    private void refreshMsg() {
        if (onQaHolderListener != null) {
            onQaHolderListener.refreshMsg(new ArrayList<RtQaMsg>(msgList), bLatest);
        }
    }


    public void getMsgList() {
        mLock.writeLock().lock();
        try {
            refreshMsg();
        } finally {
            mLock.writeLock().unlock();
        }
    }


    /**
     * 更新是否为已读
     *
     * @param time
     */
    public void updateRtQaMsgReadFlag(long time) {
        mLock.writeLock().lock();
        try {
            if (dataBaseManager != null)
                dataBaseManager.updateRtQaMsgReadFlag(time);
        } finally {
            mLock.writeLock().unlock();
        }
    }

    ///////////////////////撤回问答///////////////////////


    /**
     * 撤回问答
     */
    public boolean cancelQaMsg(String id, boolean bSelf) {
        boolean bTrue = false;

        mLock.writeLock().lock();
        try {
            RtQaMsg cancelMsg = cancelList.get(id);

            // With no recorded cancel, the current time serves as the cutoff so every stored row
            // for this id counts as cancelled.
            int nNewReadCount = queryRtQaMsgById(id, bSelf, cancelMsg == null ? Calendar.getInstance().getTimeInMillis() : cancelMsg.getTimestamp());

            // Unread rows being cancelled are subtracted from the badge before it is reported, so
            // the count does not include vanished messages.
            nMsgCount -= nNewReadCount;

            processNewMsg(0);

            // Rows are removed from the database before cancelMsg reloads from it, otherwise the
            // reload could bring the cancelled rows back.
            removeRtQaMsgById(id, bSelf, cancelMsg == null ? Calendar.getInstance().getTimeInMillis() : cancelMsg.getTimestamp());

            cancelMsg(id, bSelf);

            //不能从selfMsgList中直接删除 要从数据库中重新加载
            cancelSelfMsg(id, bSelf);


        } finally {
            mLock.writeLock().unlock();
        }
        // bTrue is never changed, so this method always returns false.
        return bTrue;
    }


    /**
     * 根据撤回消息id删除数据并从数据库中加载数据
     *
     * @param id
     * @param bSelf
     */
    private void cancelMsg(String id, boolean bSelf) {
        int count = 0;

        List<RtQaMsg> deleteList = new ArrayList<RtQaMsg>();

        for (RtQaMsg tmsg : msgList) {
            if (tmsg != null && tmsg.getQuestId().equals(id)) {

                if (bSelf && "".equals(tmsg.getAnswer())) {//如果是自己撤回，则只删除有答案的消息
                    continue;
                }

                RtQaMsg cancelMsg = cancelList.get(id);

                //比撤回时间戳晚的数据不删除
                if (cancelMsg != null && tmsg.getTimestamp() > cancelMsg.getTimestamp()) {
                    continue;
                }

                count++;
                deleteList.add(tmsg);
            }
        }

        msgList.removeAll(deleteList);

        if (count > 0) {//只有删除了数据才去加载数据库

            int nSize = msgList.size();
            // nReadSize is how many slots are free after deletion; the query below asks for that
            // many rows, so the window stays within 200.
            int nReadSize = READ_PER_COUNT - nSize;

            // An emptied window is rebuilt from the newest rows, which puts the view back at the
            // latest position.
            if (nSize <= 0) {
                msgList = _getQaLatestMsgs();
                bLatest = true;
            } else {

                List<RtQaMsg> tmpList = dataBaseManager.queryQaMsgsLimitNext(nReadSize, msgList.get(nSize - 1).getTimestamp());

                msgList.addAll(tmpList);

                // A short page means the database ran out of newer rows, so the window now reaches
                // the newest message.
                if (tmpList.size() < nReadSize) {
                    bLatest = true;
                } else {

                    RtQaMsg newMsg = tmpList.get(tmpList.size() - 1);

                    RtQaMsg latestMsg = dataBaseManager.getLatestQaMsg();

                    if (latestMsg != null) {
                        // A full page is at the newest end only if its last timestamp equals the
                        // newest one stored.
                        bLatest = latestMsg.getTimestamp() == newMsg.getTimestamp();
                    } else {
                        bLatest = true;
                    }
                }
            }
        }

        if (onQaHolderListener != null) {
            onQaHolderListener.onCancelMsg(msgList, bLatest);
        }
    }


    /**
     * 根据撤回消息id删除数据并重新加载数据
     *
     * @param id
     * @param bSelf
     */
    private void cancelSelfMsg(String id, boolean bSelf) {

        if (selfUserId > 0) {

            int count = 0;

            List<RtQaMsg> deleteList = new ArrayList<RtQaMsg>();

            for (RtQaMsg tmsg : selfMsgList) {
                if (tmsg != null && tmsg.getQuestId().equals(id)) {

                    if (bSelf && "".equals(tmsg.getAnswer())) {//如果是自己撤回，则只删除有答案的消息
                        continue;
                    }

                    RtQaMsg cancelMsg = cancelList.get(id);

                    //比撤回时间戳晚的数据不删除
                    if (cancelMsg != null && tmsg.getTimestamp() > cancelMsg.getTimestamp()) {
                        continue;
                    }

                    count++;
                    deleteList.add(tmsg);
                }
            }

            selfMsgList.removeAll(deleteList);


            if (count > 0) {//只有删除了数据才去加载数据库

                int nSize = selfMsgList.size();
                int nReadSize = READ_PER_COUNT - nSize;

                if (nSize <= 0) {
                    selfMsgList = dataBaseManager.getLatestQaMsgsByOwnerId(QUEUE_QA_MAX_LENGH, selfUserId);
                    bSelfLatest = true;
                } else {

                    List<RtQaMsg> tmpList = dataBaseManager.queryQaMsgsByOwnerIdLimitNext(selfUserId, nReadSize, selfMsgList.get(nSize - 1).getTimestamp());

                    selfMsgList.addAll(tmpList);

                    if (tmpList.size() < nReadSize) {
                        bSelfLatest = true;
                    } else {

                        RtQaMsg newMsg = tmpList.get(tmpList.size() - 1);

                        //数据库中最新一条与读到的最后一条相同则是最底端数据
                        List<RtQaMsg> latestList = dataBaseManager.getLatestQaMsgsByOwnerId(1, selfUserId);

                        if (latestList.size() > 0) {
                            RtQaMsg latestMsg = latestList.get(0);
                            bSelfLatest = latestMsg.getTimestamp() == newMsg.getTimestamp();
                        } else {
                            bSelfLatest = true;
                        }
                    }
                }
            }

            if (onQaHolderListener != null && selfUserId > 0) {
                onQaHolderListener.onCancelSelfMsg(selfMsgList, bSelfLatest);
            }
        }
    }
    ///////////////////////撤回问答///////////////////////

    ///////////////////////从数据库中读取问答///////////////////////

    /**
     * 读取最新的消息
     *
     * @return
     */
    private List<RtQaMsg> _getQaLatestMsgs() {
        List<RtQaMsg> msgs = new ArrayList<RtQaMsg>();
        if (dataBaseManager != null)
            msgs.addAll(dataBaseManager.getLatestQaMsgsList(READ_PER_COUNT));

        return msgs;
    }

    /**
     * 读取比该时间戳早的问答
     *
     * @param timeMillis
     * @return
     */
    private List<RtQaMsg> queryQaMsgsLimitPre(long timeMillis) {
        List<RtQaMsg> msgs = new ArrayList<RtQaMsg>();
        if (dataBaseManager != null) {
            msgs.addAll(dataBaseManager.queryQaMsgsLimitPre(READ_PER_COUNT, timeMillis));
        }
        return msgs;
    }

    /**
     * 读取比该时间戳晚的消息
     *
     * @param timeMillis
     * @return
     */
    private List<RtQaMsg> queryQaMsgsListNext(long timeMillis) {
        List<RtQaMsg> returnList = new ArrayList<RtQaMsg>();
        if (dataBaseManager != null)
            returnList.addAll(dataBaseManager.queryQaMsgsLimitNext(READ_PER_COUNT, timeMillis));

        return returnList;
    }

    ////////////////////////从数据库中读取问答///////////////////////


    ///////////////////////加载更多///////////////////////


    /**
     * 列表下拉刷新
     */
    public void onMessageFresh() {
        //                               // |a1.....an|
        //  b1.....bm||x.........|bm+1.....bn|
        mLock.writeLock().lock();
        try {
            int nMsgSize = msgList.size();
            if (nMsgSize > 0) {

                RtQaMsg firstMsg = msgList.get(0);

                List<RtQaMsg> tmpList = queryQaMsgsLimitPre(firstMsg.getTimestamp());

                int tempSize = tmpList.size();

                // Pulling older history pushes out the newest entries. Example: 200 shown plus 200
                // older gives 200 to delete from the end, and the window stops being the latest.
                if (nMsgSize + tempSize > QUEUE_QA_MAX_LENGH) {
                    //要删除数据
                    int nDeleteCount = nMsgSize + tempSize - QUEUE_QA_MAX_LENGH;

                    List<RtQaMsg> deleteList = new ArrayList<RtQaMsg>();

                    // Walks from the last index down, collecting exactly nDeleteCount items from
                    // the tail.
                    for (int i = nMsgSize - 1; i >= nMsgSize - nDeleteCount; i--) {
                        deleteList.add(msgList.get(i));
                    }

                    msgList.removeAll(deleteList);

                    deleteList.clear();

                    bLatest = false;
                }

                // Older rows are inserted at the front so the list stays in ascending time order.
                msgList.addAll(0, tmpList);
            }

            if (onQaHolderListener != null) {
                onQaHolderListener.onPullMsg(msgList, bLatest);
            }
        } finally {
            mLock.writeLock().unlock();
        }
    }


    ////////////////////////////////////////////////////////////
    //            空白   |a1.....an||bn+1.....bn+x|
    // |b1.....bm||x.........|bm+1.....bn|
    ////////////////////////////////////////////////////////////
    public void onMessageLoadMore() {
        mLock.writeLock().lock();
        try {
            int nMsgSize = msgList.size();
            if (nMsgSize > 0) {

                RtQaMsg lastMsg = msgList.get(nMsgSize - 1);

                //往下来查询一次 看有没有更多数据
                List<RtQaMsg> tmpList = queryQaMsgsListNext(lastMsg.getTimestamp());

                int tempSize = tmpList.size();

                // Fewer than 200 newer rows means the end of stored data has been reached.
                if (tempSize < QUEUE_QA_MAX_LENGH) {
                    bLatest = true;
                } else {
                    if (tempSize == QUEUE_QA_MAX_LENGH) {

                        RtQaMsg curLatestMsg = tmpList.get(tempSize - 1);

                        RtQaMsg dbLatestMsg = dataBaseManager.getLatestQaMsg();

                        // A full page of exactly 200 may still be the end; comparing with the
                        // newest stored row settles it, and a missing row counts as latest.
                        bLatest = dbLatestMsg == null || curLatestMsg.getTimestamp() == dbLatestMsg.getTimestamp();
                    }
                }

                //要删除数据
                if (nMsgSize + tempSize > QUEUE_QA_MAX_LENGH) {

                    int nDeleteCount = nMsgSize + tempSize - QUEUE_QA_MAX_LENGH;

                    List<RtQaMsg> deleteList = new ArrayList<RtQaMsg>();

                    for (int i = 0; i < nDeleteCount; i++) {
                        deleteList.add(msgList.get(i));
                    }

                    msgList.removeAll(deleteList);

                    deleteList.clear();
                }

                msgList.addAll(tmpList);
            }

            if (onQaHolderListener != null) {
                onQaHolderListener.onLoadMsg(msgList, bLatest);

                // Called after onLoadMsg so the badge resets once the loaded window reaches the
                // latest data at the bottom.
                processNewMsg(0);
            }

        } finally {
            mLock.writeLock().unlock();
        }
    }
    ////////////////////////////////////////////////////////////////////////

    /****
     * 关闭数据库 释放资源
     */
    public void closedb() {

        mLock.writeLock().lock();
        try {
            if (dataBaseManager != null) {
                dataBaseManager.closeDb();
            }
        } finally {
            mLock.writeLock().unlock();
        }
    }


    /****
     * 请仅在销毁时调用此方法
     */
    public void clear() {
        // The listener is cleared before taking the lock, so its clear callback must not call back
        // into this queue expecting the data to be gone.
        if (onQaHolderListener != null)
            onQaHolderListener.clear();
        mLock.writeLock().lock();
        try {
            cancelList.clear();
            msgList.clear();
            selfMsgList.clear();

            bLatest = true;

            bSelfLatest = true;
        } finally {
            mLock.writeLock().unlock();
        }
    }


    /**
     * 根据uuid查询被撤回问答中的新消息数量
     *
     * @param uuid
     * @return
     */
    private int queryRtQaMsgById(String uuid, boolean bSelf, long cancelTime) {
        int nReturn = 0;

        if (dataBaseManager != null)
            nReturn = dataBaseManager.queryRtQaMsgNewsByUUId(uuid, bSelf, cancelTime);

        return nReturn;
    }


    private int removeRtQaMsgById(String uuid, boolean bSelf, long cancelTime) {

        int nReturn = -1;

        if (dataBaseManager != null)
            nReturn = dataBaseManager.removeRtQaMsgByUUID(uuid, bSelf, cancelTime);

        return nReturn;
    }

    /**
     * 释放资源
     */
    public void release() {
        if (onQaHolderListener != null)
            onQaHolderListener.clear();

        mLock.writeLock().lock();
        try {
            cancelList.clear();

            if (dataBaseManager != null) {
                // Unlike clear(), this drops the stored table and resets the unread count as well.
                dataBaseManager.dropQaTable();
            }

            msgList.clear();

            selfMsgList.clear();

            bLatest = true;

            bSelfLatest = true;

            nMsgCount = 0;

        } finally {
            mLock.writeLock().unlock();
        }
    }


    /**
     * 加载用户自己的数据
     */
    private void processSelfList(List<RtQaMsg> selfUserList) {


        int nSize = selfUserList.size();

        boolean bBottom;
        if (onQaHolderListener != null && onQaHolderListener.isSelfLvBottom()) {
            bBottom = true;
        } else {
            bBottom = false;
        }

        //当前显示最新数据时才往selfMsgList中添加
        if (bSelfLatest) {
            // 如果当前接收 >= 数量N 则删除原始  加最新200条（界面停留到底部显示）
            if (nSize >= QUEUE_QA_MAX_LENGH) {

                if (bBottom) {
                    int index = nSize - QUEUE_QA_MAX_LENGH;

                    selfMsgList.clear();

                    for (int i = index; i < nSize; i++) {
                        selfMsgList.add(selfUserList.get(i));
                    }
                } else {
                    int otherSize = QUEUE_QA_MAX_LENGH - selfMsgList.size();
                    for (int i = 0; i < otherSize; i++) {
                        selfMsgList.add(selfUserList.get(i));
                    }

                    //添加过后要显示提示要读取更新消息
                    bSelfLatest = false;
                }

            } else {// 如果当前接收 < 数量N
                //一共要读取到的msglist size
                int nTotalSize = nSize + selfMsgList.size();

                if (nTotalSize > QUEUE_QA_MAX_LENGH) {

                    if (bBottom) {
                        int nOtherSize = nTotalSize - QUEUE_QA_MAX_LENGH;

                        List<RtQaMsg> deleteList = new ArrayList<RtQaMsg>();
                        for (int i = 0; i < nOtherSize; i++) {
                            deleteList.add(selfMsgList.get(i));
                        }

                        selfMsgList.removeAll(deleteList);
                        selfMsgList.addAll(selfUserList);
                    } else {
                        int otherSize = QUEUE_QA_MAX_LENGH - selfMsgList.size();
                        for (int i = 0; i < otherSize; i++) {
                            selfMsgList.add(selfUserList.get(i));
                        }

                        //添加过后要显示提示要读取更新消息
                        bSelfLatest = false;
                    }
                } else {
                    selfMsgList.addAll(selfUserList);
                }
            }


        }

        if (onQaHolderListener != null && selfUserId > 0) {
            onQaHolderListener.refreshSelfMsg(selfMsgList, bSelfLatest);
        }
    }


    /**
     * 读取自己最新的问答用于回到底部
     */
    public void getSelfQaLatestMsg(long selfUserId) {

        mLock.writeLock().lock();
        try {
            this.selfUserId = selfUserId;

            selfMsgList.clear();

            // Reads the newest rows of this owner; dataBaseManager must have been set through
            // initMsgDbHelper, as it is used here without a null check.
            selfMsgList.addAll(dataBaseManager.getLatestQaMsgsByOwnerId(READ_PER_COUNT, selfUserId));

            bSelfLatest = true;

            refreshSelfMsg();

        } finally {
            mLock.writeLock().unlock();
        }
    }


    /**
     * 刷新自己的问答
     */
    private void refreshSelfMsg() {
        if (onQaHolderListener != null && selfUserId > 0) {
            onQaHolderListener.refreshSelfMsg(selfMsgList, bSelfLatest);
        }
    }


    /**
     * 列表下拉刷新
     */
    public void onSelfMessageFresh(long selfId) {
        //                               // |a1.....an|
        //  b1.....bm||x.........|bm+1.....bn|
        mLock.writeLock().lock();
        try {
            int nMsgSize = selfMsgList.size();
            if (nMsgSize > 0) {

                RtQaMsg firstMsg = selfMsgList.get(0);

                List<RtQaMsg> tmpList = null;

                if (dataBaseManager != null)
                    tmpList = dataBaseManager.queryQaMsgsByOwnerIdLimitPre(selfId, READ_PER_COUNT, firstMsg.getTimestamp());

                int tempSize = tmpList == null ? 0 : tmpList.size();

                // Same trimming as onMessageFresh: older rows are added at the front and the
                // newest are cut from the tail.
                if (nMsgSize + tempSize > QUEUE_QA_MAX_LENGH) {
                    //要删除数据
                    int nDeleteCount = nMsgSize + tempSize - QUEUE_QA_MAX_LENGH;

                    List<RtQaMsg> deleteList = new ArrayList<RtQaMsg>();

                    for (int i = nMsgSize - 1; i >= nMsgSize - nDeleteCount; i--) {
                        deleteList.add(selfMsgList.get(i));
                    }

                    selfMsgList.removeAll(deleteList);

                    deleteList.clear();

                    bSelfLatest = false;
                }

                if (tmpList != null)
                    selfMsgList.addAll(0, tmpList);
            }

            if (onQaHolderListener != null && selfUserId > 0) {
                onQaHolderListener.onPullSelfMsg(selfMsgList, bSelfLatest);
            }
        } finally {
            mLock.writeLock().unlock();
        }
    }


    ////////////////////////////////////////////////////////////
    //            空白   |a1.....an||bn+1.....bn+x|
    //            b1.....bm|
    // |x.........|bm+1.....bn|
    ////////////////////////////////////////////////////////////
    public void onSelfMessageLoadMore(long selfId) {
        mLock.writeLock().lock();
        try {
            int nMsgSize = selfMsgList.size();
            if (nMsgSize > 0) {

                RtQaMsg lastMsg = selfMsgList.get(nMsgSize - 1);

                List<RtQaMsg> tmpList = null;
                //往下来查询一次 看有没有更多数据
                if (dataBaseManager != null)
                    tmpList = dataBaseManager.queryQaMsgsByOwnerIdLimitNext(selfId, READ_PER_COUNT, lastMsg.getTimestamp());

                int tempSize = tmpList == null ? 0 : tmpList.size();

                if (tempSize < QUEUE_QA_MAX_LENGH) {
                    bSelfLatest = true;
                } else {
                    if (tempSize == QUEUE_QA_MAX_LENGH) {

                        RtQaMsg curLatestMsg = tmpList.get(tempSize - 1);

                        // This compares against this owner's newest row, so rows other users
                        // posted later do not count.
                        List<RtQaMsg> latestList = dataBaseManager.getLatestQaMsgsByOwnerId(1, selfId);
                        RtQaMsg dbLatestMsg = latestList.isEmpty() ? null : latestList.get(0);

                        bSelfLatest = dbLatestMsg == null || curLatestMsg.getTimestamp() == dbLatestMsg.getTimestamp();
                    }
                }

                //要删除数据
                if (nMsgSize + tempSize > QUEUE_QA_MAX_LENGH) {

                    int nDeleteCount = nMsgSize + tempSize - QUEUE_QA_MAX_LENGH;

                    List<RtQaMsg> deleteList = new ArrayList<RtQaMsg>();

                    for (int i = 0; i < nDeleteCount; i++) {
                        deleteList.add(selfMsgList.get(i));
                    }

                    selfMsgList.removeAll(deleteList);

                    deleteList.clear();
                }

                if (tmpList != null)
                    selfMsgList.addAll(tmpList);
            }

            if (onQaHolderListener != null && selfUserId > 0)
                onQaHolderListener.onLoadSelfMsg(selfMsgList, bSelfLatest);

        } finally {
            mLock.writeLock().unlock();
        }
    }


    /**
     * 重置self list
     */
    public void resetSelfList() {
        // Only the id is reset; selfMsgList keeps its contents, but self callbacks stop because
        // they check for a positive id.
        selfUserId = -1;
    }


    public boolean isQaLatest() {
        mLock.readLock().lock();
        try {
            return bLatest;
        } finally {
            mLock.readLock().unlock();
        }
    }


    public boolean isSelfQaLatest() {
        mLock.readLock().lock();
        try {
            return bSelfLatest;
        } finally {
            mLock.readLock().unlock();
        }
    }


    public long getSelfUserId() {
        mLock.readLock().lock();
        try {
            return selfUserId;
        } finally {
            mLock.readLock().unlock();
        }
    }

    /****
     * 问答监听接口
     */
    public interface OnQaHolderListener {
        /**
         * 刷新所有问答
         *
         * @param queAndAnswerList
         * @param bLatest
         */
        public void refreshMsg(List<RtQaMsg> queAndAnswerList, boolean bLatest);

        /**
         * 新消息数量
         *
         * @param size
         */
        public void onNewMsgCount(int size);

        /**
         * 撤回
         *
         * @param msgs
         * @param bLatest
         */
        public void onCancelMsg(List<RtQaMsg> msgs, boolean bLatest);

        /**
         * 下拉刷新
         *
         * @param list
         * @param bLatest
         */
        public void onPullMsg(List<RtQaMsg> list, boolean bLatest);

        /**
         * 上拉加载
         *
         * @param msgList
         * @param bLatest
         */
        public void onLoadMsg(List<RtQaMsg> msgList, boolean bLatest);

        /**
         * 清空问答
         */
        public void clear();

        /**
         * 是否当前显示最新数据
         *
         * @return
         */
        public boolean isLvBottom();


        /**
         * 刷新自己的问答
         */
        public void refreshSelfMsg(List<RtQaMsg> msgs, boolean bLatest);

        /**
         * 撤回自己的
         *
         * @param msgs
         * @param bLatest
         */
        public void onCancelSelfMsg(List<RtQaMsg> msgs, boolean bLatest);

        /**
         * 下拉刷新
         *
         * @param msgs
         * @param bLatest
         */
        public void onPullSelfMsg(List<RtQaMsg> msgs, boolean bLatest);

        /**
         * 上拉加载
         *
         * @param msgs
         * @param bLatest
         */
        public void onLoadSelfMsg(List<RtQaMsg> msgs, boolean bLatest);

        /**
         * 获取自己的用户id
         *
         * @return
         */
        public long getSelfUserId();

        /**
         * 自己的问答列表是否显示最新数据
         *
         * @return
         */
        boolean isSelfLvBottom();
    }

}
