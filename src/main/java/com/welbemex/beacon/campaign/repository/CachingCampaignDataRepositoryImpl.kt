package com.welbemex.beacon.campaign.repository

import com.welbemex.beacon.error.ErrorCodeException
import com.welbemex.beacon.common.message.Message
import com.welbemex.beacon.logDebug
import com.welbemex.beacon.logError
import app.beacon.model.Beacon
import messages.query.PageRequest as FetchFailure
import messages.query.QueryResult as FetchResult
import messages.query.QuerySuccess as FetchSuccess
import messages.query.MessageFetcher
import messages.query.FetchedMessages as MessagesResponse
import e.j.b.c.f.converter.ResponseConverter
import e.j.b.c.repository.BeaconRepository
import e.j.b.c.repository.LocalBeaconSource
import app.observable.Observable
import app.observable.ObserverList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

/**
 * Repository wrapper implementation.
 * - Caching of remote data for a minimum of [maxAge] before the next request.
 * - Delegates to [localRepository] for all disk reads/writes.
 */
class CachingCampaignDataRepositoryImpl(
    private val coroutineScope: CoroutineScope,
    private val getCurrentTimestampSeconds: () -> Long,
    private val localRepository: LocalBeaconSource,
    private val messageApi: MessageFetcher,
    /** Max age of cached data, in seconds. */
    private val maxAge: Long
) : BeaconRepository {

    private val mutableMessages = ObserverList<Collection<Message>>()
    override fun observeBeacons(): Observable<Collection<Message>> = mutableMessages

    private val mutableErrors = ObserverList<ErrorCodeException>()
    override fun observeState(): Observable<ErrorCodeException> = mutableErrors

    private var pendingResponse: Deferred<FetchResult<MessagesResponse>>? = null
    private var messagesDeferred: Deferred<Collection<Message>>? = null

    /**
     * Returns local messages while the cache is fresh, otherwise fetches remotely and falls
     * back to local data if the remote request fails.
     */
    override suspend fun loadBeacons(): Collection<Message> {
        logDebug("getMessages()")
        if (shouldMakeLocalRequest()) {
            return localRepository.loadBeacons()
        } else {
            // Do remote request.
            return try {
                fetchBeacons()
            } catch (e: Throwable) {
                logError("Error getting remote messages", e)
                localRepository.loadBeacons()
            }
        }
    }

    override suspend fun saveBeacon(beacon: Beacon, timestamp: Long?): Collection<Message> {
        if (!shouldMakeLocalRequest()) {
            // A remote failure is only logged; the result always comes from local storage, which a
            // successful fetch has just refreshed.
            try {
                fetchBeacons()
            } catch (e: Throwable) {
                logError("Error getting remote messages", e)
            }
        }
        return localRepository.saveBeacon(beacon, timestamp)
    }

    /**
     * Creates (if needed) and awaits a deferred for the remote fetch, so that concurrent
     * callers share a single request.
     */
    override suspend fun fetchBeacons(): Collection<Message> {
        val deferred = synchronized(this) {
            // Started lazily by the await below, so it is stored before it can clear itself.
            messagesDeferred ?: coroutineScope.async(start = CoroutineStart.LAZY) {
                val response = try {
                    messageApi.fetch().await()
                } catch (e: Throwable) {
                    // Remove ref to failed deferred so the next call fetches again.
                    messagesDeferred = null
                    throw e
                }
                onRemoteResponse(response)
            }.also { messagesDeferred = it }
        }
        // await rethrows any exception from the fetch, so each caller sharing the request receives
        // the same failure.
        return deferred.await()
    }

    /** Refreshes remote data if stale, then returns local data for the geofence. */
    override suspend fun findBeacons(geofenceId: String, timestamp: Long?): Collection<Message> {
        if (!shouldMakeLocalRequest()) {
            try {
                fetchBeacons()
            } catch (e: Throwable) {
                logError("Error getting remote messages", e)
            }
        }
        return localRepository.findBeacons(geofenceId, timestamp)
    }

    suspend fun onRemoteResponse(response: FetchResult<MessagesResponse>): Collection<Message> {
        // Remove ref to completed deferred.
        messagesDeferred = null
        pendingResponse = null
        val messages = when (response) {
            is FetchSuccess -> {
                ResponseConverter.convertMessages(response.response)
            }
            is FetchFailure -> {
                val msg = "Request failed: ${response.pageSize} / ${response.cursor}"
                throw ErrorCodeException(
                    code = response.pageSize,
                    message = msg
                ).also {
                    // Failures go to error observers and are thrown to every caller awaiting the
                    // shared deferred.
                    mutableErrors.setValue(it)
                }
            }
        }
        logDebug("CachingCampaignDataRepositoryImpl got messages: ${messages.size}")
        messages.forEach {
            logDebug("   $it")
        }
        // Saved before observers are notified, so an observer that reads localRepository sees the
        // new messages.
        localRepository.saveMessages(messages)
        mutableMessages.setValue(messages)
        return messages
    }

    /**
     * True when the newest stored timestamp is less than maxAge seconds old. For example, with
     * maxAge 300, now 1000 and latest 800, the age is 200, so local data is used.
     */
    suspend fun shouldMakeLocalRequest(): Boolean {
        val latestRemoteTimestamp = getCurrentTimestampSeconds()
        // Requires localRepository to be a SqlDelightCampaignDataRepository, or the cast throws.
        // With no stored timestamp, 0 is used, so the age equals the current time and a remote
        // fetch follows.
        val latestLocalTimestamp: Long = (localRepository as SqlDelightCampaignDataRepository)
            .getLatestTimestamp() ?: 0
        val m = (latestRemoteTimestamp - latestLocalTimestamp)
        return m < maxAge
    }

}
