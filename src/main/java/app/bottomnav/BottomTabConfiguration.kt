package app.bottomnav

import app.content.ContentTabConfiguration
import i.b.j2.b_2
import i.b.j2.d_2

data class BottomTabConfiguration(
    val contentTabConfiguration: ContentTabConfiguration,
    val badgeConfiguration: b_2<BadgeConfiguration?> = d_2(BadgeConfiguration.BadgeNone.DEFAULT)
)
