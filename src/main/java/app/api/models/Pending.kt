/*
 * A LoadResult subtype that carries no value; T must be non-null.
 */
package app.api.models

class Pending<T: Any> : LoadResult<T>()
