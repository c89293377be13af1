package com.gensee.holder.chat.impl;

import com.gensee.db.PlayerChatDataBaseManager;
import com.gensee.entity.chat.AbsChatMessage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 聊天数据队列控制器（同 QaMsgQueue）：全部消息和"只看我的"两个窗口，各最多200条，
 * 其余在数据库中，按时间戳向前（下拉）或向后（上拉）分页读取
 */
public class MsgQueue {

    private static final int QUEUE_MAX_LENGH = 200;      //队列上限长度(超过的话就删除)

    private static MsgQueue msgManager = null;

    private PlayerChatDataBaseManager dataBaseManager;        //数据库

    private final Window msgWindow = new Window();       //所有的聊天数据

    private final Window selfWindow = new Window();       //自己的聊天数据

    private long selfUserId = -1;

    private long lastTime = 0;      //最后一条的时间戳，保持递增以便按时间戳分页

    private int nMsgCount = 0;      //新消息数量

    private final Set<String> censoredMsgIds = new HashSet<String>();      //违禁删除的消息id，消息可能晚于删除到达

    private final Set<Long> censoredUserIds = new HashSet<Long>();      //违禁删除的用户id

    private OnPublicChatHolderListener onPublicChatHolderListener;

    protected ReentrantReadWriteLock mLock = new ReentrantReadWriteLock();	//读写锁，保护队列数据

    public static MsgQueue getIns() {
        synchronized (MsgQueue.class) {
            if (msgManager == null) {
                msgManager = new MsgQueue();
            }
        }
        return msgManager;
    }

    public void setOnPublicChatHolderListener(OnPublicChatHolderListener l) {
        this.onPublicChatHolderListener = l;
    }

    public void initMsgDbHelper(PlayerChatDataBaseManager playerDataBaseManager) {
        mLock.writeLock().lock();
        try {
            dataBaseManager = playerDataBaseManager;
            nMsgCount = 0;
        } finally {
            mLock.writeLock().unlock();
        }
    }

    /**
     * 添加一批新消息：存入数据库，显示最新数据时加入窗口
     */
    public void addMsgList(List<AbsChatMessage> newList) {
        mLock.writeLock().lock();
        try {
            List<AbsChatMessage> dataList = new ArrayList<AbsChatMessage>();
            for (AbsChatMessage msg : newList) {
                if (!censoredMsgIds.contains(msg.getId()) && !censoredUserIds.contains(msg.getSendUserId())) {
                    dataList.add(msg);
                }
            }
            if (dataList.isEmpty()) {
                return;
            }
            for (AbsChatMessage msg : dataList) {
                if (msg.getTime() <= lastTime) {
                    msg.setTime(lastTime + 1);
                }
                lastTime = msg.getTime();
            }
            if (dataBaseManager != null) {
                dataBaseManager.insertMsgList(dataList);
            }
            OnPublicChatHolderListener l = onPublicChatHolderListener;
            if (selfUserId > 0) {
                List<AbsChatMessage> selfList = new ArrayList<AbsChatMessage>();
                for (AbsChatMessage msg : dataList) {
                    if (msg.getSendUserId() == selfUserId) {
                        selfList.add(msg);
                    }
                }
                if (selfList.size() > 0) {
                    selfWindow.append(selfList, l != null && l.isSelfLvBottom());
                    if (l != null) {
                        l.refreshSelfMsg(selfWindow.copy(), selfWindow.bLatest);
                    }
                }
            }
            msgWindow.append(dataList, l != null && l.isLvBottom());
            processNewMsg(dataList.size());
            refreshMsg();
        } finally {
            mLock.writeLock().unlock();
        }
    }

    private void processNewMsg(int nCount) {
        OnPublicChatHolderListener l = onPublicChatHolderListener;
        if (l != null) {
            nMsgCount = msgWindow.bLatest && l.isLvBottom() ? 0 : nMsgCount + nCount;
            l.onNewMsgCount(nMsgCount);
        }
    }

    private void refreshMsg() {
        if (onPublicChatHolderListener != null) {
            onPublicChatHolderListener.refreshMsg(msgWindow.copy(), msgWindow.bLatest);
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
     * 列表下拉：读取更早的消息
     */
    public void onMessageFresh() {
        mLock.writeLock().lock();
        try {
            msgWindow.pullOlder(-1);
            if (onPublicChatHolderListener != null) {
                onPublicChatHolderListener.onPullMsg(msgWindow.copy(), msgWindow.bLatest);
            }
        } finally {
            mLock.writeLock().unlock();
        }
    }

    /**
     * 列表上拉：读取更新的消息
     */
    public void onMessageLoadMore() {
        mLock.writeLock().lock();
        try {
            msgWindow.loadNewer(-1);
            if (onPublicChatHolderListener != null) {
                onPublicChatHolderListener.onLoadMsg(msgWindow.copy(), msgWindow.bLatest);
                processNewMsg(0);
            }
        } finally {
            mLock.writeLock().unlock();
        }
    }

    /**
     * 读取自己最新的消息，此后新到的自己的消息也进入自己的列表
     */
    public void getSelfLatestMsg(long selfUserId) {
        mLock.writeLock().lock();
        try {
            this.selfUserId = selfUserId;
            selfWindow.reloadLatest(selfUserId);
            if (onPublicChatHolderListener != null && selfUserId > 0) {
                onPublicChatHolderListener.refreshSelfMsg(selfWindow.copy(), selfWindow.bLatest);
            }
        } finally {
            mLock.writeLock().unlock();
        }
    }

    public void onSelfMessageFresh(long selfId) {
        mLock.writeLock().lock();
        try {
            selfWindow.pullOlder(selfId);
            if (onPublicChatHolderListener != null && selfUserId > 0) {
                onPublicChatHolderListener.onPullSelfMsg(selfWindow.copy(), selfWindow.bLatest);
            }
        } finally {
            mLock.writeLock().unlock();
        }
    }

    public void onSelfMessageLoadMore(long selfId) {
        mLock.writeLock().lock();
        try {
            selfWindow.loadNewer(selfId);
            if (onPublicChatHolderListener != null && selfUserId > 0) {
                onPublicChatHolderListener.onLoadSelfMsg(selfWindow.copy(), selfWindow.bLatest);
            }
        } finally {
            mLock.writeLock().unlock();
        }
    }

    /**
     * 重置self list：新消息不再进入自己的列表
     */
    public void resetSelfList() {
        mLock.writeLock().lock();
        try {
            selfUserId = -1;
        } finally {
            mLock.writeLock().unlock();
        }
    }

    /**
     * 违禁删除：userId 不为 0 时删除该用户的全部消息，否则删除 id 为 msgId 的消息
     */
    public void removeMsg(long userId, String msgId) {
        mLock.writeLock().lock();
        try {
            if (userId != 0) {
                censoredUserIds.add(userId);
            } else {
                censoredMsgIds.add(msgId);
            }
            if (dataBaseManager != null) {
                if (userId != 0) {
                    dataBaseManager.removeMsgsBySenderId(userId);
                } else {
                    dataBaseManager.removeMsgById(msgId);
                }
            }
            OnPublicChatHolderListener l = onPublicChatHolderListener;
            msgWindow.remove(userId, msgId, -1);
            if (l != null) {
                l.onCancelMsg(msgWindow.copy(), msgWindow.bLatest);
            }
            if (selfUserId > 0) {
                selfWindow.remove(userId, msgId, selfUserId);
                if (l != null) {
                    l.onSelfCancelMsg(selfWindow.copy(), selfWindow.bLatest);
                }
            }
        } finally {
            mLock.writeLock().unlock();
        }
    }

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
        mLock.writeLock().lock();
        try {
            msgWindow.list.clear();
            msgWindow.bLatest = true;
            selfWindow.list.clear();
            selfWindow.bLatest = true;
            selfUserId = -1;
            nMsgCount = 0;
            censoredMsgIds.clear();
            censoredUserIds.clear();
        } finally {
            mLock.writeLock().unlock();
        }
    }

    /**
     * 一个显示窗口：按时间从旧到新的最多 QUEUE_MAX_LENGH 条消息；bLatest 为 true 时窗口到达最新一条。
     * 数据库读取时 senderId 小于 0 表示全部发送人
     */
    private class Window {
        List<AbsChatMessage> list = new ArrayList<AbsChatMessage>();
        boolean bLatest = true;

        List<AbsChatMessage> copy() {
            return new ArrayList<AbsChatMessage>(list);
        }

        /**
         * 新消息只在显示最新数据时加入；超出上限时在底部则丢掉最旧的，否则填满后不再跟随新数据
         */
        void append(List<AbsChatMessage> dataList, boolean bBottom) {
            if (!bLatest) {
                return;
            }
            int nTotalSize = dataList.size() + list.size();
            if (nTotalSize <= QUEUE_MAX_LENGH) {
                list.addAll(dataList);
            } else if (bBottom) {
                list.addAll(dataList);
                list.subList(0, nTotalSize - QUEUE_MAX_LENGH).clear();
            } else {
                list.addAll(dataList.subList(0, QUEUE_MAX_LENGH - list.size()));
                bLatest = false;
            }
        }

        void reloadLatest(long senderId) {
            list.clear();
            if (dataBaseManager != null) {
                list.addAll(dataBaseManager.getLatestMsgsList(QUEUE_MAX_LENGH, senderId));
            }
            bLatest = true;
        }

        /**
         * 更早的消息加在前面，超出上限时从末尾删除，窗口不再是最新
         */
        void pullOlder(long senderId) {
            if (list.isEmpty() || dataBaseManager == null) {
                return;
            }
            List<AbsChatMessage> tmpList = dataBaseManager.queryMsgsLimitPre(QUEUE_MAX_LENGH, list.get(0).getTime(), senderId);
            int nDeleteCount = list.size() + tmpList.size() - QUEUE_MAX_LENGH;
            if (nDeleteCount > 0) {
                list.subList(list.size() - nDeleteCount, list.size()).clear();
                bLatest = false;
            }
            list.addAll(0, tmpList);
        }

        /**
         * 更新的消息加在后面，超出上限时从前面删除
         */
        void loadNewer(long senderId) {
            if (list.isEmpty() || dataBaseManager == null) {
                return;
            }
            List<AbsChatMessage> tmpList = dataBaseManager.queryMsgsLimitNext(QUEUE_MAX_LENGH, list.get(list.size() - 1).getTime(), senderId);
            bLatest = isLatest(tmpList, QUEUE_MAX_LENGH, senderId);
            int nDeleteCount = list.size() + tmpList.size() - QUEUE_MAX_LENGH;
            if (nDeleteCount > 0) {
                list.subList(0, nDeleteCount).clear();
            }
            list.addAll(tmpList);
        }

        /**
         * 读不满一页，或读到的最后一条就是数据库中最新的一条，即到达最新
         */
        private boolean isLatest(List<AbsChatMessage> tmpList, int nReadSize, long senderId) {
            if (tmpList.size() < nReadSize) {
                return true;
            }
            List<AbsChatMessage> latest = dataBaseManager.getLatestMsgsList(1, senderId);
            return latest.isEmpty() || latest.get(0).getTime() == tmpList.get(tmpList.size() - 1).getTime();
        }

        /**
         * 删除违禁消息，删除后从数据库补上窗口之后的消息
         */
        void remove(long userId, String msgId, long senderId) {
            List<AbsChatMessage> deleteList = new ArrayList<AbsChatMessage>();
            for (AbsChatMessage m : list) {
                if (userId != 0 ? m.getSendUserId() == userId : msgId != null && msgId.equals(m.getId())) {
                    deleteList.add(m);
                }
            }
            if (deleteList.isEmpty()) {
                return;
            }
            list.removeAll(deleteList);
            if (list.isEmpty()) {
                reloadLatest(senderId);
            } else if (dataBaseManager != null) {
                int nReadSize = QUEUE_MAX_LENGH - list.size();
                List<AbsChatMessage> tmpList = dataBaseManager.queryMsgsLimitNext(nReadSize, list.get(list.size() - 1).getTime(), senderId);
                list.addAll(tmpList);
                bLatest = isLatest(tmpList, nReadSize, senderId);
            }
        }
    }

    /****
     * 聊天监听接口
     */
    public interface OnPublicChatHolderListener {
        /**
         * 刷新所有消息
         */
        void refreshMsg(List<AbsChatMessage> msgList, boolean bLatest);

        /**
         * 新消息数量
         */
        void onNewMsgCount(int nMsgCount);

        /**
         * 违禁删除后的消息
         */
        void onCancelMsg(List<AbsChatMessage> msgList, boolean bLatest);

        /**
         * 下拉刷新
         */
        void onPullMsg(List<AbsChatMessage> msgList, boolean bLatest);

        /**
         * 上拉加载
         */
        void onLoadMsg(List<AbsChatMessage> msgList, boolean bLatest);

        /**
         * 是否当前显示最新数据
         */
        boolean isLvBottom();

        /**
         * 刷新自己的消息
         */
        void refreshSelfMsg(List<AbsChatMessage> msgList, boolean bLatest);

        /**
         * 违禁删除后自己的消息
         */
        void onSelfCancelMsg(List<AbsChatMessage> msgList, boolean bLatest);

        /**
         * 自己的列表下拉刷新
         */
        void onPullSelfMsg(List<AbsChatMessage> msgList, boolean bLatest);

        /**
         * 自己的列表上拉加载
         */
        void onLoadSelfMsg(List<AbsChatMessage> msgList, boolean bLatest);

        /**
         * 自己的列表是否显示最新数据
         */
        boolean isSelfLvBottom();
    }
}
