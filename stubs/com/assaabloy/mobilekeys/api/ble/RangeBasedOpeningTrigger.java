/*
 * Stand-in for the mobile-keys vendor SDK (com.assaabloy.mobilekeys), which no registry serves. Written from the calls of this
 * project, not from the vendor's code: a trigger that only considers readers in range.
 */
package com.assaabloy.mobilekeys.api.ble;

public abstract class RangeBasedOpeningTrigger extends OpeningTrigger {
    public final long timeout;
    public final OpeningType openingType;

    public RangeBasedOpeningTrigger(long timeout, OpeningType openingType) {
        this.timeout = timeout;
        this.openingType = openingType;
    }

    public abstract boolean isInRange(Reader reader);
}
