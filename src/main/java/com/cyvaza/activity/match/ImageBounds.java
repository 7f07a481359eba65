/*
 * Holds the edges of a drawn image in view coordinates, as filled in by
 * ZoomImageTouchListener.getImageBounds.
 */
package com.cyvaza.activity.match;

public class ImageBounds {
	float left;
	float top;
	float right;
	float bottom;

	final ZoomImageTouchListener owner;

	public ImageBounds(ZoomImageTouchListener owner) {
		super();
		this.owner = owner;
	}

}
