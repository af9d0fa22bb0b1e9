/*
 * Enumerates UI actions; tap, motion, seamless, enhanced tap and app actions pass an OpeningType,
 * while NFC and widgets pass null.
 */
package com.selbevia.origo.statistics.UI;

import com.assaabloy.mobilekeys.api.ble.OpeningType;

public enum UiActionEventType {
    NFC(null),
    TAP(OpeningType.PROXIMITY),
    TNG(OpeningType.MOTION),
    BLE_SEAMLESS(OpeningType.SEAMLESS),
    TAP_ENHANCED(OpeningType.PROXIMITY_ENHANCED),
    BLE_APP(OpeningType.APPLICATION_SPECIFIC),
    MOB_WIDGET(null),
    WATCH_WIDGET(null);

    UiActionEventType(OpeningType mOpeningType){

    }
}
