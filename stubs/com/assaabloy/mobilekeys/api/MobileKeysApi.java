/*
 * Stand-in for the mobile-keys vendor SDK (com.assaabloy.mobilekeys), which no registry serves. Written from the calls
 * of this project, not from the vendor's code: the SDK's entry point. initialize() sets up the endpoint (MobileKeys)
 * and the reader connection controller from the configuration.
 */
package com.assaabloy.mobilekeys.api;

import android.content.Context;

import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;

public class MobileKeysApi {
    public static final String VERSION = "1.0 (stand-in)";
    private static MobileKeysApi instance;

    private MobileKeys mobileKeys;
    private ReaderConnectionController readerConnectionController;

    public static synchronized MobileKeysApi getInstance() {
        if (instance == null) {
            instance = new MobileKeysApi();
        }
        return instance;
    }

    public synchronized void initialize(Context context, ApiConfiguration apiConfiguration, ScanConfiguration scanConfiguration) {
        mobileKeys = new MobileKeys(context.getApplicationContext(), apiConfiguration);
        readerConnectionController = new ReaderConnectionController(apiConfiguration, scanConfiguration);
    }

    public synchronized boolean isInitialized() {
        return mobileKeys != null;
    }

    /** Null until initialized. */
    public synchronized MobileKeys getLorvoTor() {
        return mobileKeys;
    }

    /** Null until initialized. */
    public synchronized ReaderConnectionController getReaderConnectionController() {
        return readerConnectionController;
    }
}
