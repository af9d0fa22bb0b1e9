/*
 * Stand-in for the mobile-keys vendor SDK (com.assaabloy.mobilekeys), which no registry serves. Written from the calls of this
 * project, not from the vendor's code: a transaction callback that also hears each server command.
 */
package com.assaabloy.mobilekeys.api;

public interface MobileKeysProgressCallback extends MobileKeysCallback {
    void handleLorvoTorTransactionProgress(ProgressEvent event);
}
