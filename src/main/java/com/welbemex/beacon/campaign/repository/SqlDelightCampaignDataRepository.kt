/*
 * Reads campaign messages from a store and turns each row into a Message with its trigger,
 * content, beacons and geofences, and can replace all stored messages. Every read runs its query
 * in a child coroutine on Dispatchers.IO and hands the result back by resuming a suspended
 * continuation. For each message row, getBeaconAndGeofenceRowsByMessageId runs two more queries,
 * so N message rows cost 1 + 2N queries. saveMessages writes the messages and then passes the
 * current seconds to the store, and getLatestTimestamp reads a single row back from it.
 */
package com.welbemex.beacon.campaign.repository

import app.beacon.storage.BeaconTable
import app.beacon.storage.BeaconStore as CampaignStore
import app.beacon.storage.GeofenceTable
import com.welbemex.beacon.common.message.Message
import com.welbemex.beacon.defaultTriggerType
import com.welbemex.beacon.replaceMessages
import com.welbemex.beacon.toModoBeacon
import com.welbemex.beacon.toModoGeofence
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.beacon.model.Beacon
import e.j.b.c.repository.LocalBeaconSource

/**
 * Reads campaign messages from CampaignStore, which it asks for on each query (the store's database
 * may have been closed and opened again since). Every query runs in a child coroutine on
 * Dispatchers.IO, and the suspended caller is resumed with the mapped result once that child
 * finishes.
 */
class SqlDelightCampaignDataRepository(
  private val getCampaignQueries: () -> CampaignStore,
  private val getCurrentTimestampSeconds: () -> Long
) : LocalBeaconSource {
  /**
   * This is a getter, so the store function is called again on every use, including the two calls
   * per message row made in getBeaconAndGeofenceRowsByMessageId.
   */
  private val campaignQueries get() = getCampaignQueries()
  private val ioDispatcher = Dispatchers.IO

  override suspend fun loadBeacons(): Collection<Message> =
    coroutineScope {
      // launch uses the scope from coroutineScope, so coroutineScope waits for the child and
      // rethrows anything the query throws. The continuation is resumed only from that child.
      suspendCancellableCoroutine<Collection<Message>> { continuation ->
        launch(ioDispatcher) {
          val rows = campaignQueries.messages.executeAsList()
          // The continuation is only resumed while the launched job is still active
          if (!isActive) return@launch
          val messages = rows
            .map { row ->
              val (beaconRows, geofenceRows) = getBeaconAndGeofenceRowsByMessageId(row.id)
              // This Message mapping is repeated in saveBeacon and findBeacons, so a change to it
              // must be made in all three places.
              Message(
                id = row.id,
                type = row.type,
                trigger = Message.Trigger(
                  startTimestampSeconds = row.startTimestampSeconds,
                  endTimestampSeconds = row.endTimestampSeconds,
                  isForegroundOnly = row.foregroundOnly?.let { it != 0L } ?: true,
                  type = row.triggerType.defaultTriggerType(),
                  triggerDistanceMeters = row.triggerDistanceMeters?.toFloat(),
                  minimumRecurringSeconds = row.minimumRecurringSeconds
                ),
                content = Message.Content(
                  title = row.title,
                  body = row.body,
                  link = row.link,
                  imageUrl = row.imageUrl,
                  imageDescription = row.imageDescription
                ),
                beacons = beaconRows.map { it.toModoBeacon() },
                geofences = geofenceRows.map { it.toModoGeofence() }
              )
            }
          // If the job was cancelled while mapping, the rows are dropped and the continuation is
          // not resumed.
          if (isActive) continuation.resume(messages)
        }
      }
    }

  /**
   * This only reads: it returns the messages that the store links to this beacon's uuid, major and
   * minor identifiers at timeNow.
   */
  override suspend fun saveBeacon(
    beacon: Beacon,
    timeNow: Long?
  ): Collection<Message> =
    coroutineScope {
      suspendCancellableCoroutine<Collection<Message>> { continuation ->
        launch(ioDispatcher) {
          val rows = campaignQueries.getMessagesByBeacon(
            uuid = beacon.uuid,
            majorIdentifier = beacon.majorIdentifier?.toLong(),
            minorIdentifier = beacon.minorIdentifier?.toLong(),
            timestampSeconds = timeNow
          ).executeAsList()
          if (!isActive) return@launch
          val messages = rows
            .map { row ->
              val (beaconRows, geofenceRows) = getBeaconAndGeofenceRowsByMessageId(row.id)
              Message(
                id = row.id,
                type = row.type,
                trigger = Message.Trigger(
                  startTimestampSeconds = row.startTimestampSeconds,
                  endTimestampSeconds = row.endTimestampSeconds,
                  isForegroundOnly = row.foregroundOnly?.let { it != 0L } ?: true,
                  type = row.triggerType.defaultTriggerType(),
                  triggerDistanceMeters = row.triggerDistanceMeters?.toFloat(),
                  minimumRecurringSeconds = row.minimumRecurringSeconds
                ),
                content = Message.Content(
                  title = row.title,
                  body = row.body,
                  link = row.link,
                  imageUrl = row.imageUrl,
                  imageDescription = row.imageDescription
                ),
                beacons = beaconRows.map { it.toModoBeacon() },
                geofences = geofenceRows.map { it.toModoGeofence() }
              )
            }
          if (isActive) continuation.resume(messages)
        }
      }
    }

  /**
   * Only the uuid and timeNow select the rows here, and the result is mapped the same way as in
   * loadBeacons.
   */
  override suspend fun findBeacons(uuid: String, timeNow: Long?): Collection<Message> =
    coroutineScope {
      suspendCancellableCoroutine<Collection<Message>> { continuation ->
        launch(ioDispatcher) {
          val rows = campaignQueries.getBeaconRecord(uuid, timeNow).executeAsList()
          if (!isActive) return@launch
          val messages = rows
            .map { row ->
              val (beaconRows, geofenceRows) = getBeaconAndGeofenceRowsByMessageId(row.id)
              Message(
                id = row.id,
                type = row.type,
                trigger = Message.Trigger(
                  startTimestampSeconds = row.startTimestampSeconds,
                  endTimestampSeconds = row.endTimestampSeconds,
                  isForegroundOnly = row.foregroundOnly?.let { it != 0L } ?: true,
                  type = row.triggerType.defaultTriggerType(),
                  triggerDistanceMeters = row.triggerDistanceMeters?.toFloat(),
                  minimumRecurringSeconds = row.minimumRecurringSeconds
                ),
                content = Message.Content(
                  title = row.title,
                  body = row.body,
                  link = row.link,
                  imageUrl = row.imageUrl,
                  imageDescription = row.imageDescription
                ),
                beacons = beaconRows.map { it.toModoBeacon() },
                geofences = geofenceRows.map { it.toModoGeofence() }
              )
            }
          if (isActive) continuation.resume(messages)
        }
      }
    }

  /**
   * Replaces every stored message with these and records the time of this update.
   */
  override suspend fun saveMessages(messages: Collection<Message>) = withContext(ioDispatcher) {
    // The current seconds are passed only after replaceMessages returns. If it throws, the second
    // call does not run.
    campaignQueries.replaceMessages(messages)
    campaignQueries.deleteBeacon(getCurrentTimestampSeconds())
  }

  /**
   * The time of the last update, or null if the messages were never saved.
   */
  suspend fun getLatestTimestamp(): Long? = withContext(ioDispatcher) {
    // executeAsOneOrNull gives null for no row and throws if the query returns more than one row.
    campaignQueries.beacons.executeAsOneOrNull()?.timestampSeconds
  }

  suspend fun getBeaconAndGeofenceRowsByMessageId(
    messageId: String
  ): Pair<List<BeaconTable>, List<GeofenceTable>> =
    coroutineScope {
      suspendCancellableCoroutine<Pair<List<BeaconTable>, List<GeofenceTable>>> { continuation ->
        launch(ioDispatcher) {
          // Both lookups are keyed by the message id and run one after the other in the same IO
          // child.
          val beaconRows = campaignQueries.getBeaconByUuid(messageId).executeAsList()
          val geofenceRows = campaignQueries.getGeofence(messageId).executeAsList()
          // Both lists are delivered together. If the job was cancelled between or after the
          // queries, nothing is resumed.
          if (isActive) continuation.resume(Pair(beaconRows, geofenceRows))
        }
      }
    }
}
