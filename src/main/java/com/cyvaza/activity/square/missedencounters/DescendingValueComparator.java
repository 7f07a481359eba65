/*
 * Orders encounter items by missedCount, parsed as an integer, from highest to lowest; compare
 * casts both arguments to EncounterItem.
 */
package com.cyvaza.activity.square.missedencounters;

import java.util.Comparator;

public class DescendingValueComparator
	implements Comparator
{
   final MissedEncounters compareByValue;
   
	public DescendingValueComparator(MissedEncounters e){
		compareByValue = e;
	}
	
	public int compareItems( EncounterItem i1, EncounterItem i2){
		int k = Integer.parseInt(i1.missedCount);
		int l = Integer.parseInt(i2.missedCount);
		if(k > l)
			return -1;
		// Equal counts give 0 and a smaller first count gives 1, so 5 sorts before 3.
		return k >= l ? 0 : 1;
	}
	
	@Override
	public int compare(Object obj, Object obj1){
		return compareItems((EncounterItem)obj,(EncounterItem)obj1);
	}
}
