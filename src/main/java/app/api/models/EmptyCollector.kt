package app.api.models

import kotlinx.coroutines.flow.FlowCollector

/**
 * A [FlowCollector] whose emit always throws.
 */
class EmptyCollector : FlowCollector<Any?> {
    /**
     * Any emit to this collector ends the flow with this exception.
     */
    override suspend fun emit(value: Any?) {
        throw NullPointerException()
    }
}
