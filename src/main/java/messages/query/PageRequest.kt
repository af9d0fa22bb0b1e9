/*
 * A page size and an optional cursor, typed as a QueryResult so it fits where results flow.
 */
package messages.query

class PageRequest<T>(val pageSize: Int, val cursor: String?) :
  QueryResult<T>()
