/*
 * Narrows an untyped request stream to HelloApiRequest values and drops every other value without
 * error.
 */
package welbemex.kurogo.api.updated

import app.api.models.HelloApiRequest
import kotlinx.coroutines.flow.FlowCollector

internal class HelloRequestFilter(
    private val upstream: FlowCollector<HelloApiRequest>,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // The is-check smart-casts value, so upstream receives it already typed.
        if (value is HelloApiRequest) {
            upstream.emit(value)
        }
    }
}
