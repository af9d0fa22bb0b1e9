/*
 * Streams take proximity items through submit, flush them in a suspending call, can be cleared,
 * and publish events.
 */
package app.beacon.trigger

interface MessageStream<ProximityItemType, EventPayloadType> {
  fun submit(items: Collection<ProximityItemType>)

  suspend fun flush()

  fun clear()

  fun getEvents(): app.observable.Observable<EventPayloadType>
}
