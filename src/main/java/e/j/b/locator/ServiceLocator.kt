/*
 * Lazily creates and caches the plugin's single PluginComponent.
 */
package e.j.b.locator

import android.content.Context
import com.welbemex.beacon.dependencies.EntryPointDependenciesImpl

object ServiceLocator {

    @JvmField
    var instance: PluginComponent? = null

    /**
     * Synchronized so that concurrent first calls build only one component. That component is
     * bound to the application context, not to the caller's context.
     */
    @Synchronized
    fun getComponent(context: Context): PluginComponent {
        var component = instance
        if (component == null) {
            component = EntryPointDependenciesImpl(context.applicationContext)
            instance = component
        }

        return component
    }

}
