/*
 * Stand-in for the mobile-keys vendor SDK (com.assaabloy.mobilekeys), which no registry serves. Written from the calls of this
 * project, not from the vendor's code: registers a ReaderVisibilityListener with the SDK, which hands it each reader event.
 */
package com.assaabloy.mobilekeys.api.ble;

import android.content.Context;

import com.assaabloy.mobilekeys.api.MobileKeysApi;

public class ReaderVisibilityCallback {
    /** The SDK keeps one listener of this kind, whichever callback registered it: a registration replaces it. */
    private static ReaderVisibilityListener listener;

    public ReaderVisibilityCallback(Context context) {
    }

    public void registerReceiver(ReaderVisibilityListener listener) {
        unregisterReceiver();
        this.listener = listener;
        MobileKeysApi.getInstance().getReaderConnectionController().visibilityListeners.add(listener);
    }

    public void unregisterReceiver() {
        if (listener != null && MobileKeysApi.getInstance().getReaderConnectionController() != null) {
            MobileKeysApi.getInstance().getReaderConnectionController().visibilityListeners.remove(listener);
        }
        listener = null;
    }
}
