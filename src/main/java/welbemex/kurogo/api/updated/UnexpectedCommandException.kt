/*
 * Fails fast when a parsed reply's command field is not one of the expected values.
 */
package welbemex.kurogo.api.updated

import com.fasterxml.jackson.databind.JsonNode
import welbemex.kurogo.getString

class UnexpectedCommandException(command: String?, expectedCommand: String) : Exception("Unexpected command in response: $command, expected to be $expectedCommand") {
    companion object {
        @JvmStatic
        fun checkCommand(jsonNode: JsonNode, vararg expectedCommand: String) {
            val command = jsonNode.getString("command")
            // A missing command also throws; foo against the two login commands reports "expected
            // to be logintoken, logouttoken".
            if (command !in expectedCommand) {
                throw UnexpectedCommandException(command, expectedCommand.joinToString())
            }
        }
    }
}
