/*
 * Keeps Play services geofence registrations in step with the geofence configs submitted through
 * the message stream. Each submit filters the configs on a coroutine, compares the result with the
 * last registered set, removes every registration made through the shared pending intent and, if
 * anything remains, adds one combined request. toGoogleGeofencingRequest merges configs that share
 * a geofence into a single Play services geofence, joining their transition types and taking the
 * latest end time. The cached set is shared between launched coroutines and clear(), and is read
 * and written under a lock on the service instance.
 */
package com.welbemex.beacon.playservicesgeofence

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import app.beacon.trigger.EventfulMessageStream
import geofence.model.Geofence as ModelGeofence
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofenceStatusCodes
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.GeofencingRequest
import com.welbemex.beacon.geofence.GeofenceEventPayload
import com.welbemex.beacon.geofence.GeofenceMonitoringFilter
import com.welbemex.beacon.geofence.GeofenceWithConfig
import com.welbemex.beacon.logDebug
import com.welbemex.beacon.toInt
import com.welbemex.imodo.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.observable.MutableObservable
import app.observable.ObserverList

class PlayServicesGeofenceProximityService(
    context: Context,
    private val coroutineScope: CoroutineScope,
    private val geofenceMonitoringFilter: GeofenceMonitoringFilter,
    private val getCurrentTimestampSeconds: () -> Long
) : EventfulMessageStream<GeofenceWithConfig, GeofenceEventPayload> {
    /**
     * The application context is kept so the lazily built client and pending intent do not hold on
     * to a shorter-lived context.
     */
    private val appContext = context.applicationContext

    private val geofencingClient by lazy {
        GeofencingClient(appContext)
    }

    /**
     * A fixed request code with FLAG_UPDATE_CURRENT yields the same pending intent each time, so
     * the remove and add calls always target one registration.
     */
    private val pendingIntent by lazy {
        PendingIntent.getBroadcast(
            appContext,
            R.id.play_services_geofence_broadcast_receiver_pending_intent,
            Intent(appContext, GeofenceBroadcastReceiver::class.java),
            // Play services fills in the transition extras, so the intent must stay mutable.
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        )
    }

    // Removes every geofence registered with this service's pending intent
    fun registerGeofences() {
        geofencingClient.removeGeofences(pendingIntent)
    }

    /**
     * Resetting the cache first means the next submit registers again, even when its filtered set
     * equals the one that was active before.
     */
    override fun clear() {
        geofences = null
        registerGeofences()
    }

    suspend fun start() {
        logDebug("start()")
    }

    /**
     * Holds the last filtered set handed to Play services. It is null before the first submit and
     * after clear(), so any later set, even an empty one, counts as a change.
     */
    private var geofences: Collection<GeofenceWithConfig>? = null

    override suspend fun flush() {
        // no-op
    }

    override fun submit(items: Collection<GeofenceWithConfig>) {
        logDebug("update() with ${items.size} geofence(s)")

        // Filtering and registration run on the coroutine scope, so submit returns before
        // registrations change.
        coroutineScope.launch {
            val filteredGeofences = geofenceMonitoringFilter.getFilteredGeofences(items)
            synchronized(this@PlayServicesGeofenceProximityService) {
                // This compares collection contents. If the same filtered configs are submitted
                // twice, the second call does no remove or add.
                if (geofences == filteredGeofences) {
                    // ignore no change
                    return@launch
                }
                geofences = filteredGeofences
                // Close existing geofence registrations
                registerGeofences()
                // With nothing left after filtering, the removal above is the only effect and no
                // geofences stay registered.
                if (filteredGeofences.isEmpty()) return@launch
                val googleGeofencingRequest = filteredGeofences.toGoogleGeofencingRequest()

                geofencingClient.addGeofences(googleGeofencingRequest, pendingIntent)
                    ?.apply {
                        addOnSuccessListener {
                            logDebug("Successfully added geofences")
                        }
                        addOnFailureListener {
                            @Suppress("DEPRECATION")
                            val errorDescription = when (val statusCode = (it as? ApiException)?.statusCode) {
                                GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE -> "GEOFENCE_NOT_AVAILABLE"
                                GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES -> "GEOFENCE_TOO_MANY_GEOFENCES"
                                GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS -> "GEOFENCE_TOO_MANY_PENDING_INTENTS"
                                null -> null
                                else -> CommonStatusCodes.getStatusCodeString(statusCode)
                            }

                            logDebug("Error adding geofences: $errorDescription", it)
                        }
                    }
            }

        }
    }

    private fun Collection<GeofenceWithConfig>.toGoogleGeofencingRequest(): GeofencingRequest {
        val geofencingRequests = mutableListOf<Geofence>()

        // Used to turn end timestamps into expiration durations
        val currentTimeSeconds = getCurrentTimestampSeconds()

        // Configs are grouped by geofence equality, so several configs for one geofence become one
        // Play services geofence with that request id.
        val geofences = map { it.geofence }.distinct()

        val transitionTypes: Map<ModelGeofence, List<Pair<GeofenceWithConfig.GeofenceTransition, Long?>>> =
            geofences.associateWith { geofence ->
                this.filter { it.geofence == geofence }.map { it.eventType to it.endTimestampSeconds }
            }

        // Example with the time now at 1000: an ENTER config ending at 1200 and an EXIT config
        // ending at 1600 combine into ENTER or EXIT with a latest end of 1600. If either config
        // had a null end, the geofence would never expire.
        transitionTypes.forEach { (geofence, transitionTypes) ->
            val relevantTransitionTypes = transitionTypes.map { it.first }
            // If any config has no end timestamp, the geofence never expires.
            val longestExpirationTimestampSeconds =
                if (transitionTypes.any { it.second == null }) null
                else transitionTypes.mapNotNull { it.second }.maxOrNull()

            // The transitions are OR-ed as bit flags. Each grouped geofence has at least one
            // config, so the ENTER fallback below covers only an empty list.
            var initialTrigger: Int? = relevantTransitionTypes.firstOrNull()?.let { it.toInt() }
            relevantTransitionTypes.drop(1).forEach {
                initialTrigger = initialTrigger!!.or(it.toInt())
            }

            // From the example, (1600 - 1000) * 1000 gives 600000 ms. A result of zero or less
            // becomes NEVER_EXPIRE.
            val expirationDurationMillis =
                (longestExpirationTimestampSeconds?.minus(currentTimeSeconds))?.times(1000)
                    ?.takeIf { it > 0 } ?: Geofence.NEVER_EXPIRE

            val googleGeofencing = Geofence.Builder()
                .setRequestId(geofence.requestId)
                .setTransitionTypes(initialTrigger ?: Geofence.GEOFENCE_TRANSITION_ENTER)
                .setCircularRegion(
                    geofence.latitude,
                    geofence.longitude,
                    geofence.radius.toFloat()
                )
                .setExpirationDuration(expirationDurationMillis)
                .build()
            geofencingRequests.add(googleGeofencing)
        }

        // INITIAL_TRIGGER_ENTER makes Play services report an enter at once for geofences the
        // device is already inside when they are registered.
        return GeofencingRequest.Builder()
            .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
            .addGeofences(geofencingRequests)
            .build()
    }

    /**
     * getEvents returns this one instance on every call, so all observers share it.
     */
    private val events: MutableObservable<GeofenceEventPayload> = ObserverList()

    override fun getEvents(): MutableObservable<GeofenceEventPayload> = events
}
