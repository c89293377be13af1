package com.gensee.heartbeat;

public interface INativeHeartBeat {
	void nativeHeartBeat();
}
