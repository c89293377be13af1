package com.gensee.holder.chat.impl;

import com.gensee.entity.chat.AbsChatMessage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 聊天消息先进入这里，由自己的线程最多每秒一次成批交给 MsgQueue（同 AbstractQaImpl）
 */
public class AbstractChatImpl
{
	private static final int NEW_MSG_DELAY_TIME = 1000; // 1秒
	private Thread chatMsgThread = null;
	private AtomicBoolean bRunning = new AtomicBoolean(false);
	private final Object object = new Object();
	private long nStartTime = 0;

	private List<AbsChatMessage> chatMsgList = new ArrayList<AbsChatMessage>();

	public void updateMessage(AbsChatMessage msg)
	{
		synchronized (object)
		{
			chatMsgList.add(msg);
			if (null == chatMsgThread || !bRunning.get())
			{
				bRunning.set(true);
				chatMsgThread = new ChatMsgThread();
				chatMsgThread.start();
			}
			object.notifyAll();
		}
	}

	private void handleMsg()
	{
		long nEndTime = Calendar.getInstance().getTimeInMillis();
		if ((nEndTime - nStartTime) >= NEW_MSG_DELAY_TIME)
		{
			nStartTime = nEndTime;
			List<AbsChatMessage> lItemList = null;
			synchronized (object)
			{
				if (chatMsgList.size() > 0)
				{
					lItemList = chatMsgList;
					chatMsgList = new ArrayList<AbsChatMessage>();
				}
				else
				{
					try {
						object.wait();
					} catch (InterruptedException e) {
					}
				}
			}
			if (null != lItemList)
			{
				MsgQueue.getIns().addMsgList(lItemList);
			}
		}
		else
		{
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
		}
	}

	private class ChatMsgThread extends Thread
	{
		@Override
		public void run() {
			while (bRunning.get()) {
				handleMsg();
			}
		}
	}

	public void release()
	{
		synchronized (object)
		{
			chatMsgList.clear();
			bRunning.set(false);
			if (null != chatMsgThread)
			{
				chatMsgThread.interrupt();
			}
		}
	}
}
