/*
 * Listener that casts each delivered protocol to AcceptProtocol and passes it, with the stored
 * context, to SocketNotifier.showNotification; connection status messages are ignored.
 */
package com.cyvaza.service.socket;

import android.content.Context;

import com.cyvaza.log.Logger;
import com.cyvaza.log.LoggerFactory;
import com.cyvaza.service.AppServices;
import com.cyvaza.service.socket.protocol.AcceptProtocol;
import com.cyvaza.service.socket.protocol.Protocol;

/**
 * 处理“会员喜欢了你”收到socket推送，并创建通知栏
 */
public class AcceptHandler implements ProtocolListener {

    Context context;
    Logger logger = LoggerFactory.getLogger(AcceptHandler.class);
    protected SocketConnection connection = AppServices
                    .getInstance().getSocketClient();

    public void handleProtocol(Protocol protocol) {
        // Any other protocol type makes this cast throw, and DispatchThread catches and logs the
        // exception.
        AcceptProtocol accept = (AcceptProtocol)protocol;
        SocketNotifier.showNotification(context, accept);
    }

    @Override
    public void onStatus(String status) {
    }
}
