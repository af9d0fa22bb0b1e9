/*
 * Snapshot of all pipelines and the index of the active one.
 */
package app.content

import app.pipeline.ContentRequestPipeline

data class PipelineState(
    val pipelines: List<ContentRequestPipeline>,
    val activePipelineIndex: Int
)
