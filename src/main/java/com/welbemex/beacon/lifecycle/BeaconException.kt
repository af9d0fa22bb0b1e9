/*
 * Abstract base for Parcelable exceptions with a message and optional cause.
 */
package com.welbemex.beacon.lifecycle

import android.os.Parcelable

abstract class BeaconException(message: String, inner: Exception? = null) : Exception(message, inner), Parcelable
