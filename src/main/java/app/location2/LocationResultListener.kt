package app.location2

import android.location.Location
import com.google.android.gms.location.LocationListener
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

/**
 * Listener that resumes the continuation with a location update while it is still active.
 */
class LocationResultListener(val continuation: CancellableContinuation<Location?>) :
  LocationListener {
  override fun onLocationChanged(location: Location) {
    // A continuation may be resumed only once. The isActive check drops updates after the first
    // one or after cancellation.
    if (continuation.isActive) continuation.resume(location)
  }
}
