package com.cyvaza.service;

/**
 * Names of the events sent over the EventBus.
 */
public class EventNames {
	/** Fired by the HTTP channels when a request could not be served after its retries. */
	public static final String CONNECTION_ERROR = "com.cyvaza.http.ConnectionError";
	/** The signed-in account was refused; also the Intent extra that makes MainTab say so. */
	public static final String ACCOUNT_ERROR = "com.cyvaza.http.AccountError";
	/** Fired by NetStatusWatcher when the device goes on or off line. */
	public static final String NETWORK_CONNECTION_ON = "NETWORK_CONNECTION_ON";
	public static final String NETWORK_CONNECTION_OFF = "NETWORK_CONNECTION_OFF";
}
