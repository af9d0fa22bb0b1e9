/*
 * Stand-in for the mobile-keys vendor SDK (com.assaabloy.mobilekeys), which no registry serves. Written from the calls of this
 * project, not from the vendor's code: the error codes of the SDK.
 */
package com.assaabloy.mobilekeys.api;

public enum MobileKeysApiErrorCode {
    INTERNAL_ERROR,
    SERVER_UNREACHABLE,
    SDK_BUSY,
    INVALID_INVITATION_CODE,
    DEVICE_SETUP_FAILED,
    SDK_INCOMPATIBLE,
    DEVICE_NOT_ELIGIBLE,
    ENDPOINT_NOT_SETUP,
    VAULT_CORRUPT
}
