/*
 * Drives native heartbeats for on-demand and live sessions from a queue of tasks. Any thread can
 * add tasks with addTask. Each doTasks call, run by a subclass thread, takes at most one task, and
 * that task's return code switches the on-demand or live heartbeat on or off. The flags then
 * decide which registered native heartbeat objects are pinged, both on that call and on later
 * ones.
 */
package com.gensee.heartbeat;

import com.gensee.taskret.IGSTask;
import com.gensee.utils.GenseeLog;

import java.util.LinkedList;
import java.util.Queue;

public abstract class AbsHeartBeat implements IHeartBeat {

	private static final String TAG = "AbsHeartBeat";
	private Queue<IGSTask> mTasks = new LinkedList<IGSTask>();
	// 是否可以继续心跳
	private boolean isVodNeed = false;
	private boolean isCastNeed = false;

	// 当条件未满足，而且任务队列空时，阻塞当前线程，直至有任务被加入
	private Object mLock = new Object();
	public boolean isInited = false;
	private INativeHeartBeat mCastHeartbeat;
	private INativeHeartBeat mVodHeartbeat;

	/**
	 * Sets the priority of the calling thread only, so it must run on the heartbeat thread itself.
	 */
	protected void setThreadPriority() {
		android.os.Process
				.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
	}

	/**
	 * 线程执行
	 */
	protected void doTasks() {
		IGSTask task = null;
		// ret stays 0 when the queue is empty or the task throws, so the switch below leaves both
		// flags unchanged.
		int ret = 0;
		// 取任务时不能阻塞，防止后续大家过来添加心跳
		synchronized (mLock) {
			if (!mTasks.isEmpty()) {
				task = mTasks.poll();
			}
		}

		if (task != null) {
			try {
				ret = task.doTask();
			} catch (Exception e) {
				e.printStackTrace();
				GenseeLog.w(TAG, e.getMessage());
			} catch (Error e) {
				e.printStackTrace();
				GenseeLog.w(TAG, e.getMessage());
			}
		}

		// 1/2：点播心跳开启/关闭，3/4：直播心跳开启/关闭
		switch (ret) {
		// For example, a task returning 3 sets isCastNeed, so every later doTasks call pings the
		// live heartbeat until some task returns 4.
		case 1:
			isVodNeed = true;
			break;

		case 2:
			isVodNeed = false;
			break;

		case 3:
			isCastNeed = true;
			break;

		case 4:
			isCastNeed = false;
			break;
		}

		// 点播
		if (isVodNeed && mVodHeartbeat != null) {
			try {
				mVodHeartbeat.nativeHeartBeat();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (isCastNeed && mCastHeartbeat != null) {
			try {
				mCastHeartbeat.nativeHeartBeat();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean addTask(IGSTask task) {
		synchronized (mLock) {
			boolean ret = mTasks.add(task);
			mLock.notifyAll();
			return ret;
		}
	}

	@Override
	public void setCastHBeat(INativeHeartBeat heartBeat) {
		mCastHeartbeat = heartBeat;

	}

	@Override
	public void setVodHBeat(INativeHeartBeat heartBeat) {
		mVodHeartbeat = heartBeat;

	}

}
