/*
 * Stand-in for the mobile-keys vendor SDK (com.assaabloy.mobilekeys), which no registry serves. Written from the calls of this
 * project, not from the vendor's code: decides from each reader scan whether to open; the SDK tells it of its life and sessions.
 */
package com.assaabloy.mobilekeys.api.ble;

public abstract class OpeningTrigger {
    public abstract OpeningTriggerAction onScanReceived(Reader reader);

    public void onCreate() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onReadersInRange() {
    }

    public void onNoReadersInRange() {
    }

    public void onSessionFinished(String readerId, OpeningStatus status, OpeningType openingType) {
    }
}
