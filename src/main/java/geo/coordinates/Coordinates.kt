/*
 * Turns a JSON node's longitude-first "coordinates" array into a latitude and longitude pair.
 */
package geo.coordinates

import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper

data class Coordinates(val latitude: Double, val longitude: Double) {
  companion object {
    @JvmStatic
    @Throws(JsonProcessingException::class)
    fun fromJson(rootNode: JsonNode, objectMapper: ObjectMapper): Coordinates {
      val coordinateNode = rootNode["coordinates"]
      // Each element is written back to JSON text and parsed as a Double. For example, [13.4,
      // 52.5] gives latitude 52.5 and longitude 13.4. An array with fewer than two elements fails
      // on the index access below.
      val coordinates = (0 until coordinateNode.size()).map { objectMapper.writeValueAsString(coordinateNode[it]).toDouble() }
      // The array holds the longitude first, then the latitude.
      return Coordinates(coordinates[1], coordinates[0])
    }
  }
}
