/*
 * Helper functions for a proximity-messaging layer. They bridge the beacon storage rows, AltBeacon
 * regions and the app's beacon, region and geofence models, and decide whether a message may fire
 * based on its recurrence window, foreground flag and time bounds. replaceMessages empties the
 * store and rewrites every message with its beacons and geofences under one lock on the store.
 * showNotification posts a tappable alert on the proximity channel. Logging goes through two
 * global hooks that stay silent until a host assigns them.
 */
package com.welbemex.beacon

import android.Manifest
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import app.beacon.storage.BeaconStore
import app.beacon.storage.BeaconTable
import app.beacon.storage.GeofenceTable
import com.welbemex.beacon.geofence.GeofenceWithConfig.GeofenceTransition
import com.welbemex.beacon.common.message.Message
import com.welbemex.imodo.R
import welbemex.kurogo.applyBigPicture
import welbemex.kurogo.createBuilder
import org.altbeacon.beacon.Identifier
import org.altbeacon.beacon.Region
import geofence.model.Geofence as DatabaseGeofence
import app.beacon.model.Beacon
import app.beacon.model.Region as Region2
import e.j.b.c.repository.BeaconDataSource
import app.beacon.trigger.MessagesByTimeResult

/**
 * Global hook that logDebug calls with its receiver, message and throwable; while null, debug
 * output is dropped.
 */
@JvmField
var debugLogger: ((Any, String?, Throwable?) -> Unit)? = null

/**
 * Same contract as debugLogger, but fed by logError.
 */
@JvmField
var errorLogger: ((Any, String?, Throwable?) -> Unit)? = null

/**
 * Codes ENTER as 1 and EXIT as 2; the when has no else branch, so a new transition constant must
 * get a code here before this compiles.
 */
internal fun GeofenceTransition.toInt(): Int {
    return when (this) {
        GeofenceTransition.ENTER -> 1
        GeofenceTransition.EXIT -> 2
    }
}

/**
 * A null major or minor identifier stays null in the resulting Beacon.
 */
internal fun BeaconTable.toModoBeacon(): Beacon {
    return Beacon.create(
        uuid,
        majorIdentifier?.toInt(),
        minorIdentifier?.toInt(),
        latitude,
        longitude
    )
}

/**
 * The !! throws NullPointerException when the region has no first identifier; missing second or
 * third identifiers pass through as null.
 */
internal fun Region.toModoRegion(): Region2 {
    return Region2(
        uniqueId,
        id1?.toString()!!,
        id2?.toInt(),
        id3?.toInt()
    )
}

/**
 * Radius is narrowed to Float for the model and widened back to Double in addGeofenceToMessage.
 */
internal fun GeofenceTable.toModoGeofence(): DatabaseGeofence {
    return DatabaseGeofence(id, latitude, longitude, radius.toFloat())
}

/**
 * A message with no trigger type is treated as firing on ENTER.
 */
internal fun Message.Trigger.TriggerType?.defaultTriggerType(): Message.Trigger.TriggerType {
    return this ?: Message.Trigger.TriggerType.ENTER
}

// region Extensions

/**
 * Checks if the specified [Message] has been triggered within its [Message.Trigger.minimumRecurringSeconds].
 *
 * Returns [true] if the message has been triggered, [false] otherwise.
 */
internal fun Message.hasBeenTriggeredWithinRecurringWindow(
    nowSeconds: Long,
    getLastTriggerTimestampSeconds: (Message) -> Long?
): Boolean {
    // Without a minimum recurring duration the message is never suppressed.
    val minimumRecurringDuration = trigger.minimumRecurringSeconds ?: return false

    // A message with no recorded last trigger has not fired yet, so it is not suppressed.
    val lastTimestamp = getLastTriggerTimestampSeconds(this) ?: return false
    val durationSeconds = nowSeconds - lastTimestamp

    // -1 suppresses forever once fired; otherwise, with a minimum of 3600, a last trigger at 1000
    // and now at 2000, 1000 seconds have passed and 3600 > 1000 gives true; at exactly 3600
    // seconds it returns false.
    return minimumRecurringDuration == -1L || minimumRecurringDuration > durationSeconds
}

/**
 * Checks if the message should be triggered based on [Message.Trigger.isForegroundOnly] and [isAppRunningInForeground].
 *
 * Returns [true] if the message should be triggered, [false] otherwise.
 */
internal fun Message.isValidForAppForegroundState(isAppRunningInForeground: () -> Boolean): Boolean
{
    // The foreground check runs only for foreground-only messages because || short-circuits.
    return !trigger.isForegroundOnly || isAppRunningInForeground()
}

/**
 * The receiver is passed as the log source; with no hook set this does nothing.
 */
fun <T : Any> T.logError(message: String? = null, throwable: Throwable? = null) {
    errorLogger?.invoke(this, message, throwable)
}

fun <T : Any> T.logDebug(message: String? = null, throwable: Throwable? = null) {
    debugLogger?.invoke(this, message, throwable)
}

// endregion

internal fun Context.hasBackgroundLocationPermission(): Boolean {
    // Before Android 10 no separate background location permission exists, so a fine location
    // grant is enough.
    return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
        hasForegroundLocationPermission()
    } else {
        hasPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
    }
}

internal fun Context.hasForegroundLocationPermission(): Boolean
{
    // Only fine location counts; a coarse-only grant returns false.
    return hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
}

internal fun Context.hasPermission(permissionName: String): Boolean
{
    return ContextCompat.checkSelfPermission(this, permissionName) == PackageManager.PERMISSION_GRANTED
}

internal suspend fun BeaconDataSource.getMessagesByTime(time: Long): MessagesByTimeResult
{
    // Each message is sorted into a list by its trigger's start and end bounds against the given
    // time.
    val allMessages = loadBeacons()

    // Past needs an end strictly before time, so a message ending exactly at time is not past.
    val pastMessages = allMessages.filter { message ->
        val end = message.trigger.endTimestampSeconds

        end != null && end < time
    }

    // A missing bound is open; at time 100, start 50 and end 150 make the message current.
    val currentMessages = allMessages.filter { message ->
        val start = message.trigger.startTimestampSeconds
        val end = message.trigger.endTimestampSeconds
        (start == null || start <= time) && (end == null || end > time)
    }

    // Future needs a start strictly after time; == true turns a null start into false.
    val futureMessages = allMessages.filter { message ->
        message.trigger.startTimestampSeconds?.let { it > time } == true
    }

    return MessagesByTimeResult(pastMessages, currentMessages, futureMessages)
}

/**
 * A null major or minor id becomes a null Identifier, which AltBeacon treats as matching any
 * value.
 */
fun Region2.toAltBeaconRegion(): Region {
    return Region(
        id,
        Identifier.parse(beaconUuid),
        beaconMajorId?.let { Identifier.fromInt(it) },
        beaconMinorId?.let { Identifier.fromInt(it) }
    )
}

/**
 * Adds the specified [Beacon] to the specified [Message].
 */
internal fun BeaconStore.addBeaconToMessage(
    beacon: Beacon,
    message: Message
) {
    // Locking on the store keeps the location row and its association together for other callers
    // that lock the same store.
    synchronized(this) {
        insertBeaconLocation(
            beacon.uuid,
            beacon.majorIdentifier?.toLong(),
            beacon.minorIdentifier?.toLong(),
            beacon.latitude,
            beacon.longitude
        )

        // Associates the beacon with this message.
        insertBeacon(
            message.id,
            beacon.uuid,
            beacon.majorIdentifier?.toLong(),
            beacon.minorIdentifier?.toLong()
        )
    }
}

/**
 * Adds the specified [DatabaseGeofence] to the specified [Message].
 */
internal fun BeaconStore.addGeofenceToMessage(
    geofence: DatabaseGeofence,
    message: Message
) {
    // Locked like addBeaconToMessage so the geofence row and its link to the message are written
    // together.
    synchronized(this) {
        insertGeofence(
            geofence.requestId,
            geofence.latitude,
            geofence.longitude,
            geofence.radius.toDouble()
        )

        // Associates the geofence with this message.
        markMessageSent(
            message.id,
            geofence.requestId
        )
    }
}

/**
 * Adds the specified [Message] to the database.
 */
internal fun BeaconStore.addMessage(
    message: Message,

) {
    // Holds no lock of its own; replaceMessages calls it from inside its synchronized block.
    val trigger = message.trigger
    val content = message.content
    insertMessage(
        id = message.id,
        type = message.type,
        startTimestampSeconds = trigger.startTimestampSeconds,
        endTimestampSeconds = trigger.endTimestampSeconds,
        foregroundOnly = when (trigger.isForegroundOnly) {
            // The flag is stored as 1 or 0; any value other than true is stored as 0.
            true -> 1
            else -> 0
        }.toLong(),
        triggerType = trigger.type,
        triggerDistanceMeters = trigger.triggerDistanceMeters?.toDouble(),
        minimumRecurringSeconds = trigger.minimumRecurringSeconds,

        title = content.title,
        body = content.body,
        link = content.link,
        imageUrl = content.imageUrl,
        imageDescription = content.imageDescription
    )
}

/**
 * Replaces all stored data with the specified [Message]s.
 */
internal fun BeaconStore.replaceMessages(
    messages: Collection<Message>
) {
    // The whole wipe and rewrite runs under one lock; the nested synchronized calls on the same
    // store re-enter it without blocking.
    synchronized(this) {
        // Stored data is emptied first so messages missing from the input disappear; an empty
        // collection leaves the store empty.
        clearGeofences()
        clearMessages()
        clear()

        // Each message is inserted before the beacons and geofences that reference its id.
        messages.forEach { message ->
            addMessage(message)

            // Add beacons to the message DB.
            message.beacons.forEach { beacon ->
                addBeaconToMessage(beacon, message)
            }

            message.geofences.forEach { geofence ->
                addGeofenceToMessage(geofence, message)
            }
        }
    }
}

internal fun showNotification(
    context: Context,
    intent: Intent,
    requestCode: Int,
    notificationId: Int,
    title: String,
    body: String,
    tickerText: String,
    smallImageBitmap: Bitmap? = null
) {
    val channelId = context.getString(R.string.proximity_notification_channel_id)
    val channelName = context.getString(R.string.proximity_notification_channel_name)
    // On Android 8 and above the channel is created with high importance; older versions get the
    // default notification priority.
    val channelImportance = when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> NotificationManager.IMPORTANCE_HIGH
        else -> NotificationCompat.PRIORITY_DEFAULT
    }

    val notificationManager = NotificationManagerCompat.from(context)
    // FLAG_UPDATE_CURRENT swaps in the new intent's extras when a pending intent with the same
    // request code exists; FLAG_IMMUTABLE stops the receiver from changing it.
    val pendingIntent = PendingIntent.getActivity(
        context,
        requestCode,
        intent,
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )

    // autoCancel dismisses the notification once it is tapped.
    val notification = createBuilder(
        context,
        channelId,
        channelName,
        channelImportance,
        autoCancel = true
    ).apply {
        setContentIntent(pendingIntent)
        setTicker(tickerText)
        setContentTitle(title)
        setContentText(body)

        // Runs after title and text are set and gets the builder itself, so the big-picture style
        // is added to this notification.
        applyBigPicture(
            context,
            this,
            body,
            title,
            smallImageBitmap
        )
    }.build()

    // Posting again with the same notificationId replaces the earlier notification instead of
    // adding another.
    notificationManager.notify(notificationId, notification)
}

/**
 * Shows a notification on the proximity channel that starts [intent] when tapped.
 */
internal fun Context.showNotificationWithDefaults(
    intent: Intent,
    requestCode: Int,
    notificationId: Int,
    title: String,
    text: String,
    shortText: String
) = showNotification(this, intent, requestCode, notificationId, title, text, shortText)
