package welbemex.kurogo.dependencies

class GoBackConditionCheck(
    private val dependencies: EntryPointDependenciesImpl,
) : Function0<Unit> {
    override fun invoke() {
        // goBackHandler is read through value on each call, not at construction.
        dependencies.goBackHandler.value.matches()
    }
}
