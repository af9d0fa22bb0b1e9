/*
 * A circular fence with an id, a centre and a radius, made Parcelable through the parcelize
 * plugin.
 */
package geofence.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class Geofence(val requestId: String, val latitude: Double, val longitude: Double, val radius: Float) :
  Parcelable
