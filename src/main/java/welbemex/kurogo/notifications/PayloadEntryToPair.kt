/*
 * Turns one JSON payload entry into a pair of its key and its value as text.
 */
package welbemex.kurogo.notifications

import com.fasterxml.jackson.databind.JsonNode

private object PayloadEntryToPair : (Map.Entry<String, JsonNode>) -> Pair<String, String> {
  /**
   * asText gives the text form of scalar values, so the number 5 becomes "5".
   */
  override fun invoke(entry: Map.Entry<String, JsonNode>): Pair<String, String>
      = (entry.key to entry.value.asText())
}
