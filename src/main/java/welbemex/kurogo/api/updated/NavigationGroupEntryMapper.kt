/*
 * Turns a JSON object entry into a pair of its key and a NavigationGroup parsed from its value by
 * NavigationGroup.fromJson.
 */
package welbemex.kurogo.api.updated

import app.navigation.model.NavigationGroup
import com.fasterxml.jackson.databind.JsonNode

internal object NavigationGroupEntryMapper : (Map.Entry<String, JsonNode>) -> Pair<String, NavigationGroup> {
    override fun invoke(entry: Map.Entry<String, JsonNode>): Pair<String, NavigationGroup> {
        return entry.key to NavigationGroup.fromJson(entry.value)
    }
}
