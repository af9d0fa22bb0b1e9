/*
 * Lists seven error codes covering decryption, encryption, missing or nil keys, and device ID
 * HMAC.
 */
package com.selbevia.origo.statistics;

public enum FileSystemProtectionFailedEvent$EventError {
    DECRYPTION_ERROR,
    ENCRYPTION_ERROR,
    NO_KEYS_DECRYPTION,
    NO_KEYS_ENCRYPTION,
    DEVICE_ID_HMAC,
    NIL_KEY_DECRYPTION,
    NIL_KEY_ENCRYPTION
}
