package welbemex.kurogo

import android.view.View
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.produceIn
import kotlinx.coroutines.withTimeoutOrNull

/** The one mapper of the app's JSON helpers. */
val objectMapper = ObjectMapper()

fun String.parseJson(): JsonNode = objectMapper.readTree(this)

fun String.parseTree(): JsonNode = objectMapper.readTree(this)

private fun JsonNode.value(key: String): JsonNode? = get(key)?.takeIf { !it.isNull && !it.isMissingNode }

fun JsonNode.getNode(key: String): JsonNode? = value(key)

fun JsonNode.getString(key: String): String? = value(key)?.asText()

fun JsonNode.getBoolean(key: String): Boolean? = value(key)?.asBoolean()

fun JsonNode.getLong(key: String): Long? = value(key)?.asLong()

fun JsonNode.getDouble(key: String): Double? = value(key)?.asDouble()

fun JsonNode.getFloat(key: String): Float? = value(key)?.asDouble()?.toFloat()

/** The members of an object node as texts. */
fun JsonNode.toMap(): Map<String, String> =
    fields().asSequence().associate { (key, value) -> key to value.asText() }

/** Maps each member of an object node. */
fun <T> JsonNode.mapEach(mapper: (Map.Entry<String, JsonNode>) -> T): List<T> = parseList(mapper)

/** Maps each member of an object node; empty for null. */
fun <T> JsonNode?.parseList(mapper: (Map.Entry<String, JsonNode>) -> T): List<T> =
    this?.fields()?.asSequence()?.map(mapper)?.toList() ?: emptyList()

/** Maps each element of a JSON array of texts. */
fun <T> parseList(json: String, mapper: (String) -> T): List<T> =
    json.parseJson().elements().asSequence().map { mapper(it.asText()) }.toList()

fun createObjectNode(writer: (ObjectNode) -> Unit): ObjectNode = objectMapper.createObjectNode().also(writer)

fun Map<String, String>.mapToJsonNode(): JsonNode = fromMapToObjectNode()

fun Map<String, String>.fromMapToObjectNode(): ObjectNode =
    createObjectNode { node -> forEach { (key, value) -> node.put(key, value) } }

fun Boolean.toVisibility(): Int = if (this) View.VISIBLE else View.GONE

/**
 * Hands each value of this flow to [onValue]; calls [onTimeout] instead, and stops collecting,
 * when no first value comes within [timeoutMillis] (no limit when null).
 */
suspend fun <T> Flow<T>.collectWithTimeout(
    timeoutMillis: Long?,
    onValue: suspend (T) -> Unit,
    onTimeout: suspend () -> Unit,
) = coroutineScope {
    val values = produceIn(this)
    val first = if (timeoutMillis == null) values.receiveCatching()
    else withTimeoutOrNull(timeoutMillis) { values.receiveCatching() }
    if (first == null) {
        values.cancel()
        onTimeout()
    } else if (!first.isClosed) {
        onValue(first.getOrThrow())
        for (value in values) onValue(value)
    } else {
        first.exceptionOrNull()?.let { throw it }
    }
}

/** The link's parameters, one value each (the last). */
fun app.renvitro.Link.toQueryMap(): Map<String, String> =
    allParams.keys.mapNotNull { name -> getParam(name)?.let { name to it } }.toMap()
