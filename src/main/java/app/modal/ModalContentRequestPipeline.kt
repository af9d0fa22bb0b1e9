package app.modal

import app.content.JavaScriptPostInterceptHelper
import app.pipeline.ContentRequestIntake
import welbemex.kurogo.content.stack.ContentStack

/**
 * The content request pipeline used for modal content.
 */

data class ModalContentRequestPipeline(
    val contentRequestIntake: ContentRequestIntake,
    val contentStack: ContentStack,
    val javaScriptPostInterceptHelper: JavaScriptPostInterceptHelper
)
