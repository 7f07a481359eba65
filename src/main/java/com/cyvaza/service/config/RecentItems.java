/*
 * Holds five strings, all starting empty, with the newest at index 0; push shifts each entry one
 * slot down and drops the last, and contains scans from the front until a match or a null slot.
 */
package com.cyvaza.service.config;

public class RecentItems {

    protected String[] items;

    public RecentItems() {
        items = new String[5];
        for (int i = 0; i < items.length; i++) {
            items[i] = "";
        }
    }

    public int size() {
        return items.length;
    }

    public String get(int index) {
        return items[index];
    }

    public void set(int index, String value) {
        items[index] = value;
    }

    public void push(String value) {

        // Walks from the back so each entry is copied before its slot is overwritten; the entry in
        // slot 4 is lost.
        for (int i = items.length - 2; i >= 0; i--) {
            set(i + 1, get(i));
        }

        set(0, value);
    }

    public boolean contains(String value) {
        boolean valued = false;
        for (String item : items) {
            if (item == null) {
                break;
            }
            
            if (item.equals(value)) {
                valued = true;
                break;
            }
        }
        return valued;
    }
}
