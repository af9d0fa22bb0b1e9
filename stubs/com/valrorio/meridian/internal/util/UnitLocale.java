// Stand-in for the map SDK's unit helper (not served): feet in the US, Liberia and Myanmar, meters elsewhere.
package com.valrorio.meridian.internal.util;

import java.util.Locale;

public enum UnitLocale {
    Imperial, Metric;

    public static UnitLocale getDefault() {
        String c = Locale.getDefault().getCountry();
        return ("US".equals(c) || "LR".equals(c) || "MM".equals(c)) ? Imperial : Metric;
    }

    public static double metersToDefaultDistanceMeasure(float meters) {
        return getDefault() == Imperial ? meters * 3.28084 : meters;
    }
}
