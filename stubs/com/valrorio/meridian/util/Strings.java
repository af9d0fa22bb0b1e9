// Stand-in for the map SDK's string helper (not served).
package com.valrorio.meridian.util;

public class Strings {
    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
