/*
 * Fetches proximity messages from the Beacon API: fetch starts an async job in the injected scope
 * that loads the current session, builds a GET request, then suspends until the enqueued call
 * resumes it.
 */
package com.welbemex.beacon.http

import app.communicate.CommunicateRequests
import app.communicate.CommunicateSessionData
import app.pagerefresh.CacheUtils
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import messages.query.FetchedMessages
import messages.query.MessageFetcher
import messages.query.QueryResult
import app.network.ApiResponseCallback

class OkHttpMessageApi(
    val coroutineScope: CoroutineScope,
    val requestCreator: CommunicateRequests,
    val getCurrentCommunicateSessionData: suspend () -> CommunicateSessionData?
) : MessageFetcher {
    /**
     * Colon segments are not replaced here; the path reaches buildRequest unchanged.
     */
    private val messagesPath = "/api/applications/:application_slug/:target_type/proximity/messages"
    /**
     * A missing session fails the async job.
     */
    override suspend fun fetch(): Deferred<QueryResult<FetchedMessages>> = coroutineScope.async {
        // Make the call to the Beacon API
        val session = getCurrentCommunicateSessionData() ?: throw Exception("No Communicate session data - unable to make API request.")
        val messagesRequest = requestCreator.buildRequest(session, messagesPath, "GET").build()
        // The Deferred completes only once ApiResponseCallback resumes cont.
        suspendCoroutine<QueryResult<FetchedMessages>> { cont ->
            CacheUtils.enqueue(messagesRequest, ApiResponseCallback(cont))
        }
    }
}
