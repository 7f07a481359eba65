/*
 * One register form entry. toSearchCondition copies its fields into a SearchCondition, mapping
 * name to label, label and hint to minValue and maxValue, type to position, and level to hasUnit.
 */
package com.cyvaza.activity.register;

import com.cyvaza.activity.search.SearchCondition;

public class RegisterItem {
	public String name;				//标题
	public String label;			//显示的内容
	public String hint;				//显示的hint
	public int    type;
	public int    level;
	
	public SearchCondition toSearchCondition() {
		SearchCondition gCondition = new SearchCondition();
		gCondition.label = name;
		gCondition.minValue = label;
		gCondition.maxValue = hint;
		gCondition.position = type;
		gCondition.hasUnit = level;
		return gCondition;		
	}
}
