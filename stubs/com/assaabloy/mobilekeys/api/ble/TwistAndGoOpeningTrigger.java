/*
 * Stand-in for the mobile-keys vendor SDK (com.assaabloy.mobilekeys), which no registry serves. Written from the calls of this
 * project, not from the vendor's code: the twist-and-go trigger. It opens on a twist of the phone, which the motion sensor (a
 * device, not here) reports: without one it never opens.
 */
package com.assaabloy.mobilekeys.api.ble;

import android.content.Context;

public class TwistAndGoOpeningTrigger extends OpeningTrigger {
    public TwistAndGoOpeningTrigger(Context context) {
    }

    @Override
    public OpeningTriggerAction onScanReceived(Reader reader) {
        return OpeningTriggerAction.noOpening();
    }
}
