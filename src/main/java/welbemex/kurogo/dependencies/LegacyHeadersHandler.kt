/*
 * Exposes handleLegacyHttpResponseHeaders as a function object that can be assigned as a headers
 * callback.
 */
package welbemex.kurogo.dependencies

import app.api.handleLegacyHttpResponseHeaders

internal object LegacyHeadersHandler : (Map<String, List<String>>?) -> Unit {
    override fun invoke(headers: Map<String, List<String>>?) {
        handleLegacyHttpResponseHeaders(headers)
    }
}
