/*
 * Fixed lookup from tab name to the drawable names shown when that tab is unselected and selected;
 * a name not in the table gives null.
 */
package app.bottomnav

object TabIcons {
	/**
	 * search and menu name the same drawable for both states, so selecting those tabs does not
	 * change their icon.
	 */
	internal val ICONS_BY_TAB = mapOf(
			"home" to IconConfig("outline_home_white_24dp", "home_white_24dp"),
			"messages" to IconConfig("outline_chat_white_24dp", "chat_white_24dp"),
			"search" to IconConfig("search_white_24dp", "search_white_24dp"),
			"favorites" to IconConfig("outline_favorites_white_24dp", "favorites_white_24dp"),
			"menu" to IconConfig("apps_white_24dp", "apps_white_24dp"),
			"virtual_id" to IconConfig("outline_badge_white_24dp", "badge_white_24dp"),
			"schedule_bookings" to IconConfig("outline_event_available_white_24dp", "event_available_white_24dp"),
			"location" to IconConfig("outline_location_on_white_24dp", "location_on_white_24dp"),
			"notifications" to IconConfig("outline_notifications_white_24dp", "notifications_white_24dp")
	)
}
