package welbemex.kurogo.plugin

import kgo.url.RenviTroResult
import kgo.url.UrlResultFlow

/**
 * Suspends until the result channel accepts the result and throws if that channel is closed.
 */
@Suppress("unused")
class PluginResultService {
  /**
   * Sends [result] to the result channel of [sink].
   */
  suspend fun sendResultAsync(sink: UrlResultFlow, result: RenviTroResult)
      = sink.resultChannel.emit(result)
}
