package app.pipeline

import android.util.Log
import app.content.ContentRequest
import app.handler.ContentRequestHandler
import h.m.j_2
import i.b.j2.p
import i.b.j2.u
import i.b.j2.v
import kotlin.comparisons.ComparisonsKt___ComparisonsJvmKt

/**
 * Defines the intake point for handling [ContentRequest] objects.
 */

class ContentRequestIntake(
    val contentRequestHandler: ContentRequestHandler
) {

    // Replays the last request added to the content stack
    val requestChannel: p<ContentRequest> = v.a(1, Int.MAX_VALUE, null, 4)

    val requestFlow: u<ContentRequest> = ComparisonsKt___ComparisonsJvmKt.x(requestChannel)

    /**
     * The request is linked to the last stacked request before canHandle sees it, so the handler
     * and any NotHandled result both carry that link.
     */
    fun handleContentRequest(contentRequest: ContentRequest): ContentRequestResult {
        // Attach the replayed request to the request being handled
        return contentRequest.copy(
            previousContentRequest = j_2.x(requestFlow.b())
        ).let { updatedContentRequest ->

            if (contentRequestHandler.canHandle(updatedContentRequest)) {
                val result = contentRequestHandler.handle(updatedContentRequest)
                // Only AddToContentStack results are recorded. Finished, Dismissed and NotHandled
                // leave the replayed request as it was, so the next request links to the last
                // stacked one.
                if (result is ContentRequestResult.AddToContentStack) {
                    requestChannel.n(result.contentRequest)
                }
                result
            } else {
                Log.w(TAG, "Did not handle $updatedContentRequest")
                ContentRequestResult.NotHandled(updatedContentRequest, null)
            }
        }
    }

    companion object {
        val TAG: String = ComparisonsKt___ComparisonsJvmKt.N1("ContentRequestIntake", 23)
    }
}
