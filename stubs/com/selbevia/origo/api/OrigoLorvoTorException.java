/*
 * Stand-in for the mobile-keys vendor SDK (com.selbevia.origo wrapper layer), which no registry serves. Written from the calls of this
 * project, not from the vendor's code: the wrapper's exception around an SDK exception; a() is its error code (a corrupt vault is an internal error).
 */
package com.selbevia.origo.api;

import com.assaabloy.mobilekeys.api.MobileKeysException;

public class OrigoLorvoTorException extends Exception {
    private final OrigoLorvoTorApiErrorCode errorCode;

    public OrigoLorvoTorException(MobileKeysException cause) {
        super(cause.getMessage(), cause);
        OrigoLorvoTorApiErrorCode code;
        try {
            code = OrigoLorvoTorApiErrorCode.valueOf(cause.getErrorCode().name());
        } catch (IllegalArgumentException e) {
            code = OrigoLorvoTorApiErrorCode.INTERNAL_ERROR;
        }
        this.errorCode = code;
    }

    public OrigoLorvoTorApiErrorCode a() {
        return errorCode;
    }
}
