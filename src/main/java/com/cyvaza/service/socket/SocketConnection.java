/*
 * Keeps one long-lived push socket alive and feeds its reader, writer and dispatcher threads. init
 * must run first: it creates the Heartbeat and subscribes to the network-on and network-off
 * events. start marks the connection started and calls connect. connect opens the socket, sends a
 * live request and reads the reply; a Redirect reply sends it to a new host, any other reply
 * starts the three threads and tells every listener the connection is ready. Read errors, write
 * errors and network loss all go through handleDisconnect, which stops the threads and, while
 * started, schedules a reconnect 5 s later.
 */
package com.cyvaza.service.socket;

import android.content.Context;
import android.text.TextUtils;

import com.cyvaza.log.Logger;
import com.cyvaza.log.LoggerFactory;
import com.cyvaza.service.AppServices;
import com.cyvaza.service.listener.EventListener;
import com.cyvaza.service.network.NetStatusWatcher;
import com.cyvaza.service.socket.protocol.Protocol;
import com.cyvaza.service.socket.protocol.ProtocolFactory;
import com.cyvaza.util.MultiValueMap;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.net.SocketFactory;

/**
 * 处理socket连接
 */
public class SocketConnection implements EventListener {
    protected Logger logger = LoggerFactory
                    .getLogger(SocketConnection.class);
    /**
     * Filled by send and drained by WriteThread. It is cleared when handleDisconnect tells the
     * listeners that the connection failed.
     */
    protected ConcurrentLinkedQueue outgoingQueue = new ConcurrentLinkedQueue();
    /**
     * ReadThread fills this queue and DispatchThread drains it. It is not cleared on disconnect,
     * so protocols still queued are delivered by the next dispatcher.
     */
    protected ConcurrentLinkedQueue incomingQueue = new ConcurrentLinkedQueue();
    /**
     * Maps a command string to a set of ProtocolListener. Protocols go only to the set for their
     * command, but status messages go to every listener under every key.
     */
    protected MultiValueMap listeners = new MultiValueMap();

    /**
     * started is true from start until stop and gates every scheduled reconnect.
     */
    public boolean started;
    /**
     * Set true in connect once the threads run and false in handleDisconnect, which does nothing
     * while it is false.
     */
    public boolean connected;

    /**
     * Read from the string lookup at construction. A redirect overwrites it, stop sets it to null,
     * and start reads the lookup again.
     */
    protected String host = AppServices.getInstance()
                    .getStringLookup().getValue("socketHost");
    /**
     * Kept as a string and converted with new Integer in createSocket2.
     */
    protected String port = AppServices.getInstance()
                    .getStringLookup().getValue("socketHostPort");
    protected Context context;
    /**
     * Replaced on every scheduleReconnect, so this field holds at most one pending retry.
     */
    protected Timer reconnectTimer;
    protected ReadThread reader;
    protected WriteThread writer;
    protected DispatchThread dispatcher;

    protected long lastRetryTime;
    /**
     * lastRetryTime is stamped whenever a reconnect is scheduled. handleDisconnect tells the
     * listeners and clears the queue only when at least reconnectInterval (10000 ms) has passed
     * since then.
     */
    protected long reconnectInterval = 10000;

    public void start() {
        // A second start while already started does nothing. A start after stop reads the host
        // again because stop cleared it.
        if (!this.started) {
            // 未初始化的时候，进行初始化，如果已初始化，则使用原host
            if (host == null) {
                host = AppServices.getInstance()
                                .getStringLookup()
                                .getValue("socketHost");
            }
            this.started = true;
            this.connect();
        }
    }

    protected Heartbeat heartbeat;

    /**
     * 初始化，进行监听网络是否连接，并对socket连接进行维护
     */
    public void init(Context context) {
        // Must run before start or stop: heartbeat is created here, and closeConnection and stop
        // use it without a null check.
        this.context = context;
        // 初始化心跳
        this.heartbeat = new Heartbeat();
        this.heartbeat.init(context);
        AppServices
                        .getInstance()
                        .getEventBus()
                        .addListener(this,
                                        "NETWORK_CONNECTION_ON");
        AppServices
                        .getInstance()
                        .getEventBus()
                        .addListener(this,
                                        "NETWORK_CONNECTION_OFF");
    }

    /**
     * 将发送信息，压入outgoing链表中
     */
    public void send(Protocol protocol) {
        // Only queues the protocol. A WriteThread running on a live connection writes it later;
        // otherwise it waits until a writer starts or handleDisconnect clears the queue.
        outgoingQueue.add(protocol);
    }

    @Override
    public void onEvent(Object sourceobject, String eventType) {

        // 网络连接通，进行重连socket
        if ("NETWORK_CONNECTION_ON".equals(eventType)) {
            logger.debug("reconnect socket..........");
            // The reconnect is only scheduled, 5 s later, and only when not connected and isNetworkAvailable passes.
            if (!this.connected && isNetworkAvailable()) {
                synchronized (this) {
                    scheduleReconnect();
                }
            }
        }

        if ("NETWORK_CONNECTION_OFF"
                        .equals(eventType)) {
            logger.debug("network close off..........");
            // Takes the same path as a read or write error, so it acts only if currently
            // connected.
            handleDisconnect();
        }
    }

    public boolean registerListener(String key,
                    ProtocolListener listener) {
        // The listener is kept even if the socket connects later, and connect then sends it
        // connection_ready. If already connected, it gets connection_ready at once.
        listeners.put(key, listener);
        if (this.connected) {
            listener.onStatus("com.cyvaza.service.socket.SocketService.connection_ready");
        }
        return true;
    }

    /**
     * 停止心跳并关闭连接
     */
    public void stop() {
        heartbeat.stop();
        // Clearing started before closing makes any pending ReconnectTask skip its connect, and
        // handleDisconnect stops scheduling new ones.
        started = false;
        // 重置host，下次start时重新读取
        host = null;
        closeConnection();
    }

    /**
     * 连接断开时通知各监听器，距上次重连已超过reconnectInterval时清空发送队列并关闭连接
     */
    public void handleDisconnect() {
        // 一次socket没有连接的话，那么进行处理
        if (this.connected) {
            this.connected = false;
            // Example: if scheduleReconnect ran at t=0 and this runs at t=4000, then 4000 < 10000,
            // so the queue is kept and the listeners are not told, but the connection is still
            // closed and retried.
            if ((System.currentTimeMillis() - lastRetryTime) >= reconnectInterval) {
                logger.debug("reconn in onConnectionError.........");
                // Every listener under every command key gets connection_failed, including ones
                // registered since the last connect.
                Iterator keyIterator = listeners.keys()
                                    .iterator();
                while (keyIterator.hasNext()) {
                    String key = (String)keyIterator.next();
                    Set keyListeners = listeners.getValues(key);
                    Iterator listenerIterator = keyListeners.iterator();
                    while (listenerIterator.hasNext()) {
                        ProtocolListener listener = (ProtocolListener)listenerIterator.next();
                        if (listener != null) {
                            listener.onStatus("com.cyvaza.service.socket.SocketService.connection_failed");
                        }
                    }
                }
                outgoingQueue.clear();
                this.closeConnection();
                // A retry is scheduled only while started; after stop, the connection stays
                // closed.
                if (this.started) {
                    scheduleReconnect();
                }
            } else {
                this.closeConnection();
                if (this.started) {
                    scheduleReconnect();
                }
            }
        }
    }

    /**
     * 判断网络是否可用
     */
    protected boolean isNetworkAvailable() {
        // The network counts as available unless the watcher reports it off, or the type is GPRS
        // with a WAP APN. Example: wifi gives true; GPRS with CONNECTION_APN_TYPE_WAP gives false;
        // any other type while on gives true.
        boolean available = false;
        NetStatusWatcher netstatus = AppServices
                        .getInstance().getNetStatus();
        if (!TextUtils.equals(netstatus.getConnectionStatus(),
                        "NETWORK_CONNECTION_OFF")) {
            available = true;
            if (TextUtils.equals(netstatus.getNetworkType(),
                            "NETWORK_CONNECTION_TYPE_WIFI")) {
                available = true;
            }
            else if (TextUtils
                            .equals(netstatus.getNetworkType(),
                                            "NETWORK_CONNECTION_TYPE_GPRS")) {
                // GPRS下使用wap接入点时不可连接
                if (TextUtils
                                .equals(netstatus.getApnType(),
                                                "CONNECTION_APN_TYPE_WAP")) {
                    available = false;
                }
            }
        }
        return available;
    }

    /**
     * 关闭connection
     */
    protected void closeConnection() {
        // Each thread is flagged stopped and interrupted so a 2 s wait ends early. The field is
        // then nulled so a later connect builds fresh threads.
        if (writer != null) {
            writer.stopped = true;
            writer.interrupt(); // 如果还在等待消息.
            writer = null;
        }
        if (reader != null) {
            reader.stopped = true;
            reader.interrupt(); // 如果还在等待消息.
            // Closing the stream also closes the underlying socket, so a read in progress fails at
            // once instead of running to its timeout.
            if (reader.stream != null) {
                try {
                    reader.stream.close();
                } catch (IOException ioexception) {
                    logger.error("close rt.dis error : ",
                                    ioexception);
                }
            }
            reader = null;
        }
        if (dispatcher != null) {
            dispatcher.stopped = true;
            dispatcher.interrupt(); // 如果还在等待消息.
            dispatcher = null;
        }
        // The heartbeat stops with the threads; connect starts it again only after a successful
        // setup.
        heartbeat.stop();
    }

    protected Socket createSocket2() throws IOException {
        // Opens a plain socket with the default factory to host and to the numeric value of port.
        // An IOException here is handled in connect by a scheduled retry.
        Socket socket = SocketFactory
                        .getDefault().createSocket(
                        this.host, (new Integer(this.port)).intValue());
        // A read that gets no data for 5000 ms throws SocketTimeoutException, which
        // ProtocolFactory.parseData reads as "no frame yet".
        socket.setSoTimeout(5000);
        return socket;
    }

    protected void connect() {
        // With no usable network, connect returns without scheduling a retry; a later
        // NETWORK_CONNECTION_ON event while disconnected can schedule one.
        if (isNetworkAvailable()) {
            Socket socket = null;
            try {
                socket = createSocket2();
                OutputStream output = socket.getOutputStream();

                // 发送Live包
                output.write(SocketNotifier
                                .buildLiveRequest(this.context)
                                .getBytes());
                output.flush();

                DataInputStream input = new DataInputStream(
                                socket.getInputStream());
                ProtocolFactory.readHeader(input);

                String reply = ProtocolFactory
                                .checkBeginData(input);
                // A null reply, or one without "Redirect", counts as accepted. Example: the reply
                // "Redirect:host2" splits on ':' into host "host2", and connect runs again on this
                // same thread.
                if (reply == null
                                || reply.indexOf("Redirect") == -1) {

                    // 初始化写线程
                    this.writer = new WriteThread(this);
                    this.writer.stopped = false;
                    this.writer.output = new DataOutputStream(
                                    output);

                    // 初始化读线程
                    this.reader = new ReadThread(this);
                    this.reader.stopped = false;
                    this.reader.stream = input;
                    // 初始化协议调用线程
                    this.dispatcher = new DispatchThread(this);
                    this.dispatcher.stopped = false;
                    this.writer.start();
                    this.reader.start();
                    this.dispatcher.start();
                    this.connected = true;

                    logger.debug("setup connection ok");
                    // Live包的发送起始点
                    this.heartbeat.start();
                    // Every listener under every command key gets connection_ready once per
                    // successful connect.
                    Iterator keyIterator = this.listeners
                                    .keys().iterator();
                    do {
                        if (!keyIterator.hasNext()) {
                            break;
                        }
                        String key = (String)keyIterator.next();
                        Iterator listenerIterator = this.listeners
                                        .getValues(key)
                                        .iterator();
                        do {
                            if (!listenerIterator.hasNext()) {
                                break;
                            }
                            ProtocolListener listener = (ProtocolListener)listenerIterator
                                            .next();
                            if (listener != null) {
                                listener.onStatus("com.cyvaza.service.socket.SocketService.connection_ready");
                            }
                        } while (true);
                    } while (true);
                }
                else {
                    this.host = reply.split(":")[1];
                    // The redirected socket is closed first. closeConnection then stops any
                    // threads and heartbeat left over before the recursive connect opens a new
                    // socket.
                    socket.close();
                    this.closeConnection();
                    this.connect();
                }

                return;
            }
            catch (IOException ioexception) {
                // Any IOException from creating the socket, writing the live request or reading
                // the reply tears down and closes the socket. It then schedules a retry, which
                // ReconnectTask carries out only if started.
                this.closeConnection();
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException closeexception) {
                        logger.error("close socket error : ",
                                        closeexception);
                    }
                }
                logger.error("error on initial socket connection",
                                ioexception);
                scheduleReconnect();
                return;
            }
        }
    }

    /**
     * 5秒后重新连接
     */
    protected void scheduleReconnect() {
        // Cancelling the old timer drops a pending retry. Example: failures at t=0 and t=3000
        // leave only one retry, due at t=8000.
        if (reconnectTimer != null) {
            reconnectTimer.cancel();
        }
        reconnectTimer = new Timer(true);
        TimerTask timertask = new ReconnectTask(this);
        reconnectTimer.schedule(timertask, 5000);
        // The stamp records when the retry was scheduled, not when it runs.
        lastRetryTime = System.currentTimeMillis();
    }
}
