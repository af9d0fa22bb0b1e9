/*
 * Saves a location from the stream as JSON in SharedPreferences and rebuilds it for lastLocation,
 * while awaitLocation suspends until the stream reports a location. The preferences provider may
 * return null; then nothing is saved and lastLocation is null. Only the basic Location fields are
 * stored, without the API-level accuracy fields.
 */
package welbemex.kurogo.location

import android.content.SharedPreferences
import android.location.Location
import androidx.core.content.edit
import app.location3.LocationFetcher
import app.location3.LocationStream
import app.observable.Observable
import app.observable.SelfRemovingObserver
import com.fasterxml.jackson.databind.ObjectMapper
import kotlinx.coroutines.suspendCancellableCoroutine
import welbemex.kurogo.R
import kotlin.coroutines.resume

internal class LocationRepositoryImpl(
    private val locationStream: LocationStream,
    private val getSharedPreferences: () -> SharedPreferences?,
    private val getCurrentTimestampSeconds: () -> Long
) : LocationFetcher {
    private val locationSource: Observable<Location> = locationStream

    companion object {
        /**
         * Key shared by the listener in init and the lastLocation getter.
         */
        internal const val PREFS_KEY_LAST_KNOWN_LOCATION = "lastKnownLocation"
    }

    init {
        // The listener is registered once, at construction, so the saved location is written here
        // and not by awaitLocation.
        locationStream.addSingleUpdateListener { location ->
            getSharedPreferences.invoke()?.also { prefs ->
                prefs.edit {
                    // The androidx edit block applies the change when the block returns.
                    val json = ObjectMapper().let { objectMapper ->
                        val objectNode = objectMapper.createObjectNode().also {
                            it.put("provider", location.provider)
                            it.put("accuracy", location.accuracy)
                            it.put("altitude", location.altitude)
                            it.put("bearing", location.bearing)
                            it.put("elapsedRealtimeNanos", location.elapsedRealtimeNanos)
                            it.put("latitude", location.latitude)
                            it.put("longitude", location.longitude)
                            it.put("speed", location.speed)
                            it.put("time", location.time)
                        }
                        objectMapper.writeValueAsString(objectNode)
                    }

                    putString(PREFS_KEY_LAST_KNOWN_LOCATION, json)
                }
            }
        }
    }

    /**
     * Reads the saved JSON on every access instead of caching it, so the value reflects the most
     * recent write.
     */
    override val lastLocation: Location?
        get() = getSharedPreferences.invoke()?.let { prefs ->
            prefs.getString(PREFS_KEY_LAST_KNOWN_LOCATION, null)?.let { json ->
                val root = ObjectMapper().readTree(json)

                // Every field is required through !!. If one is missing, runCatching catches the
                // exception and the getter returns null instead of a partly filled Location.
                runCatching {
                    Location(R.style.getString(root, "provider")!!).also {
                        it.accuracy = R.style.getFloat(root, "accuracy")!!
                        it.altitude = R.style.getDouble(root, "altitude")!!
                        it.bearing = R.style.getFloat(root, "bearing")!!
                        it.elapsedRealtimeNanos = R.style.getLong(root, "elapsedRealtimeNanos")!!
                        it.latitude = R.style.getDouble(root, "latitude")!!
                        it.longitude = R.style.getDouble(root, "longitude")!!
                        it.speed = R.style.getFloat(root, "speed")!!
                        it.time = R.style.getLong(root, "time")!!
                    }
                }.getOrNull()
            }
        }

    /**
     * Resumes with the location handed to the observer, which is built from the callback and
     * locationStream.
     */
    override suspend fun awaitLocation(): Location = suspendCancellableCoroutine { continuation ->
        locationStream.observe(SelfRemovingObserver({ location ->
            continuation.resume(location)
        }, locationStream))
    }
}
