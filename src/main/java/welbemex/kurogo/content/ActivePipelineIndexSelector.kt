/*
 * Defines a file-private function that reads the active pipeline index from a pipeline state.
 */
package welbemex.kurogo.content

import app.content.PipelineState

private val ActivePipelineIndexSelector: (PipelineState) -> Int = { it.activePipelineIndex }
