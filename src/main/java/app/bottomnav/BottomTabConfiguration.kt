/*
 * Pairs a content tab with its badge stream, which by default emits a single no-badge value.
 */
package app.bottomnav

import app.content.ContentTabConfiguration
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

data class BottomTabConfiguration(
    val contentTabConfiguration: ContentTabConfiguration,
    val badgeConfiguration: Flow<BadgeConfiguration>? = flowOf(BadgeConfiguration.BadgeNone.DEFAULT)
)
