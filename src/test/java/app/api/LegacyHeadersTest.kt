/*
 * Checks that legacy page headers update AppConfig2's state values. Header names match whatever
 * their case, and only the first value of a header with several values is used. A state whose
 * header is absent keeps its earlier value, here the user-menu state set beforehand.
 */
package app.api

import app.location4.AppConfig2
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A legacy server's page headers carry the state that the module screen's requests compare. */
@RunWith(RobolectricTestRunner::class)
class LegacyHeadersTest {
    @Test
    fun pageHeadersBecomeTheStateAndMissingOnesKeepIt() {
        AppConfig2.setUserMenuState("user-1")
        handleLegacyHttpResponseHeaders(
            mapOf(
                "X-Kurogo-Page-StateHash" to listOf("state-2", "ignored"),
                "x-kurogo-page-navigationmenuapihash" to listOf("nav-2"),
                "X-Kurogo-Page-UnreadMessageCount" to listOf("3"),
            )
        )
        assertEquals("state-2", AppConfig2.stateHash)
        assertEquals("nav-2", AppConfig2.navigationState)
        assertEquals("3", AppConfig2.unreadCountState)
        assertEquals("user-1", AppConfig2.userMenuState)
    }
}
