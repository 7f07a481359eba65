/*
 * Producer for the connection: it parses frames from the DataInputStream that
 * SocketConnection.connect sets and offers them to incomingQueue for DispatchThread. A
 * RedirectProtocol switches connection.host and triggers handleDisconnect, so the next connect
 * goes to the new host. Both streams are closed when the loop ends.
 */
package com.cyvaza.service.socket;

import com.cyvaza.util.StreamUtils;
import com.cyvaza.service.socket.protocol.Protocol;
import com.cyvaza.service.socket.protocol.ProtocolFactory;
import com.cyvaza.service.socket.protocol.RedirectProtocol;

import java.io.DataInputStream;
import java.io.InputStream;

// 读线程，从socket读取协议并放入接收队列
public class ReadThread extends Thread {

	final SocketConnection connection;

	protected ReadThread(SocketConnection connection) {
		super();
		this.connection = connection;
	}

	protected InputStream input;
	DataInputStream stream;
	protected boolean stopped;

	public void run() {
		do {
			// The outer do-while runs only once; every exit is a break from this inner loop.
			do {
				// closeConnection sets stopped and interrupts the thread to end reading.
				if (stopped || interrupted()) {
					break;
				}
				Protocol protocol;
				try {
					protocol = ProtocolFactory.getInstance().parseData(
							stream);
					if (protocol != null
							&& (protocol instanceof RedirectProtocol)) {
						connection.host = ((RedirectProtocol) protocol)
								.getRedirectHost();
						// If the connection was marked connected, this closes it, which sets
						// stopped here, and schedules a reconnect while started.
						connection.handleDisconnect();
						continue;
					}
				} catch (Exception exception) {
					// Any read or parse failure reports a disconnect and ends this thread. The 5 s
					// socket timeout is no failure: parseData returns null for it.
					connection.logger.error("error while reading socket",
							exception);
					connection.handleDisconnect();
					break;
				}
				// Null results are not queued; reading simply continues.
				if (protocol != null)
					connection.incomingQueue.offer(protocol);
			} while (true);
			break;
		} while (true);
		StreamUtils.closeQuietly(stream);
		StreamUtils.closeQuietly(input);
	}
}
