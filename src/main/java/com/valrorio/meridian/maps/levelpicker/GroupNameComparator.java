/*
 * Sorts (group key, group name) pairs so that any pair whose key is NO_GROUP goes before named
 * groups, and orders the others by name with upper-casing, so letter case does not matter.
 */
package com.valrorio.meridian.maps.levelpicker;

import android.util.Pair;

import java.util.Comparator;

// Puts ungrouped maps first, then orders groups by name
public class GroupNameComparator implements Comparator {
    @Override
    public int compare(final Object one, final Object two) {

        Pair<String, String> p1 = (Pair<String, String>) one;
        Pair<String, String> p2 = (Pair<String, String>) two;
        if ("NO_GROUP".equals(p1.first)) {
            return -1;
        } else if ("NO_GROUP".equals(p2.first)) {
            return 1;
        } else {
            return p1.second.toUpperCase().compareTo(p2.second.toUpperCase());
        }
    }
}
