package com.cyvaza.activity.more;

import com.cyvaza.activity.search.SearchCondition;

/**
 * Profile field record that can be turned into a SearchCondition by copying its fields one by one.
 */
public class ProfileSearchSettings {

	public String code;
	
	public String extra;
	
	public int minValue;
	
	public int maxValue;
	
	/**
	 * 显示Label
	 */
	public String label;
	
	/**
	 * <b>方法功能：</b> 转换成SearchCondition<br/>
	 * <b>@return SearchCondition - 对应的SearchCondition
	 */
	public SearchCondition toSearchCondition() {
		SearchCondition condition=new SearchCondition();
		condition.label=this.label;
		// Fields map across by position, not by name: code goes to minValue, extra to maxValue,
		// minValue to position and maxValue to hasUnit.
		condition.minValue=this.code;
		condition.maxValue=this.extra;
		condition.position=this.minValue;
		condition.hasUnit=this.maxValue;
		return condition;
	}
}
