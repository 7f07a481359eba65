/*
 * Timer task that scheduleReconnect runs 5 s later. It calls connect only if the connection is
 * still started, so a stop in between turns the retry into a no-op.
 */
package com.cyvaza.service.socket;

import java.util.TimerTask;

class ReconnectTask extends TimerTask {
	final SocketConnection connection;

	ReconnectTask(SocketConnection connection) {
		super();
		this.connection = connection;
	}

	public void run() {
		if (this.connection.started) {
			this.connection.logger.debug("delay call doconnect()");
			// 如果不是退出，那么进行处理
			this.connection.connect();
		}
		return;
	}
}
