/*
 * Supplies the current wall-clock time in milliseconds since the Unix epoch.
 */
package welbemex.kurogo.dependencies

class CurrentTimestampProvider(
    impl: EntryPointDependenciesImpl,
) : Function0<Long> {
    override fun invoke(): Long = System.currentTimeMillis()
}
