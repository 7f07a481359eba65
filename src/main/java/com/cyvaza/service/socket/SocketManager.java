/*
 * Start-up wiring for push messages: registers the email and looking-me handlers on the shared
 * SocketConnection, then calls its init so it creates the heartbeat and watches network events.
 * SocketConnection.start is not called here, so no socket is opened by this class.
 */
package com.cyvaza.service.socket;

import android.content.Context;

import com.cyvaza.log.Logger;
import com.cyvaza.log.LoggerFactory;
import com.cyvaza.service.AppServices;
import com.cyvaza.service.config.UserStore;

/**
 * 注册推送处理器并初始化socket连接
 */
public class SocketManager {
    protected SocketConnection connection = AppServices
                    .getInstance().getSocketClient();
    protected UserStore helper = AppServices
                    .getInstance().getConfigManager();
    protected Context context;
    protected ReceiveEmailHandler emailHandler = new ReceiveEmailHandler();
    protected LookingMeHandler lookingMeHandler = new LookingMeHandler();
    protected Logger logger = LoggerFactory
                    .getLogger(SocketManager.class);

    /**
     * 注册处理器，并初始化socket连接
     */
    public void start(Context context) {
        this.context = context;
        emailHandler.register(context);
        lookingMeHandler.register(context);
        connection.init(context);
    }
}
