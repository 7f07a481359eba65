/*
 * Runs a worker loop that drains a request queue held by a ChannelConfig, one fetch at a time.
 * Each pass peeks the head request id and looks its RequestItem up under the lock on
 * manager.requests. It then builds the URL, opens a connection through the manager and hands the
 * response stream to manager.handleResponse. With an empty queue the thread waits on the task
 * object itself, so it resumes when this instance is notified or interrupted. stop() sets a flag
 * that is checked at the top of each pass and again before a response is handed over.
 */
package com.cyvaza.service.callback;

import com.cyvaza.util.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.UUID;

class HttpTask implements Runnable {
	
	/**
	 * Supplies the queue, URL building, connections, response handling and the logger; its
	 * requests object is also the lock guarding queue lookups.
	 */
	final ChannelConfig manager;
	protected boolean stopped;
	
	/**
	 * Connection and stream of the latest fetch; the finally block closes them after every pass,
	 * including passes that only waited.
	 */
	HttpURLConnection connection;
	InputStream input;
	
	HttpTask(ChannelConfig manager) {
		this.manager = manager;
		this.stopped = false;
		this.connection = null;
		this.input = null;
	}
	
	public void stop() {
		this.stopped = true;
	};
	
	@Override
	public void run() {
		// Counts fetch attempts since the last success: it rises before each attempt and is
		// cleared only after a response is handled, so 20 consecutive failures reach the check at
		// the bottom.
		int emptyCounter = 0;
		
		while(true) {
			// The id is peeked, not removed, and kept for the whole pass so the end-of-pass check
			// can compare it with the current head.
			UUID requestNo = manager.peekRequestId();
			if(stopped) {
				manager.log.info("exit http task on 'stop'");
				break;
			}
			StringBuilder urlBuilder = null;
			try {
				if(requestNo != null) {
					emptyCounter++;
					RequestItem ri;
					synchronized (manager.requests) {
						ri = manager.requests.getRequest(requestNo);
					}
					// A non-null base means urls[0] is appended to it; otherwise urls[0] is
					// resolved to an address and turned into the server URL.
					urlBuilder = manager.getBaseUrl(ri.baseName, ri.baseParam);
					if(urlBuilder != null) {
						urlBuilder.append(ri.urls[0]);
					} else {
						String address = manager.resolveAddress(ri.urls[0]);
						String serverUrl = manager.toServerUrl(address);
						urlBuilder = new StringBuilder();
						urlBuilder.append(serverUrl);
					}
					
					String url = ri.urls[1];
					if(url != null) {
						// The token is added only when the query lacks a literal "&token=" part,
						// so a URL carrying "?token=" still gets one.
						if(url.indexOf("&token=") == -1) {
							url = manager.addToken(url);
						}
						
						urlBuilder.append(url);
					}
					String fullUrl = urlBuilder.toString();
					URL httpUrl = new URL(fullUrl);
					
					connection = manager.openConnection(httpUrl, ri.options);
					input = connection.getInputStream();
					
					// Stopping during the connect skips handing over the response, though the
					// read-finished line is still logged.
					if(!stopped) {
						manager.handleResponse(requestNo, input);
					}

					// The builder is reused for the log line, so from here on any error message
					// would print this text rather than the URL.
					urlBuilder.setLength(0);
					urlBuilder.append("read finished from URL: ").append(httpUrl.toString())
					.append("; at: ").append(Calendar.getInstance().getTime().toGMTString());
					manager.log.info(urlBuilder.toString());
					
					emptyCounter = 0;
				} else {
					synchronized (this) {
						// a request queued since the peek above has already notified
						if (manager.peekRequestId() == null && !stopped) {
							wait();
						}
					}
				}
			} catch (InterruptedException ex) {
				manager.log.error(
						"waiting was breaked while waiting for new request: " + 
								(urlBuilder != null ? urlBuilder : ""), ex);
			} catch (MalformedURLException ex) {
				manager.log.error("error on build url request: " + 
								urlBuilder.toString(), ex);
			} catch (IOException ex) {
				manager.log.error("error on using received data: " + 
						(urlBuilder != null ? urlBuilder : ""), ex);
			} catch (Exception ex) {
				manager.log.error("error when connecting to server:" + 
						(urlBuilder != null ? urlBuilder : ""), ex);
			} finally {
				StreamUtils.closeQuietly(input);
				manager.closeConnection(connection);
			}
			// after 20 failed attempts in a row, let the manager drop the queue head if it is still the same
			if(emptyCounter == 20) {
				synchronized (manager.requests) {
					// == compares UUID references, so an equal id queued as a new object counts as
					// a different head.
					manager.checkQueue(manager.peekRequestId() == requestNo);
					emptyCounter = 0;
				}
			}
		}
	}
}
