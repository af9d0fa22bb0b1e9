/*
 * Hooks to add requests to pipelines and change the active pipeline.
 */
package app.content

class PipelineCallbacks(
    val addContentRequestToPipeline: (pipelineIndex: Int, contentRequest: ContentRequest) -> Unit,
    val updateActiveIndex: (newIndex: Int) -> Unit
)
