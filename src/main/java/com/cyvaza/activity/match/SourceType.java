package com.cyvaza.activity.match;

/**
 * The screen a profile view or a match message starts from, sent to the server as src= (the
 * search and neighbour lists send their batch messages as 2).
 */
public class SourceType {
	public static final int MATCH = 1;
	public static final int PROFILE = 3;
}
