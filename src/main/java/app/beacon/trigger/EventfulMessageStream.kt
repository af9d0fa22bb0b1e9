/*
 * Narrows MessageStream so that getEvents returns a MutableObservable rather than the plain
 * Observable.
 */
package app.beacon.trigger

interface EventfulMessageStream<ProximityItemType, EventPayloadType> :
  MessageStream<ProximityItemType, EventPayloadType> {
  override fun getEvents(): app.observable.MutableObservable<EventPayloadType>
}
