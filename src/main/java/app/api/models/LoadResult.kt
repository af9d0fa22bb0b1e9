package app.api.models

/**
 *  Description: The sealed class represents the possible result of the load operation.
 */
sealed class LoadResult<out T: Any> : ResultBase<T>()
