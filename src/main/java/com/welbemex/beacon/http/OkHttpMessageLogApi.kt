/*
 * Records that a message was viewed: write fills the message id and current UTC date into the
 * views path, then enqueues a POST with a LoggingCallback and returns nothing from the response.
 */
package com.welbemex.beacon.http

import app.communicate.CommunicateRequests
import app.communicate.CommunicateSessionData
import app.pagerefresh.CacheUtils
import com.welbemex.beacon.common.message.Message
import messages.query.MessageWriter
import app.network.LoggingCallback

class OkHttpMessageLogApi(
    val requestCreator: CommunicateRequests,
    val getCurrentCommunicateSessionData: suspend () -> CommunicateSessionData?,
    val getCurrentUtcDate: () -> String
) : MessageWriter {
    private val logPath = "/api/applications/:application_slug/:target_type/proximity/messages/:message_uuid/views?platform=android&device_id=:device_id&viewed_at=:viewed_at"

    override suspend fun write(message: Message) {
        val session = getCurrentCommunicateSessionData() ?: throw Exception("No Communicate session data - unable to make API request.")
        // Other placeholders, such as :device_id, :application_slug and :target_type, reach
        // buildRequest unchanged.
        val path = logPath.replace(":message_uuid", message.id).replace(":viewed_at", getCurrentUtcDate())
        CacheUtils.enqueue(requestCreator.buildRequest(session, path, "POST").build(), LoggingCallback())
    }
}
