/*
 * Stand-in for the mobile-keys vendor SDK (com.assaabloy.seos), which no registry serves. Written from the calls of this
 * project, not from the vendor's code: the SEOS privacy keyset (the keys live in the SDK's secure storage, not here).
 */
package com.assaabloy.seos.access.auth;

public class GenesisPrivacyKeyset {
}
