/*
 * Contract for deciding whether a single Message passes a filter.
 */
package app.filter

import com.welbemex.beacon.common.message.Message

interface ItemFilter {
  fun matches(item: Message): Boolean
}
