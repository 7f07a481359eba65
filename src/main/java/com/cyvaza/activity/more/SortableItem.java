/*
 * Orders items so that pinned ones come before unpinned ones. Items with the same pinned state
 * compare equal, so count, position and total play no part in the order.
 */
package com.cyvaza.activity.more;

public class SortableItem implements Comparable {
	public int count;
	public boolean pinned;
	public int position;
	public int total;
	final private More more;

	protected SortableItem(More more) {
		this.more = more;
	}
	
	
	@Override
	public int compareTo(Object o) {
		SortableItem other = (SortableItem) o;
		return compareWith(other);
	}

	public int compareWith(SortableItem other) {
		if (this.pinned == true && other.pinned == false) {
			return -1;
		} else if (this.pinned == false && other.pinned == true) {
			return 1;
		} else {
			return 0;
		}
	}
}
