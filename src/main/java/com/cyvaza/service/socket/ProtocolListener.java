/*
 * Callback for socket push messages: handleProtocol receives each dispatched protocol, and
 * onStatus receives the connection_ready or connection_failed strings.
 */
package com.cyvaza.service.socket;

import com.cyvaza.service.socket.protocol.Protocol;

public interface ProtocolListener {

	public void handleProtocol(Protocol protocol);

	public void onStatus(String status);
}
