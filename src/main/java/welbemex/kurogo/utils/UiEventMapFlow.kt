/*
 * Wraps each upstream value in an Event as it arrives; every collect call collects the upstream
 * flow anew.
 */
package welbemex.kurogo.utils

import app.util.Event
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class UiEventMapFlow<T>(
    private val upstream: Flow<T>
) : Flow<Event<T>> {

    override suspend fun collect(collector: FlowCollector<Event<T>>) {

        upstream.collect(object : FlowCollector<T> {

            override suspend fun emit(value: T) {
                collector.emit(Event(value))
            }

        })

    }

}
