/*
 * Stand-in for the mobile-keys vendor SDK (com.assaabloy.mobilekeys), which no registry serves. Written from the calls of this
 * project, not from the vendor's code: registers a ReaderConnectionListener with the SDK, which hands it each reader event.
 */
package com.assaabloy.mobilekeys.api.ble;

import android.content.Context;

import com.assaabloy.mobilekeys.api.MobileKeysApi;

public class ReaderConnectionCallback {
    /** The SDK keeps one listener of this kind, whichever callback registered it: a registration replaces it. */
    private static ReaderConnectionListener listener;

    public ReaderConnectionCallback(Context context) {
    }

    public void registerReceiver(ReaderConnectionListener listener) {
        unregisterReceiver();
        this.listener = listener;
        MobileKeysApi.getInstance().getReaderConnectionController().connectionListeners.add(listener);
    }

    public void unregisterReceiver() {
        if (listener != null && MobileKeysApi.getInstance().getReaderConnectionController() != null) {
            MobileKeysApi.getInstance().getReaderConnectionController().connectionListeners.remove(listener);
        }
        listener = null;
    }
}
