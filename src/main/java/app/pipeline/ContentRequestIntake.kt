/*
 * Takes in content requests, tags each with the last request added to the content stack as its
 * referrer, and then passes it to one handler. Results that add to the stack are emitted on
 * requestFlow, whose replay cache supplies the referrer for later requests.
 */
package app.pipeline

import android.util.Log
import app.content.ContentRequest
import app.handler.ContentRequestHandler
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Defines the intake point for handling [ContentRequest] objects.
 */

class ContentRequestIntake(
    val contentRequestHandler: ContentRequestHandler
) {

    // Replays the last request added to the content stack
    val requestChannel: MutableSharedFlow<ContentRequest> = MutableSharedFlow(1, Int.MAX_VALUE)

    val requestFlow: SharedFlow<ContentRequest> = requestChannel.asSharedFlow()

    fun handleContentRequest(contentRequest: ContentRequest): ContentRequestResult {
        // Attach the replayed request to the request being handled
        return contentRequest.copy(
            referringContentRequest = requestFlow.replayCache.lastOrNull()
        ).let { updatedContentRequest ->

            if (contentRequestHandler.canHandleContentRequest(updatedContentRequest)) {
                val result = contentRequestHandler.handleContentRequest(updatedContentRequest)
                // Only stack additions are emitted. With one replayed value and an unbounded extra
                // buffer, tryEmit does not drop values.
                if (result is ContentRequestResult.AddToContentStack) {
                    requestChannel.tryEmit(result.contentRequest)
                }
                result
            } else {
                Log.w(TAG, "Did not handle $updatedContentRequest")
                // Unhandled requests are not emitted, so the next request still refers to the
                // earlier stack entry.
                ContentRequestResult.NotHandled(updatedContentRequest, null)
            }
        }
    }

    companion object {
        val TAG: String = "ContentRequestIntake".take(23)
    }
}
