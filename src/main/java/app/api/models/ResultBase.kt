package app.api.models

/**
 * Base of the results of a load operation ([LoadResult]).
 */
abstract class ResultBase<out T : Any>
