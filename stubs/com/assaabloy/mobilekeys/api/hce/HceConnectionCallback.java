/*
 * Stand-in for the mobile-keys vendor SDK (com.assaabloy.mobilekeys), which no registry serves. Written from the calls of this
 * project, not from the vendor's code: registers an HceConnectionListener with the SDK, which hands it each HCE session event.
 */
package com.assaabloy.mobilekeys.api.hce;

import android.content.Context;

import com.assaabloy.mobilekeys.api.MobileKeysApi;

public class HceConnectionCallback {
    /** The SDK keeps one listener of this kind, whichever callback registered it: a registration replaces it. */
    private static HceConnectionListener listener;

    public HceConnectionCallback(Context context) {
    }

    public void registerReceiver(HceConnectionListener listener) {
        unregisterReceiver();
        this.listener = listener;
        MobileKeysApi.getInstance().getReaderConnectionController().hceListeners.add(listener);
    }

    public void unregisterReceiver() {
        if (listener != null && MobileKeysApi.getInstance().getReaderConnectionController() != null) {
            MobileKeysApi.getInstance().getReaderConnectionController().hceListeners.remove(listener);
        }
        listener = null;
    }
}
