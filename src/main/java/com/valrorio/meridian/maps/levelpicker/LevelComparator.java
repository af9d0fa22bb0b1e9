package com.valrorio.meridian.maps.levelpicker;

import com.valrorio.meridian.maps.MapInfo;

import java.util.Comparator;

// Orders maps from the highest level to the lowest
public class LevelComparator implements Comparator {
    @Override
    public int compare(final Object one, final Object two) {
        // The arguments are swapped to reverse the order; equal levels keep their input order.
        return Integer.compare(((MapInfo) two).getLevel(), ((MapInfo) one).getLevel());
    }
}
