package app.api.models

/**
 * Represents a successful result of a load operation, containing JSON text.
 * @param json The resulting JSON.
 */
data class LoadedJson<out T: Any>(
    val json: String
) : LoadResult<T>()
