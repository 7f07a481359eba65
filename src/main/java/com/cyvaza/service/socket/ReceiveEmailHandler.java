/*
 * Listener for the new-email push command. register stores the context and adds this handler to
 * the shared socket connection. Each ReceiveEmailProtocol then becomes a notification through
 * SocketNotifier, and status strings are ignored.
 */
package com.cyvaza.service.socket;

import android.content.Context;

import com.cyvaza.log.Logger;
import com.cyvaza.log.LoggerFactory;
import com.cyvaza.service.AppServices;
import com.cyvaza.service.socket.protocol.Protocol;
import com.cyvaza.service.socket.protocol.ReceiveEmailProtocol;

/**
 * 处理“会员有新邮件”的推送
 */
public class ReceiveEmailHandler implements ProtocolListener {

    protected SocketConnection connection = AppServices
                    .getInstance().getSocketClient();
    Logger logger = LoggerFactory.getLogger(AcceptHandler.class);
    Context context;

    /**
     * 增加listeners
     */
    public void register(Context context) {
        this.context = context;
        // Without this check, a second register call would add the handler again under
        // cmdReceiveEmail. When the socket is already connected, registerListener also delivers
        // connection_ready, which this class ignores.
        if (!connection.listeners.containsValue(
                        SocketNotifier.cmdReceiveEmail, this)) {
            connection.registerListener(
                            SocketNotifier.cmdReceiveEmail, this);
        }
    }

    public void handleProtocol(Protocol protocol) {
        // Any other protocol type makes this cast fail, and DispatchThread catches and logs it.
        ReceiveEmailProtocol letter = (ReceiveEmailProtocol)protocol;
        SocketNotifier.showNotification(context, letter);
    }

    @Override
    public void onStatus(String status) {
    }
}
