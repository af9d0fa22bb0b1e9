/*
 * Parameters for a location request; timeoutMillis may be null.
 */
package welbemex.kurogo.location

data class LocationRequestConfig(
    val accuracy: Accuracy,
    val intervalMillis: Long,
    val fastestIntervalMillis: Long,
    val minimumDistanceMeters: Float,
    val timeoutMillis: Long?
) {
    enum class Accuracy { HIGH, MEDIUM, LOW, UNSPECIFIED }
}
