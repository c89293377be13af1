/*
 * Batches incoming Q&A messages and hands them on to QaMsgQueue at most about once per second.
 * addMsg appends to a shared list under objQaList, starts a worker thread if none is running, and
 * wakes it through object. The worker loops on handleMsg. Once a second has passed since the last
 * check, it either moves the whole list into QaMsgQueue or waits on object for new messages;
 * otherwise it sleeps 10 ms. release drops pending messages and stops the loop.
 */
package com.gensee.holder.qa.impl;

import com.gensee.entity.qa.RtQaMsg;
import com.gensee.utils.GenseeLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class AbstractQaImpl 
{
	private static final int NEW_QA_DELAY_TIME = 1000; // 1秒
	private Thread qaMsgThread = null;
	private AtomicBoolean bRunning = new AtomicBoolean(false);
	private Object object = new Object();
	private Object objQaList = new Object();
	private long nStartTime = 0;
	
	private List<RtQaMsg> qaMsgList = new ArrayList<RtQaMsg>();
	
	
	public void addMsg(RtQaMsg item)
	{
		addQaMsg(item);
		// After release clears bRunning, the next message creates and starts a fresh worker
		// thread.
		if (null == qaMsgThread || !bRunning.get())
		{
			bRunning.set(true);
			qaMsgThread = new QaMsgThread();
			qaMsgThread.start();			
		}
		
		synchronized (object) 
		{
			object.notifyAll();
		}
	}
	
	private void addQaMsg(RtQaMsg item)
	{
		synchronized (objQaList) 
		{
			qaMsgList.add(item);			
		}
	}
	
	private List<RtQaMsg> getAndClearMsgs()
	{
		List<RtQaMsg> tmpList = null;
		synchronized (objQaList) 
		{
			tmpList = new ArrayList<RtQaMsg>(qaMsgList);
			qaMsgList.clear();
		}
		
		if (null == tmpList)
		{
			tmpList = new ArrayList<RtQaMsg>();
		}		
		return tmpList;
	}
	
    private void handleMsg() 
    {    	
    	long nEndTime = Calendar.getInstance().getTimeInMillis();
    	// With nStartTime at 0, the first pass runs at once; after a check at 5000 ms, passes
    	// before 6000 ms just sleep.
    	if ((nEndTime - nStartTime) >= NEW_QA_DELAY_TIME)
    	{
    		nStartTime = nEndTime;
    		List<RtQaMsg> lItemQaList = null; // 问答列表
    		synchronized (object) 
    		{
    			int nCount = qaMsgList.size();
    			GenseeLog.d("QaImpl", "handleMsg qa nCount = "+nCount);
    			if (nCount > 0)
    			{
    				lItemQaList = getAndClearMsgs();
    			}
    			else
    			{
    				try {
						// Waking only ends this pass; the new messages are flushed on a later
						// pass, once a second has passed since nStartTime was reset above.
						object.wait();
					} catch (InterruptedException e) {
					}    				
    			}
    			
    		}
    		if (null != lItemQaList && lItemQaList.size() > 0)
    		{
    			QaMsgQueue.getIns().addQaMsgList(lItemQaList);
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

    private class QaMsgThread extends Thread 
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
		if (qaMsgList != null)
		{
			synchronized (objQaList) 
			{
				qaMsgList.clear();
			}
		}
		
        // The loop exits after its current handleMsg pass, once it sees this flag cleared; it is
        // cleared before the interrupt so a swallowed interrupt cannot send the loop back to wait.
        bRunning.set(false);		
		
		if (null != qaMsgThread && !qaMsgThread.isInterrupted()) 
		{
			qaMsgThread.interrupt();
		}
	}    
	
}
