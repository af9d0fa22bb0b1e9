package app.api.models

/**
 *  Description: The request object for the API call.
 */
data class LocateSiteApiRequest(override val params: Map<String, List<String>>? = null): ApiBase()
