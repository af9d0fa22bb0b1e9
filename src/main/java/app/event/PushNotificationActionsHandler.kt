package app.event

/**
 * Receives the "actions" payload of push messages (settings the server pushes to the plug-ins)
 * and hands it to [actionsListener].
 */
class PushNotificationActionsHandler(@JvmField val actionsListener: ActionsListener) {
    fun interface ActionsListener {
        fun onActions(actions: Map<String, String>)
    }
}
