/*
 * Orders city entries by their sort letter: equal letters tie, "@" comes before every other
 * letter, "#" after every other letter, and the rest follow String.compareTo.
 */
package com.dalrira.bbs.util;

import com.dalrira.bbs.entity.LocationCityInfo;

import java.util.Comparator;

public class PinyinComparator implements Comparator<LocationCityInfo> {

	@Override
	public int compare(LocationCityInfo o1, LocationCityInfo o2) {
		   if(o1.getSortLetters().equals(o2.getSortLetters())){
                return 0;
		    }else if(o1.getSortLetters().equals("@")||o2.getSortLetters().equals("#")){
                return -1;
		    }else if(o1.getSortLetters().equals("#")||o2.getSortLetters().equals("@")){
                return 1;
            }else{
              return o1.getSortLetters().compareTo(o2.getSortLetters());
            }
	}
}
