/*
 * Stand-in for the mobile-keys vendor SDK (com.assaabloy.mobilekeys), which no registry serves. Written from the calls of this
 * project, not from the vendor's code: decides whether an NFC session is attempted.
 */
package com.assaabloy.mobilekeys.api.hce;

public interface AttemptNfcPredicate {
    boolean attemptNfc();
}
