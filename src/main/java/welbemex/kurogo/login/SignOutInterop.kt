package welbemex.kurogo.login

import welbemex.kurogo.activity.ModuleActivity

/**
 * Signs out through [ExplicitLogoutCommand.signOut] and then runs the optional callback.
 */
internal class SignOutInterop(
    private val command: ExplicitLogoutCommand,
    private val activity: ModuleActivity,
    private val authorities: List<String>,
    private val callback: (() -> Unit)?,
) {
    /**
     * Runs the optional callback after sign-out and navigation complete.
     */
    suspend operator fun invoke() {
        command.signOut(activity, authorities)

        // If signOut throws, the callback is skipped.
        callback?.invoke()
    }
}
