/*
 * Thread-shared map from each key to a list of values, backed by ConcurrentHashMap with each list
 * locked while appended; readers get HashSet copies, so duplicates collapse and order is lost.
 */
package com.cyvaza.util;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MultiValueMap {
	protected ConcurrentHashMap map = new ConcurrentHashMap();

	public MultiValueMap() {
		super();
	}

	public Set keys() {
		Set keySet = map.keySet();
		return new HashSet(keySet);
	}

	public Set getValues(Object key) {
		LinkedList valueSet = (LinkedList) map.get(key);

		// An unknown key gives null, not an empty set.
		return (valueSet != null) ? new HashSet(valueSet) : null;
	}

	public boolean containsValue(Object key, Object value) {
		LinkedList valueSet = (LinkedList) map.get(key);

		return (valueSet != null) ? valueSet.contains(value) : false;
	}

	public void put(Object key, Object value) {
		LinkedList valueSet = (LinkedList) map.get(key);

		if (valueSet == null) {
			synchronized (map) {
				valueSet = new LinkedList();
				// putIfAbsent makes threads racing on a new key share one list, so no value is
				// lost.
				LinkedList existing = (LinkedList) map.putIfAbsent(key, valueSet);
				if (existing != null) {
					valueSet = existing;
				}
			}

		}
		synchronized (valueSet) {
			valueSet.add(value);
		}
	}
}
