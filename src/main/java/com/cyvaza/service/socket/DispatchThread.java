/*
 * Consumer thread that drains the connection's incoming queue, which ReadThread fills. It hands
 * each protocol to every listener registered for that protocol's command, waits up to 2 s whenever
 * the queue is empty, and runs until closeConnection sets stopped.
 */
package com.cyvaza.service.socket;

import com.cyvaza.service.socket.protocol.Protocol;

import java.util.Iterator;
import java.util.Set;

/**
 * 解析队列中protocol
 */
public class DispatchThread extends Thread {

	final SocketConnection connection;

	protected DispatchThread(SocketConnection connection) {
		super();
		this.connection = connection;
	}

	protected void waitForMessages() {

		synchronized (this) {
			try {
				// An interrupt from closeConnection ends the wait early and is swallowed, so the
				// loop goes straight on to recheck stopped.
				wait(2000L);
			} catch (InterruptedException e) {
			}
		}
	}

	protected boolean stopped;

	public void run() {
		while (!stopped) {
			Protocol protocol = (Protocol) connection.incomingQueue.poll();
			if (protocol == null) {
				waitForMessages();
				continue;
			}
			Set cmdListeners = connection.listeners.getValues(protocol
					.getCmd());
			// A command with no registered listeners drops the protocol without notice.
			if (cmdListeners != null) {
				Iterator iterator = cmdListeners.iterator();
				while (iterator.hasNext()) {
					ProtocolListener listener = (ProtocolListener) iterator
							.next();
					// A listener that throws is logged, and the remaining listeners still receive
					// the protocol.
					try {
						listener.handleProtocol(protocol);
					} catch (Exception exception) {
						connection.logger
								.error((new StringBuilder())
										.append("error while fire message to: ")
										.append(listener.toString())
										.toString(), exception);
					}
				}
			}
		}
	}
}
