package com.welbemex.beacon.playservicesgeofence

import android.app.PendingIntent
import android.content.Context
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.ResolvableApiException
import com.welbemex.beacon.lifecycle.BeaconException
import com.welbemex.imodo.R
import kotlinx.parcelize.Parcelize

/**
 * A [BeaconException] representing the failure of Beacon geofencing because Google Play Services
 * was unavailable.
 */
@Parcelize
data class PlayServicesException(

    /**
     * Whether the issue can be resolved by the user, i.e. whether the error was a
     * [ResolvableApiException].
     */
    val isResolvable: Boolean,

    /** A message describing why Play Services was unavailable, to display to the user */
    override val message: String,

    /**
     * The status code returned by the Google Play Services API. Will be [null] if this exception
     * was not created from an [ApiException].
     */
    val statusCode: Int?,

    /**
     * The [PendingIntent] to dispatch to let the user resolve this exception. This will
     * be [null] if this exception was not created from a [ResolvableApiException].
     */
    val resolution: PendingIntent?
) : BeaconException(message) {

    /**
     * A plain Throwable gives isResolvable false and null statusCode and resolution. An
     * ApiException that is not a ResolvableApiException gives a status code but no resolution.
     */
    constructor(context: Context, error: Throwable) : this(
        error is ResolvableApiException,
        messageFor(context, error),
        (error as? ApiException)?.statusCode,
        (error as? ResolvableApiException)?.resolution
    )


    companion object {
        // Only RESOLUTION_REQUIRED selects the resolution message. Every other status, and any
        // error that is not an ApiException, gets the generic message.
        private fun messageFor(context: Context, error: Throwable): String =
            if ((error as? ApiException)?.statusCode ==
                CommonStatusCodes.RESOLUTION_REQUIRED) {

                context.getString(
                    R.string.play_services_failure_resolution_required_message
                )
            } else {
                context.getString(
                    R.string.play_services_failure_generic_message
                )
            }
    }
}
