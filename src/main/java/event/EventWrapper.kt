/*
 * Holds one StickyValue of string-to-string maps to pass as an event.
 */
package event

import app.observable.StickyValue

class EventWrapper(val event: StickyValue<Map<String, String>>)
