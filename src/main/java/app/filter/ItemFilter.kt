package app.filter

import com.welbemex.beacon.message.Message2

/**
 * Returns true when the given message satisfies this filter.
 */
interface ItemFilter {
  fun matches(item: Message2): Boolean
}
