/*
 * Mutable record for one search row: label, min and max text, and a hasUnit flag.
 */
package com.cyvaza.activity.search;

public class SearchCondition {
	public int position;
	public int hasUnit;
	public String label;
	public String minValue;
	public String maxValue;
}
