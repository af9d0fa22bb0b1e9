/*
 * Carries either a delivered Location or the RequestLocationException that took its place.
 */
package app.location3

import android.location.Location
import welbemex.kurogo.location.RequestLocationException

sealed class LocationResult2 {
    data class Success(val location: Location) : LocationResult2()
    data class Failure(val error: RequestLocationException) : LocationResult2()
}
