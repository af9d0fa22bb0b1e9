package welbemex.kurogo.dependencies

class GoBackConditionCheck(
    private val dependencies: EntryPointDependenciesImpl,
) : Function0<Unit> {
    // The back condition is read on each call, not at construction.
    override fun invoke() {
        dependencies.preferences.matches()
    }
}
