/*
 * Stand-in for the mobile-keys vendor SDK (com.assaabloy.mobilekeys), which no registry serves. Written from the calls of this
 * project, not from the vendor's code: the result of a closed reader session.
 */
package com.assaabloy.mobilekeys.api.ble;

public class OpeningResult {
    private final OpeningStatus openingStatus;
    private final OpeningType openingType;

    public OpeningResult(OpeningStatus openingStatus, OpeningType openingType) {
        this.openingStatus = openingStatus;
        this.openingType = openingType;
    }

    public OpeningStatus getOpeningStatus() {
        return openingStatus;
    }

    public OpeningType getOpeningType() {
        return openingType;
    }

    @Override
    public String toString() {
        return "OpeningResult{" + openingStatus + ", " + openingType + "}";
    }
}
