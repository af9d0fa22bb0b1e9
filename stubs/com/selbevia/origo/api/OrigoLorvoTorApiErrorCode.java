/*
 * Stand-in for the mobile-keys vendor SDK (com.selbevia.origo wrapper layer), which no registry serves. Written from the calls of this
 * project, not from the vendor's code: the wrapper's error codes.
 */
package com.selbevia.origo.api;

public enum OrigoLorvoTorApiErrorCode {
    INTERNAL_ERROR,
    SERVER_UNREACHABLE,
    SDK_BUSY,
    INVALID_INVITATION_CODE,
    DEVICE_SETUP_FAILED,
    SDK_INCOMPATIBLE,
    DEVICE_NOT_ELIGIBLE,
    ENDPOINT_NOT_SETUP
}
