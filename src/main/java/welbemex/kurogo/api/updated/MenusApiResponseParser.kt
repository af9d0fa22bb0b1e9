/*
 * Parses a menus response string into a MenusApiResponse through its fromJson factory on the
 * parsed JSON tree.
 */
package welbemex.kurogo.api.updated

import app.api.models.MenusApiResponse
import welbemex.kurogo.parseJson

object MenusApiResponseParser : (String) -> MenusApiResponse {

    override fun invoke(data: String): MenusApiResponse {
        return MenusApiResponse.fromJson(data.parseJson())
    }

}
