package welbemex.kurogo.dependencies

internal class ModalContentRequestHandlerFactory(private val impl: EntryPointDependenciesImpl) :
    () -> Any? {
    /**
     * Defers to impl on every call; any reuse or caching is up to impl, not this factory.
     */
    override fun invoke(): Any? {
        return impl.createContentRequestHandlerAndJavascriptPostInterceptInterface()
    }
}
