package welbemex.kurogo.dependencies

/**
 * Resolves a drawable resource id by its name; null when no such drawable exists.
 */
class DrawableIdLookup(
    private val dependencies: EntryPointDependenciesImpl,
) : Function1<String, Int?> {
    override fun invoke(identifierName: String): Int? {
        dependencies.resourceProvider.let {
            // getIdentifier returns 0 for an unknown name in this package, so only positive ids
            // are returned and anything else becomes null.
            it.resources.getIdentifier(
                identifierName,
                "drawable",
                dependencies.context.packageName,
            ).let { drawableId ->
                return if (drawableId > 0)
                    drawableId
                else null
            }
        }
    }
}
