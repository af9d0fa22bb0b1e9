/*
 * Stand-in for the mobile-keys vendor SDK (com.assaabloy.seos), which no registry serves. Written from the calls of this
 * project, not from the vendor's code: the SEOS select command; only the selection of the GDF is used.
 */
package com.assaabloy.seos.access;

public class Select {
    public final String target;

    private Select(String target) {
        this.target = target;
    }

    public static Select selectGdf() {
        return new Select("GDF");
    }
}
