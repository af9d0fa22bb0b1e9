/*
 * Loads cookie items from one SharedPreferences JSON string once, when the repository is built,
 * and rewrites the whole collection on every add or explicit save. getCookieItem locks the items
 * collection. addCookie locks both the repository and the items.
 */
package app.cache

import android.content.SharedPreferences
import android.util.Log
import com.fasterxml.jackson.databind.ObjectMapper
import okhttp3.HttpUrl
import welbemex.kurogo.parseList

class CookieItemRepository(
    val getSharedPreferences: () -> SharedPreferences,
) {
    /**
     * A missing key, or any item that fails to parse, logs the error and yields an empty set. One
     * bad item therefore discards every stored cookie.
     */
    val data: CookieItemData =
        getSharedPreferences().getString("cookie_item_repository_data", null)?.let { cookieItemsJson ->
            try {
                // toMutableSet keeps the first of any items that share domainAndPath and name.
                CookieItemData(
                    parseList(cookieItemsJson) { itemJson: String ->
                        ObjectMapper().readTree(itemJson).let { node ->
                            CookieItem(node.get("domainAndPath").asText(), node.get("name").asText(),
                                node.get("setCookieHeader").asText())
                        }
                    }.toMutableSet())
            } catch (error: Throwable) {
                Log.e("CookieItemData", "Error creating CookieItemData from JSON", error)
                null
            }
        } ?: CookieItemData()

    fun getCookieItem(url: HttpUrl, name: String): CookieItem? =
        synchronized(data.items) { data.findCookieForUri(data.items, url, name) }

    @Synchronized
    fun addCookie(cookieItem: CookieItem) {
        synchronized(data.items) {
            data.items.add(cookieItem)
        }
        // Saves after releasing the items lock, but still inside the repository lock.
        save()
    }

    // Each item is written as its own JSON string; those strings are stored as a JSON array.
    fun save() {
        val editor = getSharedPreferences().edit()
        val json = ObjectMapper().writeValueAsString(data.items.map { cookieItem ->
            ObjectMapper().run {
                writeValueAsString(createObjectNode().apply {
                    put("domainAndPath", cookieItem.domainAndPath)
                    put("name", cookieItem.name)
                    put("setCookieHeader", cookieItem.setCookieHeader)
                })
            }
        })
        editor.putString("cookie_item_repository_data", json)
        // apply writes in the background without blocking the caller.
        editor.apply()
    }
}
