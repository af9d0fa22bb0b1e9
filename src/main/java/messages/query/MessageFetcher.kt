/*
 * A suspending call that hands back a Deferred, which later holds the query result of fetched
 * messages.
 */
package messages.query

import kotlinx.coroutines.Deferred

interface MessageFetcher {
  suspend fun fetch(): Deferred<QueryResult<FetchedMessages>>
}
