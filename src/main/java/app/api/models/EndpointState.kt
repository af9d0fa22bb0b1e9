package app.api.models

/**
 * Sealed class hierarchy for endpoint handling and encapsulates endpoint data responses
 */
sealed class EndpointState<T>
