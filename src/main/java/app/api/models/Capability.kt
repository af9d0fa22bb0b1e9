package app.api.models

import com.fasterxml.jackson.databind.JsonNode

/**
 * Data class equality compares both the name and the enabled flag.
 */
data class Capability(val capabilityName : String,
                      val isEnabled : Boolean)
{
    companion object {
        /**
         * One member of hello's "capabilities" object: the name and a flag (true or "true").
         */
        fun fromJson(member: Map.Entry<String, JsonNode>) = Capability(member.key, member.value.asBoolean())
    }
}
