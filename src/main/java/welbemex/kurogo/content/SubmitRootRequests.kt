package welbemex.kurogo.content

import app.pagerefresh.HttpRequestParams
import app.content.ContentRequest
import app.content.PipelineState

// Pipelines whose root URL has no string form get no root request.
internal fun submitRootRequests(state: PipelineState) {
    for (highPipeline in state.pipelines) {
        highPipeline.rootRenviTro.absoluteUrl?.let { pipelineRootKgoRequestUri ->
            val rootRequestParams = HttpRequestParams(requestUrl = pipelineRootKgoRequestUri)
            // The request keeps the original rootRenviTro alongside its string form in the params.
            val rootKgoRequest = ContentRequest(
                renviTro = highPipeline.rootRenviTro,
                requestParams = rootRequestParams,
            )
            // One request per pipeline on each call; nothing here skips pipelines already
            // submitted.
            highPipeline.contentRequestIntake.handleContentRequest(rootKgoRequest)
        }
    }
}
