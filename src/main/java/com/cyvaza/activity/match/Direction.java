/*
 * Four compass directions, with ordinals 0 to 3 in clockwise order from NORTH.
 */
package com.cyvaza.activity.match;

public enum Direction
{
    NORTH,
    EAST,
    SOUTH,
    WEST
}
