/*
 * Runs the tab check in the given scope without blocking the caller, then calls onModo4 or
 * onLegacy with the result.
 */
@file:JvmName("VersionCheckActivityHelperKt")

package welbemex.kurogo.content

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun VersionCheckActivityHelper.checkModo4Interop(
	scope: CoroutineScope,
	onModo4: () -> Unit,
	onLegacy: () -> Unit
) {
	scope.launch {
		if (isModo4()) {
			onModo4()
		} else {
			onLegacy()
		}
	}
}
