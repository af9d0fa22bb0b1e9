package app.api.models

/**
 * API response for a specific endpoint.
 */
data class ApiResponse<T>(
    val generalApiResponse: GeneralApiResponse,
    val endpointDataResponse: T
){

}
