/*
 * Maps a login response string to a LoginApiResponse by delegating to LoginApiResponse.fromJson.
 */
package welbemex.kurogo.api.updated

internal object LoginResponseMapper : (String) ->
        LoginApiResponse {
    override operator fun invoke(p1: String): LoginApiResponse =
        LoginApiResponse.fromJson(p1)
}
