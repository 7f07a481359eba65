/*
 * Timer task that calls sendBeat on the Heartbeat it was built with each time it runs.
 */
package com.cyvaza.service.socket;

import java.util.TimerTask;

class HeartbeatTask extends TimerTask {

	final Heartbeat connection;

	HeartbeatTask(Heartbeat heartbeat) {
		super();
		connection = heartbeat;
	}

	public void run() {
		this.connection.sendBeat();
	}

}
