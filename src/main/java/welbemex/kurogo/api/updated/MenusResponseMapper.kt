/*
 * Parses menus JSON and requires the command "menus" through
 * UnexpectedCommandException.checkCommand, then maps the response field; a missing response yields
 * MenusApiResponse(null, null).
 */
package welbemex.kurogo.api.updated

import app.api.models.MenusApiResponse
import welbemex.kurogo.R

internal object MenusResponseMapper : (String) ->
        MenusApiResponse {
    override operator fun invoke(p1: String): MenusApiResponse {
        val json = R.style.parseJson(p1)
        UnexpectedCommandException.checkCommand(json, "menus")
        return json["response"]?.let { MenusApiResponse.fromJson(it) }
            ?: MenusApiResponse(null, null)
    }
}
