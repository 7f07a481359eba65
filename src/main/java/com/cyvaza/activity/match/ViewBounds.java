/*
 * Mutable float rectangle of left, top, right and bottom edges, tied to an owning
 * ImageTouchListener; toString prints all four edges.
 */
package com.cyvaza.activity.match;

public class ViewBounds
{

    @Override
    public String toString()
    {
        return (new StringBuilder()).append("left:").append(left).append(",top:").append(top).append(",right:").append(right).append(",bottom:").append(bottom).toString();
    }

    public ViewBounds(ImageTouchListener owner)
    {
        this.owner = owner;
    }

    float left;
    float top;
    float right;
    float bottom;
    final ImageTouchListener owner;
}
