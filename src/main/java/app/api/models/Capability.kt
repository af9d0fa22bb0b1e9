package app.api.models

/**
 * Data class equality compares both the name and the enabled flag.
 */
data class Capability(val capabilityName : String,
                      val isEnabled : Boolean)
{

}
