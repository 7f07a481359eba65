package com.cyvaza.service.socket;

import android.content.Context;

import com.cyvaza.service.AppServices;
import com.cyvaza.service.socket.protocol.HeartbeatProtocol;

import java.util.Timer;

/**
 * Sends the heartbeat frame on a timer while the push socket is connected, so that the server
 * keeps an idle connection.
 */
class Heartbeat {

	protected Timer timer;
	/** Milliseconds between two beats. */
	protected long period = 30000;

	void init(Context context) {
	}

	synchronized void start() {
		stop();
		timer = new Timer(true);
		timer.schedule(new HeartbeatTask(this), period, period);
	}

	synchronized void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	void sendBeat() {
		AppServices.getInstance().getSocketClient().send(new HeartbeatProtocol());
	}
}
