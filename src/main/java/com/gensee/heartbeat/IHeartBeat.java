package com.gensee.heartbeat;

import com.gensee.taskret.IGSTask;

public interface IHeartBeat {
	boolean addTask(IGSTask task);

	void setCastHBeat(INativeHeartBeat heartBeat);

	void setVodHBeat(INativeHeartBeat heartBeat);
}
