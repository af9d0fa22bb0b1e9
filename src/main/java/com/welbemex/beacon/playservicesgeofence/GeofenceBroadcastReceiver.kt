/*
 * Receives geofence broadcasts from Google Play Services location and republishes each triggering
 * geofence as a GeofenceEventPayload on the geofence event stream, which it gets from the service
 * locator. onReceive reads the error code, transition and triggering location from the intent
 * extras, and the triggering geofences through GeofencingEvent, then passes them all to
 * handleGeofencingEvent. That method publishes only when no error code is present and the
 * transition maps to enter, exit or dwell. When an error code is present, it is logged and nothing
 * is published.
 */
package com.welbemex.beacon.playservicesgeofence

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.location.Location
import app.beacon.trigger.EventfulMessageStream
import e.j.b.locator.ServiceLocator
import com.welbemex.beacon.geofence.GeofenceEventPayload
import com.welbemex.beacon.geofence.GeofenceWithConfig
import com.welbemex.beacon.logDebug
import com.welbemex.beacon.logError
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingEvent

/*
 * Publishes geofence transition events to the geofence event stream, so consuming classes can
 * react to them.
 */
class GeofenceBroadcastReceiver: BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        logDebug("GeofenceBroadcastReceiver.onReceive")

        if (intent == null) {
            return
        }

        val geofenceEvents =
            ServiceLocator.getComponent(context).geofenceStore

        // When the extra is absent, the default is -1, which handleGeofencingEvent treats as
        // success.
        val errorCode = intent.getIntExtra(
            "gms_error_code",
            -1
        )

        // Unknown transitions are treated as unset.
        val transition = intent.getIntExtra(
            "com.google.android.location.intent.extra.transition",
            -1
        ).takeUnless {
            // For example, a transition of 8 fails all three checks, so takeUnless yields null and
            // the elvis turns it into -1. Values 1, 2 and 4 pass through unchanged.
            it == -1 ||
                    it != 1 &&
                    it != 2 &&
                    it != 4
        } ?: -1
        // Each geofence arrives as the bytes of a marshalled Parcel, which GeofencingEvent reads.
        val geofences = GeofencingEvent.fromIntent(intent)?.triggeringGeofences

        val location = intent.getParcelableExtra<Location>(
            "com.google.android.location.intent.extra.triggering_location"
        )
        handleGeofencingEvent(
            errorCode, transition, geofences, location, geofenceEvents
        )
    }

    private fun handleGeofencingEvent(
        errorCode: Int,
        transition: Int,
        geofences: List<Geofence>?,
        triggeringLocation: Location?,
        geofenceEvents: EventfulMessageStream<GeofenceWithConfig, GeofenceEventPayload>
    ) {
        if (errorCode == -1) {
            logDebug(
                "handleGeofencingEvent(), geofenceTransition: $transition")

            val eventType: GeofenceEventPayload.EventType? =
                when (transition) {
                    // Record geofence events.
                    1 -> GeofenceEventPayload.EventType.ENTER
                    2 -> GeofenceEventPayload.EventType.EXIT
                    4 -> GeofenceEventPayload.EventType.DWELL

                    else -> null
                }

            if (eventType != null) {
                // Each geofence gets its own payload, keyed by its requestId, and the payloads are
                // set one after another on the same events value.
                for (geofence in geofences!!) {
                    geofenceEvents
                        .getEvents()
                        .setValue(GeofenceEventPayload(
                            geofence.requestId,
                            eventType

                        ))
                }
            }
        } else {
            // The error is logged without a throwable.
            logError(
                "handleGeofencingEvent(), errorCode: $errorCode",
                null
            )
        }
    }
}
