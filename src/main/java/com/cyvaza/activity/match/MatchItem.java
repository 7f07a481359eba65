/*
 * Mutable record for one match entry. New items start unselected and visible.
 */
package com.cyvaza.activity.match;

public class MatchItem {
	public String subtitle;
	public String url;
	public String title;
	public boolean selected = false;
	public boolean visible = true;

	public int count;
	public String description;
	public String code;
}
