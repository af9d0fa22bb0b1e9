package welbemex.kurogo.dependencies

internal class MultiContentRequestHandlerFactory(private val impl: EntryPointDependenciesImpl) :
    () -> Any? {
    /**
     * Each call delegates to impl, so handler lifetime and reuse follow impl's rules.
     */
    override fun invoke(): Any? {
        return impl.createContentRequestHandlerAndJavascriptPostInterceptInterface()
    }
}
