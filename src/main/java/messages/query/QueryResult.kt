package messages.query

/**
 * The outcome of a query: a QuerySuccess holding the response, or a PageRequest holding the error
 * code and message.
 */
sealed class QueryResult<T>

class QuerySuccess<T>(val response: T) : QueryResult<T>()
