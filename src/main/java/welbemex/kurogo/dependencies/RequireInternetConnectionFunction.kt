/*
 * Runs the internet-connection check with its message on the main dispatcher, suspending the
 * caller until it completes.
 */
package welbemex.kurogo.dependencies

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class RequireInternetConnectionFunction(private val impl: EntryPointDependenciesImpl) {
    suspend operator fun invoke() {
        withContext(Dispatchers.Main) {
            RequireInternetConnectionWithMessage(impl)()
        }
    }
}
