package com.cyvaza.activity.scroller;

/**
 * 监听类
 */
public interface OnChangeListener {
    /**
     * @param which
     *            Identifier of the item being changed
     * @param name
     *            Name of data being changed
     * @param values
     *            Value of data being changed
     */
    public void onChange(int which, String name, int... values);
}
