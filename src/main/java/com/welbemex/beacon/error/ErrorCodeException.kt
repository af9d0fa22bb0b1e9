package com.welbemex.beacon.error

/**
 * Failure reasons.
 */
class ErrorCodeException(val code: Int, override val message: String) : Exception(message)
