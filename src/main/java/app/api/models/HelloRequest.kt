package app.api.models

import kotlinx.coroutines.CompletableDeferred

/**
 * A data class to hold a URI string and its associated CompletableDeferred.
 * @param uri The raw URI string provided by the caller.
 * @param completableDeferred The deferred object used to send the result back to the caller.
 */
data class HelloRequest(val uri: String, val completableDeferred: CompletableDeferred<String>)
