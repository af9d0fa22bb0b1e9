/*
 * Builds one Message per fetched response item, turning string fields into enum values and each
 * targeted place's raw JSON into a Beacon or Geofence. convertMessages is stateless and runs each
 * item through trigger, content, beacon and geofence conversion in turn. Place JSON is read with
 * Jackson, and its geometry must be a Point for beacons and a Circle for geofences.
 */
package e.j.b.c.f.converter

import com.fasterxml.jackson.databind.ObjectMapper
import com.welbemex.beacon.common.message.Message
import com.welbemex.beacon.time.TimestampParser
import app.beacon.model.Beacon
import geo.coordinates.Coordinates
import geofence.model.Geofence
import messages.query.FetchedMessages as MessagesResponse

/**
 * One Message is built per response item, so an empty items list gives an empty collection. Any
 * exception below aborts the whole conversion, not just one item.
 */
object ResponseConverter {
    @JvmStatic
    fun convertMessages(messagesResponse: MessagesResponse): Collection<Message> {
        return messagesResponse.items.map { item ->
            Message(
                id = item.id,
                type = if (item.type == "proximity_message") Message.MessageType.PROXIMITY_MESSAGE else Message.MessageType.UNKNOWN,
                trigger = item.details.let { details ->
                    Message.Trigger(
                        startTimestampSeconds = TimestampParser.parseToEpochSeconds(details.start),
                        endTimestampSeconds = TimestampParser.parseToEpochSeconds(details.end),
                        isForegroundOnly = details.isRepeat ?: false,
                        type = if (details.eventType?.trim()== "leaving") Message.Trigger.TriggerType.EXIT else Message.Trigger.TriggerType.ENTER,
                        triggerDistanceMeters = details.accuracy,
                        minimumRecurringSeconds = details.duration,
                    )
                },
                content = item.details.content.let { content->
                    Message.Content(
                        title = content.title,
                        body = content.body,
                        link = content.caption?.takeIf { it.isNotBlank() },
                        imageUrl = content.image?.url,
                        imageDescription = content.image?.altText,
                    )
                },
                // Only places of the matching type that are targeted by this message are converted
                beacons = item.places.beacons.items.filter { it.type=="beacon" && item.targets.beacons.items.map { it.id }.contains(it.id) } .map {
                    if (it.type!="beacon") {
                        throw Exception("Attempting to convert PlaceResponseItem of type ${it.type} to Beacon")
                    }
                    val jsonNode = ObjectMapper().readTree(it.json)
                    // If uuid, major_identifier, minor_identifier or geometry is absent, Jackson
                    // returns a null node and the call on it throws, which aborts the whole
                    // conversion.
                    val uuid = jsonNode["uuid"].asText()
                    // asInt returns 0 for a present but non-numeric value, so a text identifier
                    // becomes 0 instead of throwing.
                    val major = jsonNode["major_identifier"].asInt()
                    val minor = jsonNode["minor_identifier"].asInt()
                    // The geometry object is written back to text and parsed again.
                    // Coordinates.fromJson then gets that node along with the mapper that parsed
                    // it.
                    val geometry = jsonNode["geometry"].toString()
                    val mapper = ObjectMapper()
                    val geometryJsonNode = mapper.readTree(geometry)
                    if (geometryJsonNode["type"].asText() != "Point") {
                        throw Exception("JSON is not a GeoJson type of Point: $geometry")
                    }
                    val latLong = Coordinates.fromJson(geometryJsonNode, mapper)
                    Beacon.create(uuid,major,minor,latLong.latitude,latLong.longitude)
                },
                geofences = item.places.geofences.items.filter { it.type=="geofence" && item.targets.geofences.items.map { it.id }.contains(it.id) } .map {
                    if (it.type != "geofence") {
                        throw Exception("Attempting to convert PlaceResponseItem of type ${it.type} to Geofence")
                    }
                    val jsonNode = ObjectMapper().readTree(it.json)
                    val geometry = jsonNode["geometry"].toString()
                    val mapper = ObjectMapper()
                    val geometryJsonNode = mapper.readTree(geometry)
                    if (geometryJsonNode["type"].asText() != "Circle") {
                        throw Exception("JSON is not a GeoJson type of Circle: $geometry")
                    }
                    val latLong = Coordinates.fromJson(geometryJsonNode, mapper)
                    // floatValue returns 0 for a present but non-numeric radius, which gives a
                    // zero-radius geofence instead of an error.
                    val radius = geometryJsonNode["radius"].floatValue()
                    // Geofences keep the place id, while beacons are identified only by uuid,
                    // major and minor.
                    Geofence(it.id, latLong.latitude, latLong.longitude, radius)
                }
            )
        }
    }
}
