/*
 * Mutable holder for a single public string value.
 */
package com.cyvaza.activity.more;

public class StringItem
{

    public StringItem()
    {
    }

    public String value;
}
