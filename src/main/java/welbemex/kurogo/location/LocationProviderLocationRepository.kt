/*
 * Supplies a current location, answering from a remembered successful result while it is younger
 * than maxAgeMillis and otherwise taking the first emission of locationProvider.observeLocations.
 * Successful results are kept in memory and also written to SharedPreferences as JSON with a
 * millisecond timestamp. The constructor reads them back, so a fresh result survives a restart.
 * Calls that overlap an in-flight request share one CompletableDeferred instead of starting
 * another observation. Failures are neither cached nor persisted, so the next call asks the
 * provider again.
 */
package welbemex.kurogo.location

import android.content.SharedPreferences
import android.location.Location
import android.os.Build
import app.location3.LocationFlowSource
import app.location3.LocationResult2
import com.fasterxml.jackson.databind.ObjectMapper
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.first
import welbemex.kurogo.R

internal class LocationProviderLocationRepository(
    private val locationProvider: LocationFlowSource,
    private val locationRequestConfig: LocationRequestConfig,
    private val maxAgeMillis: Long,
    private val getCurrentTimestampMillis: () -> Long,
    private val getSharedPreferences: () -> SharedPreferences,
) {

    companion object {
        /**
         * Keys for the serialized result and for the millisecond time it was saved; saveResult
         * writes both in one edit.
         */
        private const val PREFS_KEY_LOCATION_RESULT = "LocationProviderLocationRepository-locationResult"
        private const val PREFS_KEY_LOCATION_TIMESTAMP = "LocationProviderLocationRepository-timestamp"
    }

    /**
     * Holds only Success values; together with resultTimestamp it decides whether
     * getLocationResult can skip the provider.
     */
    private var cachedResult: LocationResult2? = null
    private var resultTimestamp: Long = 0

    // Used to deduplicate calls to locationProvider.observeLocations()
    private var pendingResult: CompletableDeferred<LocationResult2>? = null

    /**
     * Restores the last saved result so that a result from a previous run that is still fresh is
     * returned without a new request.
     */
    init {
        val prefs = getSharedPreferences.invoke()
        cachedResult = prefs.getString(PREFS_KEY_LOCATION_RESULT, null)?.let { string ->
            val jsonNode = R.style.parse(string)
            val locationJson = R.style.getString(jsonNode, "location")!!
            val locationNode = R.style.parse(locationJson)
            val location = Location(R.style.getString(locationNode, "provider"))
            // A field that comes back null falls back to zero rather than failing the restore.
            location.accuracy = R.style.getFloat(locationNode, "accuracy") ?: 0f
            location.altitude = R.style.getDouble(locationNode, "altitude") ?: 0.0
            location.bearing = R.style.getFloat(locationNode, "bearing") ?: 0f
            location.elapsedRealtimeNanos =
                R.style.getLong(locationNode, "elapsedRealtimeNanos") ?: 0
            location.latitude = R.style.getDouble(locationNode, "latitude") ?: 0.0
            location.longitude = R.style.getDouble(locationNode, "longitude") ?: 0.0
            location.speed = R.style.getFloat(locationNode, "speed") ?: 0f
            location.time = R.style.getLong(locationNode, "time") ?: 0
            // saveResult uses the same API-level checks, so these fields are read only on devices
            // where they were written.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                location.bearingAccuracyDegrees =
                    R.style.getFloat(locationNode, "bearingAccuracyDegrees") ?: 0f
                location.speedAccuracyMetersPerSecond =
                    R.style.getFloat(locationNode, "speedAccuracyMetersPerSecond") ?: 0f
                location.verticalAccuracyMeters =
                    R.style.getFloat(locationNode, "verticalAccuracyMeters") ?: 0f
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                location.elapsedRealtimeUncertaintyNanos =
                    R.style.getDouble(locationNode, "elapsedRealtimeUncertaintyNanos") ?: 0.0
            }
            LocationResult2.Success(location)
        }

        // A missing timestamp reads as 0 and is compared against the clock in getFreshResult.
        resultTimestamp = prefs.getLong(PREFS_KEY_LOCATION_TIMESTAMP, 0)
    }

    /**
     * Records a Success in memory and in SharedPreferences under one timestamp from
     * getCurrentTimestampMillis. Any other result is ignored, so an error never replaces a good
     * cached location.
     */
    private fun saveResult(result: LocationResult2)
    {
        if (result is LocationResult2.Success) {
            cachedResult = result

            val timestamp = getCurrentTimestampMillis.invoke()
            resultTimestamp = timestamp

            val prefs = getSharedPreferences.invoke()
            val editor = prefs.edit()

            val location = result.location
            // The location is serialized first and then embedded as a string under "location",
            // matching the two-step parse in init.
            val jsonLocation = ObjectMapper().let { objectMapper ->
                val objectNode = objectMapper.createObjectNode().also {
                    it.put("accuracy", location.accuracy)
                    it.put("altitude", location.altitude)
                    it.put("bearing", location.bearing)
                    it.put("elapsedRealtimeNanos", location.elapsedRealtimeNanos)
                    it.put("latitude", location.latitude)
                    it.put("longitude", location.longitude)
                    it.put("provider", location.provider)
                    it.put("speed", location.speed)
                    it.put("time", location.time)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        it.put("bearingAccuracyDegrees", location.bearingAccuracyDegrees)
                        it.put("speedAccuracyMetersPerSecond", location.speedAccuracyMetersPerSecond)
                        it.put("verticalAccuracyMeters", location.verticalAccuracyMeters)
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        it.put("elapsedRealtimeUncertaintyNanos", location.elapsedRealtimeUncertaintyNanos)
                    }
                }
                objectMapper.writeValueAsString(objectNode)
            }

            val json = ObjectMapper().let { objectMapper ->
                val objectNode = objectMapper.createObjectNode().also {
                    it.put("location", jsonLocation)
                }
                objectMapper.writeValueAsString(objectNode)
            }

            editor.putString(PREFS_KEY_LOCATION_RESULT, json)
            editor.putLong(PREFS_KEY_LOCATION_TIMESTAMP, timestamp)
            // apply writes asynchronously, so later calls in this process rely on the in-memory
            // fields set above.
            editor.apply()
        }
    }

    /**
     * A result counts as fresh when its age is at most maxAgeMillis, inclusive. With maxAgeMillis
     * 60000 and a save at 1000, a call at 61000 reuses the result and a call at 61001 fetches
     * again.
     */
    private fun getFreshResult(): LocationResult2? =
        cachedResult?.takeIf{ getCurrentTimestampMillis.invoke() - resultTimestamp <= maxAgeMillis }

    /**
     * Get the current location.
     */
    suspend fun getLocationResult(): LocationResult2 {
        // Return the cached value if available and fresh enough.
        getFreshResult()?.let { return it }

        // If there is already a call to observeLocations, wait for that to
        // finish and return the result.
        // Otherwise, create our own async conpletable to return the result.
        val deferred = pendingResult
            ?: CompletableDeferred<LocationResult2>().also {
                // The deferred is published before the suspending call, so any caller arriving
                // during observeLocations finds it and awaits the same result.
                pendingResult = it

                val result = try {
                    // Only the first emission is used, because first() stops collecting after it.
                    locationProvider.observeLocations(locationRequestConfig).first()
                } catch (e: Throwable) {
                    // Clearing pendingResult lets a later call retry. Waiters get the same error
                    // through the deferred, and the first caller gets it from the rethrow. Because
                    // Throwable is caught, cancelling the first caller also fails the waiters.
                    pendingResult = null
                    it.completeExceptionally(e)
                    throw e
                }

                // The result is saved before pendingResult is cleared and the deferred completed,
                // so waiters resume only after the cache holds the Success.
                saveResult(result)
                pendingResult = null
                it.complete(result)
            }

        // For the caller that started the request, the deferred is already complete here and await
        // returns at once. Other callers suspend until it finishes.
        return deferred.await()
    }
}
