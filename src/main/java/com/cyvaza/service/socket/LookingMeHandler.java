/*
 * Listener for the looking-me push command. register stores the context and adds this handler to
 * the shared socket connection. handleProtocol then shows a notification through SocketNotifier
 * for each LookingMeProtocol it receives. Status strings are ignored.
 */
package com.cyvaza.service.socket;

import android.content.Context;

import com.cyvaza.log.Logger;
import com.cyvaza.log.LoggerFactory;
import com.cyvaza.service.AppServices;
import com.cyvaza.service.socket.protocol.LookingMeProtocol;
import com.cyvaza.service.socket.protocol.Protocol;

/**
 * 处理“谁看过我”的推送，并创建通知栏
 */
public class LookingMeHandler implements ProtocolListener {

    protected SocketConnection connection = AppServices
                    .getInstance().getSocketClient();
    Logger logger = LoggerFactory.getLogger(AcceptHandler.class);
    Context context;

    /**
     * 增加listeners
     */
    public void register(Context context) {
        this.context = context;
        // The containsValue check keeps repeated register calls from adding this handler twice
        // under the same command. If the socket is already connected, registerListener also sends
        // it connection_ready, which onStatus ignores.
        if (!connection.listeners.containsValue(
                        SocketNotifier.cmdLookingMe, this)) {
            connection.registerListener(
                            SocketNotifier.cmdLookingMe, this);
        }
    }

    public void handleProtocol(Protocol protocol) {
        // Only LookingMeProtocol is expected here; any other type throws, and DispatchThread logs
        // it.
        LookingMeProtocol lookingme = (LookingMeProtocol)protocol;
        SocketNotifier.showNotification(context, lookingme);
    }

    @Override
    public void onStatus(String status) {
    }
}
