/*
 * Consumer thread that drains SocketConnection.outgoingQueue and writes each protocol to the
 * socket as a length prefix followed by its content bytes. It waits up to 2 s whenever the queue
 * is empty. It ends when closeConnection sets stopped or when a write fails, and it closes its
 * output stream on the way out.
 */
package com.cyvaza.service.socket;

import com.cyvaza.util.StreamUtils;
import com.cyvaza.service.socket.protocol.Protocol;
import com.cyvaza.service.socket.protocol.ProtocolFactory;

import java.io.IOException;
import java.io.OutputStream;

public class WriteThread extends Thread {

	final SocketConnection connection;

	protected WriteThread(SocketConnection connection) {
		super();
		this.connection = connection;
	}

	protected void waitForMessages() {
		synchronized (this) {
			try {
				// An interrupt from closeConnection ends this wait early and is swallowed, so the
				// loop rechecks stopped at once.
				wait(2000L);
			} catch (InterruptedException e) {
			}
		}
	}

	protected OutputStream output;
	protected boolean stopped;

	public void run() {
		StringBuilder stringBuilder = new StringBuilder();
		while (!stopped) {
			Protocol protocol = (Protocol) connection.outgoingQueue.poll();
			if (protocol == null) {
				waitForMessages();
				continue;
			}
			try {
				// A protocol polled while not connected is dropped unsent, because the loop moves
				// straight on to the next one.
				if (connection.connected) {
					stringBuilder.setLength(0);
					stringBuilder.append("to send message code:")
							.append(protocol.getCmd()).append("; content:")
							.append(new String(protocol.getContentData()));
					connection.logger.debug(stringBuilder.toString());
					byte payload[] = protocol.getContentData();
					// The length prefix for payload.length is written first, then the payload
					// bytes, then everything is flushed together.
					byte lengthPrefix[] = ProtocolFactory.intToByteArray(payload.length);
					output.write(lengthPrefix);
					output.write(payload);
					output.flush();
				}
				continue;
			} catch (IOException e) {
				connection.logger.error((new StringBuilder()).append(
						"error while send protocol:").append(protocol.getCmd())
						.toString(), e);
				// After an IOException the thread reports the disconnect and exits; the protocol
				// that failed is not put back on the queue.
				connection.handleDisconnect();
			}
			break;
		}
		StreamUtils.closeQuietly(output);
	}
}
