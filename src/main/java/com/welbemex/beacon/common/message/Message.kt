/*
 * Holds a proximity message with its trigger rules, display content and the beacons and geofences
 * it targets, and moves it through Android Parcels by hand. Message.writeToParcel writes its own
 * fields, then has Trigger and Content write theirs, then writes a count before each list of
 * beacons and geofences. MessageCreator reads that same sequence back, calling the Trigger and
 * Content creators in the same order. Parcel values carry no field names, so any change to a
 * writer must be matched in its creator, or every later read shifts. Enums travel by name and are
 * rebuilt with valueOf.
 */
package com.welbemex.beacon.common.message

import android.os.Parcel
import android.os.Parcelable
import app.beacon.model.Beacon
import geofence.model.Geofence
import kotlinx.parcelize.parcelableCreator

data class Message(
        val id: String,
        val type: MessageType,
        val trigger: Trigger,
        val content: Content,
        val beacons: ArrayList<Beacon>,
        val geofences: ArrayList<Geofence>
        ) : Parcelable {

    enum class MessageType {
        PROXIMITY_MESSAGE,
        UNKNOWN
    }

    /**
     * Copies any Collection into a new ArrayList, so callers can pass sets or read-only lists
     * while the primary constructor keeps its ArrayList fields.
     */
    constructor(
            id: String,
            type: MessageType,
            trigger: Trigger,
            content: Content,
            beacons: Collection<Beacon>,
            geofences: Collection<Geofence>
    ) : this(
            id,
            type,
            trigger,
            content,
            ArrayList(beacons),
            ArrayList(geofences))

    /**
     * Zero means no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int = 0

    /**
     * The write order here is the read order in MessageCreator: id, type name, trigger, content,
     * then each counted list.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(type.name)
        trigger.writeToParcel(parcel, 0)
        content.writeToParcel(parcel, 0)

        // The size comes before the elements so the reader knows how many beacons to read before
        // the geofence count starts.
        parcel.writeInt(beacons.size)
        beacons.forEach { it.writeToParcel(parcel, 0) }

        parcel.writeInt(geofences.size)
        geofences.forEach { it.writeToParcel(parcel, 0) }
    }

    /**
     * The configuration object determining when to trigger a message.
     */
    data class Trigger(
            val startTimestampSeconds: Long?,
            val endTimestampSeconds: Long?,
            val isForegroundOnly: Boolean,
            val type: TriggerType,
            val triggerDistanceMeters: Float?,
            val minimumRecurringSeconds: Long?
    ) : Parcelable {

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Each nullable field is written as an int flag, 1 if present and 0 if null, and the value
         * follows only when the flag is 1. For example, a null start and an end of 600 write 0,
         * then 1, then 600.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            if (startTimestampSeconds != null) {
                parcel.writeInt(1)
                parcel.writeLong(startTimestampSeconds)
            } else {
                parcel.writeInt(0)
            }
            if (endTimestampSeconds != null) {
                parcel.writeInt(1)
                parcel.writeLong(endTimestampSeconds)
            } else {
                parcel.writeInt(0)
            }
            // The Boolean is written as an int, 1 or 0, and read back as true for any non-zero
            // value.
            parcel.writeInt(if (isForegroundOnly) 1 else 0)
            // The reader rebuilds this with TriggerType.valueOf, so the constant names must match
            // on both sides, or valueOf throws IllegalArgumentException.
            parcel.writeString(type.name)
            if (triggerDistanceMeters != null) {
                parcel.writeInt(1)
                parcel.writeFloat(triggerDistanceMeters)
            } else {
                parcel.writeInt(0)
            }
            if (minimumRecurringSeconds != null) {
                parcel.writeInt(1)
                parcel.writeLong(minimumRecurringSeconds)
            } else {
                parcel.writeInt(0)
            }
        }

        enum class TriggerType {
            ENTER,
            EXIT
        }

        class TriggerCreator : Parcelable.Creator<Trigger> {
            override fun createFromParcel(parcel: Parcel): Trigger {
                // The reads mirror writeToParcel's order. A missing type string fails at the !!
                // with a NullPointerException.
                return Trigger(
                        if (parcel.readInt() != 0) {
                            parcel.readLong()
                        } else {
                            null
                        },
                        if (parcel.readInt() != 0) {
                            parcel.readLong()
                        } else {
                            null
                        },
                        parcel.readInt() != 0,
                        Trigger.TriggerType.valueOf(parcel.readString()!!),
                        if (parcel.readInt() != 0) {
                            parcel.readFloat()
                        } else {
                            null
                        },
                        if (parcel.readInt() != 0) {
                            parcel.readLong()
                        } else {
                            null
                        }
                )
            }

            override fun newArray(size: Int): Array<Trigger?> = arrayOfNulls(size)
        }

        companion object {
            /**
             * JvmField exposes CREATOR as a static field, which is where the Android Parcelable
             * machinery looks for it.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<Trigger> = TriggerCreator()
        }
    }

    /**
     * The contents to display when a message is triggered.
     */
    data class Content(
            val title: String,
            val body: String?,
            val link: String?,
            val imageUrl: String?,
            val imageDescription: String?
    ) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        /**
         * writeString accepts null, so the four optional strings need no presence flags, unlike
         * Trigger's numeric fields.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(title)
            parcel.writeString(body)
            parcel.writeString(link)
            parcel.writeString(imageUrl)
            parcel.writeString(imageDescription)
        }

        class ContentCreator : Parcelable.Creator<Content> {
            override fun createFromParcel(parcel: Parcel): Content {
                // Only the title is forced non-null with !!, matching its non-null type. The other
                // four reads may return null.
                return Content(
                        parcel.readString()!!,
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<Content?> = arrayOfNulls(size)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Content> = ContentCreator()
        }
    }

    class MessageCreator : Parcelable.Creator<Message> {
        override fun createFromParcel(parcel: Parcel): Message {
            // Reads the values in the exact order writeToParcel wrote them. Each nested creator
            // moves the shared parcel position forward for the next read.
            return Message(
                    parcel.readString()!!,
                    Message.MessageType.valueOf(parcel.readString()!!),
                    Message.Trigger.CREATOR.createFromParcel(parcel),
                    Message.Content.CREATOR.createFromParcel(parcel),
                    parcel.readInt().let { count ->
                        ArrayList<Beacon>(count).apply {
                            // The count read just before sets both the list's starting capacity
                            // and the number of beacons read. A negative count makes the ArrayList
                            // constructor throw.
                            for (i in 0 until count) {
                                add(parcelableCreator<Beacon>().createFromParcel(parcel))
                            }
                        }
                    },
                    parcel.readInt().let { count ->
                        ArrayList<Geofence>(count).apply {
                            for (i in 0 until count) {
                                // parcelableCreator looks up Geofence's Parcelable creator.
                                // writeToParcel wrote each element without a class name, so the
                                // element type must be known here.
                                add(parcelableCreator<Geofence>().createFromParcel(parcel))
                            }
                        }
                    }
            )
        }

        /**
         * Returns an all-null array of the requested size, as the Parcelable.Creator contract
         * expects.
         */
        override fun newArray(size: Int): Array<Message?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Message> = MessageCreator()
    }
}
