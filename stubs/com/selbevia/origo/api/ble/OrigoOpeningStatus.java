/*
 * Stand-in for the mobile-keys vendor SDK (com.selbevia.origo wrapper layer), which no registry serves. Written from the calls of this
 * project, not from the vendor's code: the wrapper's opening status; a(status) converts the SDK's (null gives null).
 */
package com.selbevia.origo.api.ble;

import com.assaabloy.mobilekeys.api.ble.OpeningStatus;

public enum OrigoOpeningStatus {
    SUCCESS,
    BUSY,
    TIMED_OUT,
    OUT_OF_RANGE,
    MOTION_NOT_SUPPORTED,
    BLUETOOTH_COMMUNICATION_FAILED;

    public static OrigoOpeningStatus a(OpeningStatus status) {
        return status == null ? null : valueOf(status.name());
    }
}
