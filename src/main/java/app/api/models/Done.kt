package app.api.models

/**
 * Holds the endpoint data response (passed via [T]) when an endpoint
 * has finished loading.
 */
data class Done<T>(val endpointDataResponse: T?) : EndpointState<T>()
