package app.api.models

/**
 *  Description: The request object for the API call.
 */
data class HelloApiRequest(override val params: Map<String, List<String>>? = null): ApiBase()
