/*
 * Carries a mate search's location, education, marriage and age range, and can copy them into a
 * SearchCondition.
 */
package com.cyvaza.activity.more;

import com.cyvaza.activity.search.SearchCondition;

public class MateSearchCondition
{
	 public SearchCondition toSearchCondition()
     {
         SearchCondition searchcondition = new SearchCondition();
         // Fields map across as they stand: location to label, education to minValue, marriage to
         // maxValue, minAge to position and maxAge to hasUnit.
         searchcondition.label = location;
         searchcondition.minValue = education;
         searchcondition.maxValue = marriage;
         searchcondition.position = minAge;
         searchcondition.hasUnit  = maxAge;
         return searchcondition;
     }

     public String location;
     public String education;
     public String marriage;
     public int minAge;
     public int maxAge;

}
