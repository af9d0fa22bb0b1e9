/*
 * Turns a request config into a flow of location results backed by Play Services fused location.
 * Each collection first runs a location settings check. If that check needs user action, it
 * launches the resolution intent from the current activity and waits for the matching activity
 * result before it starts updates; if the user refuses, it emits a denial failure instead. Updates
 * come from a callbackFlow that registers a location callback and a lifecycle observer, which
 * stops and restarts updates as the foreground state changes; both are removed when the flow
 * closes. Two nullable deferred fields hold in-flight settings and resolution work so that
 * overlapping collectors await one outcome.
 */
package welbemex.kurogo.location

import android.app.Activity
import android.os.Looper
import androidx.databinding.Observable
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.welbemex.imodo.R
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import welbemex.kurogo.activity.ActivityLifecycleMonitor
import welbemex.kurogo.collectWithTimeout
import app.activityresult.ActivityResult
import app.location3.LocationFlowSource
import app.location3.LocationResult2
import app.location3.LocationResult2.Failure
import app.location3.LocationResult2.Success

@OptIn(ExperimentalCoroutinesApi::class)
class PlayServicesLocationProvider(
  private val activityLifecycleMonitor: ActivityLifecycleMonitor,
  private val activityResult: Flow<ActivityResult?>
) : LocationFlowSource {
  /**
   * Non-null only while a settings check is pending; the completion listener clears it, so the
   * next call starts a fresh check.
   */
  private var locationEnabled: CompletableDeferred<Unit>? = null
  /**
   * Non-null only while a resolution dialog is awaiting its result; both the success and failure
   * paths clear it.
   */
  private var resolutionResult: CompletableDeferred<Boolean>? = null

  override fun observeLocations(locationRequestConfig: LocationRequestConfig): Flow<LocationResult2> {
    val locationRequest = LocationRequest.create().apply {
      priority = when (locationRequestConfig.accuracy) {
        LocationRequestConfig.Accuracy.HIGH -> LocationRequest.PRIORITY_HIGH_ACCURACY
        LocationRequestConfig.Accuracy.MEDIUM -> LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
        LocationRequestConfig.Accuracy.LOW -> LocationRequest.PRIORITY_LOW_POWER
        LocationRequestConfig.Accuracy.UNSPECIFIED -> LocationRequest.PRIORITY_NO_POWER
      }
      interval = locationRequestConfig.intervalMillis
      fastestInterval = locationRequestConfig.fastestIntervalMillis
      smallestDisplacement = locationRequestConfig.minimumDistanceMeters
    }

    // The flow is cold, so every collector runs its own settings check and its own update stream.
    return flow {
      suspend fun sendPlayServicesLocation() {
        // Results are forwarded as they arrive, and the second lambda emits a Timeout failure,
        // using the config's timeoutMillis.
        getPlayServicesLocation(locationRequest).collectWithTimeout(
          locationRequestConfig.timeoutMillis,
          { emit(it) },
          { emit(Failure(RequestLocationException.Timeout)) }
        )
      }

      try {
        requestEnableLocationService(locationRequest)
        sendPlayServicesLocation()
      } catch (e: ApiException) {
        // Only RESOLUTION_REQUIRED is handled, and the cast below relies on that status arriving
        // as a ResolvableApiException; any other status is rethrown to the collector.
        if (e.statusCode == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
          if (requestResolution(e as ResolvableApiException)) {
            // After the user accepts, the settings check is not run again and updates start
            // directly.
            sendPlayServicesLocation()
          } else {
            emit(Failure(RequestLocationException.UserDeniedEnablingLocationService))
          }
        } else {
          throw e
        }
      }
    }
  }

  // Concurrent callers share one pending location settings check.
  private suspend fun requestEnableLocationService(request: LocationRequest) {
    val activity = activityLifecycleMonitor.awaitActivity()
    val applicationContext = activity.applicationContext
    var enabled = locationEnabled
    if (enabled == null) {
      enabled = CompletableDeferred()
      locationEnabled = enabled
      LocationServices
        .getSettingsClient(applicationContext)
        .checkLocationSettings(
          LocationSettingsRequest.Builder()
            .addLocationRequest(request)
            .setAlwaysShow(true)
            .build())
        .addOnCompleteListener { task ->
          locationEnabled = null
          // A failed task hands its exception to every awaiter, so each caller's await rethrows it
          // and reaches the catch in observeLocations.
          val exception = task.exception
          if (exception == null) {
            enabled.complete(Unit)
          } else {
            enabled.completeExceptionally(exception)
          }
        }
    }
    enabled.await()
  }

  // Concurrent callers share one pending resolution request.
  private suspend fun requestResolution(exception: ResolvableApiException): Boolean {
    var result = resolutionResult
    if (result == null) {
      result = CompletableDeferred()
      resolutionResult = result
      try {
        val activity = activityLifecycleMonitor.awaitActivity()
        // The request code is read from a resource so that the result filter below can match the
        // dialog's reply.
        val requestCode = activity.resources.getInteger(
          R.integer.play_services_location_service_resolution_request_code)
        exception.resolution?.let {
          activity.startIntentSenderForResult(
            it.intentSender,
            requestCode,
            null,
            0,
            0,
            0,
          )
        }
        // Takes the first non-null result whose request code matches; RESULT_OK counts as
        // accepted, and any other result code counts as refused.
        val resolved = activityResult
          .filterNotNull()
          .filter { it.requestCode == requestCode }
          .map { it.resultCode == Activity.RESULT_OK }
          .first()
        resolutionResult = null
        result.complete(resolved)
      } catch (e: Throwable) {
        resolutionResult = null
        result.completeExceptionally(e)
        throw e
      }
    }
    // The first caller awaits its own completed deferred, while later callers suspend until that
    // caller's outcome arrives.
    return result.await()
  }

  private fun getPlayServicesLocation(request: LocationRequest): Flow<LocationResult2> =
    callbackFlow<LocationResult2> {
      val activity = activityLifecycleMonitor.awaitActivity()
      val applicationContext = activity.applicationContext
      val locationClient = LocationServices.getFusedLocationProviderClient(applicationContext)
      val callback = LocationResultCallback(this)
      val resumeCallback = ResumeCallback(locationClient, callback, request)
      // Callbacks are delivered on the main looper.
      locationClient.requestLocationUpdates(request, callback, Looper.getMainLooper())
      activityLifecycleMonitor.addOnPropertyChangedCallback(resumeCallback)
      // The producer stays open until the collector stops, then both the location updates and the
      // lifecycle observer are removed.
      awaitClose {
        locationClient.removeLocationUpdates(callback)
        activityLifecycleMonitor.removeOnPropertyChangedCallback(resumeCallback)
      }
    }

  // Resumes or pauses location updates when the monitor's foreground state changes.
  private inner class ResumeCallback(
    private val locationClient: FusedLocationProviderClient,
    private val locationCallback: LocationCallback,
    private val request: LocationRequest
  ) : Observable.OnPropertyChangedCallback() {
    override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
      // Only property id 1 is acted on; all other ids are ignored.
      if (propertyId == 1) {
        if (activityLifecycleMonitor.isInForeground()) {
          // The same callback instance is registered again, so the removal in awaitClose still
          // matches it.
          locationClient.requestLocationUpdates(
            request,
            locationCallback,
            Looper.getMainLooper()
          )
        } else {
          locationClient.removeLocationUpdates(locationCallback)
        }
      }
    }
  }

  /**
   * Accepts the callbackFlow scope for LocationResult2 because a producer of a supertype can also
   * take Success values.
   */
  private class LocationResultCallback(private val producer: ProducerScope<Success>):
    LocationCallback() {
    override fun onLocationResult(result: LocationResult?) {
      // Only the newest location of each batch is sent; a null result or a null lastLocation sends
      // nothing, and the trySend result is not checked.
      result?.lastLocation?.let {
        producer.trySend(Success(it))
      }
    }
  }
}
