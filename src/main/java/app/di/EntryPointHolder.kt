/*
 * Builds the dependencies on the first call and returns that same instance afterwards, ignoring
 * later application arguments; @Synchronized stops concurrent first calls from building two.
 */
package app.di

import welbemex.kurogo.application.KurogoApplication
import welbemex.kurogo.dependencies.EntryPointDependenciesImpl

object EntryPointHolder {
    private var dependencies: EntryPointDependencies? = null

    @Synchronized
    fun getDependencies(
        application: KurogoApplication,
    ): EntryPointDependencies = dependencies ?: EntryPointDependenciesImpl(application).also {
        dependencies = it
    }
}
