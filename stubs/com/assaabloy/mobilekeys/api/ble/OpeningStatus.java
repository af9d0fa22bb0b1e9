/*
 * Stand-in for the mobile-keys vendor SDK (com.assaabloy.mobilekeys), which no registry serves. Written from the calls of this
 * project, not from the vendor's code: the outcome of a session with a reader.
 */
package com.assaabloy.mobilekeys.api.ble;

public enum OpeningStatus {
    SUCCESS,
    BUSY,
    TIMED_OUT,
    OUT_OF_RANGE,
    MOTION_NOT_SUPPORTED,
    BLUETOOTH_COMMUNICATION_FAILED
}
