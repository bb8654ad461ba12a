package com.dalrira.bbs.util;

import com.dalrira.bbs.entity.LocationCityInfo;

import java.util.Comparator;

public class PinyinComparator implements Comparator<LocationCityInfo> {

	@Override
	public int compare(LocationCityInfo arg0, LocationCityInfo arg1) {
		   // "@" sorts before all others and "#" after all others. Everything else compares as
		   // plain strings.
		   if(arg0.getSortLetters().equals(arg1.getSortLetters())){
                return 0;
		    }else if(arg0.getSortLetters().equals("@")||arg1.getSortLetters().equals("#")){
                return -1;
		    }else if(arg0.getSortLetters().equals("#")||arg1.getSortLetters().equals("@")){
                return 1;
            }else{
              return arg0.getSortLetters().compareTo(arg1.getSortLetters());
            }
	}
}
