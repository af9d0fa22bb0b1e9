package app.api.models

/**
 * States when an Endpoint is still loading
 */
class Loading<T> : EndpointState<T>() {

}
