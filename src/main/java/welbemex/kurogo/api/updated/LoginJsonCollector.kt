/*
 * Runs each emitted string through the sequencer's request runner and passes the result, which may
 * be null, downstream in arrival order.
 */
package welbemex.kurogo.api.updated

import kotlinx.coroutines.flow.FlowCollector

internal class LoginJsonCollector(
    private val collector: FlowCollector<String?>,
    private val sequencer: ApiSequencer
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        val result = sequencer.apiRequestRunner.run(value)
        collector.emit(result)
    }
}
