package welbemex.kurogo.api.updated

import app.api.models.Capability
import com.fasterxml.jackson.databind.JsonNode

/**
 * Maps key-value pairs to the [Capability] type when the capabilities
 * of a [HelloApiResponse] are read.
 */
object HelloApiResponseCapabilitiesLambda :
    (Map.Entry<String, JsonNode>) -> Capability {
    override fun invoke(arg: Map.Entry<String, JsonNode>): Capability {
        // booleanValue() yields false for any non-boolean node, so a string "true" reads as false.
        return Capability(arg.key, arg.value.booleanValue())
    }
}
