/*
 * Stand-in for the mobile-keys vendor SDK (com.assaabloy.mobilekeys), which no registry serves. Written from the calls of this
 * project, not from the vendor's code: the NFC settings of the SDK.
 */
package com.assaabloy.mobilekeys.api.hce;

public interface NfcParameters {
    int transactionBackOff();

    int numberOfNfcTransactionsNeeded();

    boolean attemptNfcWithScreenOff();

    AttemptNfcPredicate attemptNfcPredicate();

    int timeout();
}
