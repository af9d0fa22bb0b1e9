/*
 * Passes on only LocateSiteApiRequest values from an untyped stream and skips all other values,
 * including null.
 */
package welbemex.kurogo.api.updated

import app.api.models.LocateSiteApiRequest
import kotlinx.coroutines.flow.FlowCollector

internal class LocateSiteRequestFilter(
    private val upstream: FlowCollector<LocateSiteApiRequest>,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // A null value fails the is-check, so it never reaches upstream.
        if (value is LocateSiteApiRequest) {
            upstream.emit(value)
        }
    }
}
