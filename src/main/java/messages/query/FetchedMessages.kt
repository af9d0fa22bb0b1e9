/*
 * Models the proximity messages of one messaging response and builds a single message item from
 * its JSON text. MessageParser.parse reads the text into a tree and takes id, type, details,
 * content and title directly, so it expects those members to be present. Optional members become
 * null when they are absent or JSON null. Places and targets are each split into beacon and
 * geofence lists, and each place keeps its own "json" object as raw text. parse builds one Item
 * and leaves FetchedMessages' error unset.
 */
package messages.query

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper

/**
 * The proximity messages of one response of the messaging API, or the error met while reading them.
 */
class FetchedMessages(val items: List<Item>, val error: Throwable? = null) {

    /**
     * places and targets share the Places shape, so both are read by the same helper.
     */
    class Item(val id: String, val type: String, val details: Details, val places: Places, val targets: Places)

    class Details(
        val start: String?,
        val end: String?,
        val isRepeat: Boolean?,
        val eventType: String?,
        val accuracy: Float?,
        val duration: Long?,
        val content: Content
    )

    class Content(val title: String, val body: String?, val caption: String?, val image: Image?)

    class Image(val url: String?, val altText: String?)

    class Places(val beacons: PlaceList, val geofences: PlaceList)

    class PlaceList(val items: List<Place>)

    /**
     * json is the text of the place's "json" object (uuid, major_identifier, minor_identifier, geometry).
     */
    class Place(val id: String, val type: String?, val json: String)
}

/**
 * Reads one item of the "data" array of the messages response.
 */
object MessageParser {
    fun parse(json: String): FetchedMessages.Item {
        // Each call makes its own ObjectMapper, and malformed text makes readTree throw.
        val node = ObjectMapper().readTree(json)
        val details = node["details"]
        val content = details["content"]
        // An absent or JSON-null image gives a null Image; otherwise url and altText may each
        // still be null.
        val image = content["image"]?.takeUnless { it.isNull }
        return FetchedMessages.Item(
            node["id"].asText(),
            node["type"].asText(),
            FetchedMessages.Details(
                details.text("start"),
                details.text("end"),
                details["isRepeat"]?.takeUnless { it.isNull }?.asBoolean(),
                details.text("eventType"),
                details["accuracy"]?.takeUnless { it.isNull }?.floatValue(),
                details["duration"]?.takeUnless { it.isNull }?.asLong(),
                FetchedMessages.Content(
                    content["title"].asText(),
                    content.text("body"),
                    content.text("caption"),
                    image?.let { FetchedMessages.Image(it.text("url"), it.text("altText")) }
                )
            ),
            places(node["places"]),
            places(node["targets"])
        )
    }

    /**
     * Absent and JSON-null members both give null, and any other value is turned into text, so
     * {"n":5} gives "5".
     */
    private fun JsonNode.text(name: String): String? = get(name)?.takeUnless { it.isNull }?.asText()

    /**
     * A response without a places or targets member gets two empty lists instead of null.
     */
    private fun places(node: JsonNode?) = FetchedMessages.Places(placeList(node?.get("beacons")), placeList(node?.get("geofences")))

    /**
     * An absent "json" member becomes "{}", so Place.json still holds an object's text.
     */
    private fun placeList(node: JsonNode?) = FetchedMessages.PlaceList(
        node?.get("items")?.map { FetchedMessages.Place(it["id"].asText(), it.text("type"), it["json"]?.toString() ?: "{}") } ?: emptyList()
    )
}
