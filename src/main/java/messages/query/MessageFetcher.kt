package messages.query

import app.concurrent.h0

interface MessageFetcher {
  /**
   * The QueryResult returned here may also be a PageRequest, since that class extends it.
   */
  suspend fun fetch(): h0<QueryResult<FetchedMessages>>
}
