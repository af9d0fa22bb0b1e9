/*
 * Stand-in for the mobile-keys vendor SDK (com.selbevia.origo wrapper layer), which no registry serves. Written from the calls of this
 * project, not from the vendor's code: the wrapper's opening type; a(type) converts the SDK's (null gives null).
 */
package com.selbevia.origo.api.ble;

import com.assaabloy.mobilekeys.api.ble.OpeningType;

public enum OrigoOpeningType {
    PROXIMITY,
    MOTION,
    SEAMLESS,
    PROXIMITY_ENHANCED,
    APPLICATION_SPECIFIC;

    public static OrigoOpeningType a(OpeningType type) {
        return type == null ? null : valueOf(type.name());
    }
}
