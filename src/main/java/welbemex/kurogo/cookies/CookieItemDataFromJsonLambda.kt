/*
 * Parses a JSON string into a CookieItem and returns null, never throwing, when parsing fails or
 * any of the fields domainAndPath, name or setCookieHeader is absent.
 */
package welbemex.kurogo.cookies

import android.util.Log
import app.cache.CookieItem
import welbemex.kurogo.R

class CookieItemDataFromJsonLambda : (String) -> CookieItem? {
    companion object {
        /**
         * Shared stateless instance, so callers need not create their own.
         */
        val instance = CookieItemDataFromJsonLambda()
    }

    override fun invoke(json: String): CookieItem? {
        return try {
            val parsedJson = R.style.parseJson(json)
            val domainAndPath = R.style.getText(parsedJson, "domainAndPath")
            val name = R.style.getText(parsedJson, "name")
            val setCookieHeader = R.style.getText(parsedJson, "setCookieHeader")
            if (domainAndPath == null || name == null || setCookieHeader == null)
                throw Exception("Null value when trying to create CookieItem")
            CookieItem(domainAndPath, name, setCookieHeader)
        } catch (t: Throwable) {
            Log.e("CookieItem", "Error creating CookieItem from JSON: $json", t)
            null
        }
    }
}
