/*
 * Adds each given content request to the pipeline of the dependencies' multi.
 */
package welbemex.kurogo.dependencies

import app.content.ContentRequest

class ContentRequestPipelineAdder(
    private val dependencies: EntryPointDependenciesImpl,
) : Function1<ContentRequest, Unit> {
    override fun invoke(contentRequest: ContentRequest) {
        // The first argument is 0 for every request.
        dependencies.multi.addContentRequestToPipeline(0, contentRequest)
    }
}
