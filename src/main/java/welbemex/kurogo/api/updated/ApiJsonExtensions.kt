package welbemex.kurogo.api.updated

import com.fasterxml.jackson.databind.JsonNode

/** Throws [UnexpectedCommandException] unless the reply's "command" is one of [expectedCommand]. */
fun JsonNode.checkCommand(vararg expectedCommand: String) =
    UnexpectedCommandException.checkCommand(this, *expectedCommand)

fun JsonNode.getIntOrDefault(key: String, defaultValue: Int): Int =
    get(key)?.takeIf { !it.isNull }?.asInt(defaultValue) ?: defaultValue

/** The colour this node holds (see [welbemex.kurogo.R.style.parseColor]), else [defaultValue]. */
fun JsonNode?.toColorOrDefault(defaultValue: Int): Int = welbemex.kurogo.R.style.parseColor(this, defaultValue)

fun JsonNode.getColorOrDefault(key: String, defaultValue: Int): Int = get(key).toColorOrDefault(defaultValue)

/**
 * The colour of the first of [keys] that holds one, else [defaultValue] (white: the text colour
 * of the default navigation bar).
 */
fun JsonNode.getColorFromKeys(vararg keys: String, defaultValue: Int = android.graphics.Color.WHITE): Int =
    keys.asSequence().mapNotNull { key -> get(key)?.takeIf { !it.isNull } }.firstOrNull().toColorOrDefault(defaultValue)
