/*
 * Stand-in for the mobile-keys vendor SDK (com.assaabloy.mobilekeys), which no registry serves. Written from the calls of this
 * project, not from the vendor's code: the tap trigger: a reader whose signal is as strong as a phone held against it (RSSI at
 * or above TAP_RSSI) is opened with the PROXIMITY opening type.
 */
package com.assaabloy.mobilekeys.api.ble;

import android.content.Context;

public class TapOpeningTrigger extends OpeningTrigger {
    public static final int TAP_RSSI = -45;

    public TapOpeningTrigger(Context context) {
    }

    @Override
    public OpeningTriggerAction onScanReceived(Reader reader) {
        if (reader != null && reader.rssi() >= TAP_RSSI) {
            return OpeningTriggerAction.open(reader, OpeningType.PROXIMITY);
        }
        return OpeningTriggerAction.noOpening();
    }
}
