package com.cyvaza.service.listener;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Routes named events to the listeners subscribed to them. Listeners are called on the firing
 * thread and may subscribe or unsubscribe while an event is delivered.
 */
public class EventBus {
	protected Map<String, List<EventListener>> listeners = new ConcurrentHashMap<String, List<EventListener>>();

	public void addListener(EventListener listener, String eventName) {
		List<EventListener> list = listeners.get(eventName);
		if (list == null) {
			synchronized (listeners) {
				list = listeners.get(eventName);
				if (list == null) {
					list = new CopyOnWriteArrayList<EventListener>();
					listeners.put(eventName, list);
				}
			}
		}
		((CopyOnWriteArrayList<EventListener>) list).addIfAbsent(listener);
	}

	public void removeListener(EventListener listener, String eventName) {
		List<EventListener> list = listeners.get(eventName);
		if (list != null) {
			list.remove(listener);
		}
	}

	public void fire(Object source, String eventName) {
		List<EventListener> list = listeners.get(eventName);
		if (list == null) {
			return;
		}
		for (EventListener listener : list) {
			listener.onEvent(source, eventName);
		}
	}
}
