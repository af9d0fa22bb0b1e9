/*
 * Stores the given URL as the pending URL value, replacing any earlier one.
 */
package welbemex.kurogo.dependencies

class PendingUrlSetter(
    private val dependencies: EntryPointDependenciesImpl,
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        dependencies.pendingUrls.value = it
    }
}
