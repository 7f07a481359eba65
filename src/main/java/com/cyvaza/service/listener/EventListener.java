package com.cyvaza.service.listener;

/**
 * Receives the events it subscribed to on the EventBus, on the thread that fired them.
 */
public interface EventListener {

	void onEvent(Object source, String eventName);
}
