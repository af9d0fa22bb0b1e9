package app.pipeline

import app.content.JavaScriptPostInterceptHelper
import app.renvitro.MutableRenviTro
import welbemex.kurogo.content.stack.ContentStack

/**
 * Defines a pipeline for use in a content activity.
 */

data class ContentRequestPipeline(

    val rootRenviTro: MutableRenviTro,

    val contentRequestIntake: ContentRequestIntake,

    val contentStack: ContentStack,

    val javaScriptPostInterceptHelper: JavaScriptPostInterceptHelper
)
