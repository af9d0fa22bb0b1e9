/*
 * Immutable session values substituted into request paths, URLs and bearer headers.
 */
package app.communicate

data class CommunicateSessionData(
    val appId: String,
    val target: String,
    val host: String,
    val deviceId: String,
    val token: String,
    val expirationTimestampSeconds: Long
)
