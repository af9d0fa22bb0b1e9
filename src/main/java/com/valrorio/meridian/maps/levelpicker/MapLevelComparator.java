/*
 * Orders map entries by integer level, highest first, for sorting the floor list; it casts both
 * arguments to MapInfo.
 */
package com.valrorio.meridian.maps.levelpicker;

import com.valrorio.meridian.maps.MapInfo;

import java.util.Comparator;

public class MapLevelComparator implements Comparator {
	@Override
	public int compare(Object arg1, Object arg2) {
		MapInfo m1 = (MapInfo) arg1;
		MapInfo m2 = (MapInfo) arg2;
		int level2 = m2.getLevel();
		int level1 = m1.getLevel();
		// descending by level
		return Integer.compare(level2, level1);
	}
}
