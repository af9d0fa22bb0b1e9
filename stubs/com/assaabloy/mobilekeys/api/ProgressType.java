/*
 * Stand-in for the mobile-keys vendor SDK (com.assaabloy.mobilekeys), which no registry serves. Written from the calls of this
 * project, not from the vendor's code: the kind of a progress step of an endpoint update (the app matches ordinals 1, 3, 4, 5).
 */
package com.assaabloy.mobilekeys.api;

public enum ProgressType {
    SERVER_CONTACTED,
    ENDPOINT_STATE_CHANGED,
    POLL,
    KEY_UPDATED,
    KEY_ISSUED,
    KEY_REVOKED
}
