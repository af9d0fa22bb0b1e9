/*
 * Pairs each unlock method with the SDK OpeningType it stands for, and fromOpeningType maps a
 * reported OpeningType back to a constant by a linear scan of values().
 */
package com.selbevia.origo.statistics.ble;

import com.assaabloy.mobilekeys.api.ble.OpeningType;

public enum UnlockEventType {
    NFC(null),
    BLE_TAP(OpeningType.PROXIMITY),
    BLE_TG(OpeningType.MOTION),
    BLE_SEAMLESS(OpeningType.SEAMLESS),
    BLE_TAP_ENHANCED(OpeningType.PROXIMITY_ENHANCED),
    BLE_APP(OpeningType.APPLICATION_SPECIFIC),
    BLE_MOB_WIDGET(null),
    BLE_WATCH_WIDGET(null);

    /**
     * Null for NFC and both widget types.
     */
    public final OpeningType openingType;

    UnlockEventType(OpeningType openingType) {
        this.openingType = openingType;
    }


    public static UnlockEventType fromOpeningType(OpeningType openingType) {
        for(UnlockEventType eventType : UnlockEventType.values())
        {
            // A null argument matches NFC, the first constant with a null opening type.
            if(openingType == eventType.openingType)
            {
                if(openingType == OpeningType.APPLICATION_SPECIFIC) {
                    return UnlockEventType.BLE_APP;
                }
                return eventType;
            }
        }
        // Reached only for a non-null OpeningType that no constant carries.
        throw new EnumConstantNotPresentException(UnlockEventType.class, openingType.name());
    }
}
