/*
 * Defines a file-private function that returns the list of pipelines held in a pipeline state.
 */
package welbemex.kurogo.content

import app.content.PipelineState
import app.pipeline.ContentRequestPipeline

private val PipelinesSelector: (PipelineState) -> List<ContentRequestPipeline> = { it.pipelines }
