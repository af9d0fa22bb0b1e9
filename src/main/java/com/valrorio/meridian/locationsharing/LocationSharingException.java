package com.valrorio.meridian.locationsharing;

/**
 * This is the exception type thrown by all the location sharing operations.
 */
public class LocationSharingException extends Exception {

    /**
     * Either the code and message are set (from wrapError) or only the throwable is, depending on
     * the constructor.
     */
    public String errorCode;
    public String errorMessage;
    public Throwable throwable;

    public LocationSharingException(Throwable throwable) {
        // The throwable is kept in a field, not passed to Exception, so getCause() and
        // getMessage() return null; callers must use getThrowable().
        this(null, null, throwable);
    }

    /**
     * Returns the error code associated with the error.
     *
     * @return The error code
     */
    public String getErrorCode() {
        return errorCode;
    }

    /**
     * Returns the error message associated with the error.
     *
     * @return The error message
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Returns the cause throwable associated with this exception.
     *
     * @return The throwable
     */
    public Throwable getThrowable() {
        return throwable;
    }

    public LocationSharingException(String errorCode, String errorMessage) {
        this(errorCode, errorMessage, null);
    }

    public LocationSharingException(String errorCode, String errorMessage, Throwable throwable) {

        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.throwable = throwable;
    }

}
