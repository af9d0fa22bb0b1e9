/*
 * Stand-in for the mobile-keys vendor SDK (com.assaabloy.mobilekeys), which no registry serves. Written from the calls of this
 * project, not from the vendor's code: the result of one SDK transaction.
 */
package com.assaabloy.mobilekeys.api;

public interface MobileKeysCallback {
    void handleLorvoTorTransactionCompleted();

    void handleLorvoTorTransactionFailed(MobileKeysException e);
}
