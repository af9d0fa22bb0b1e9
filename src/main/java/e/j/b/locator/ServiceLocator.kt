package e.j.b.locator

import android.content.Context
import com.welbemex.beacon.dependencies.EntryPointDependenciesImpl2

object ServiceLocator {

    @JvmField
    var instance: PluginComponent? = null

    @Synchronized
    fun getComponent(context: Context): PluginComponent {
        var component = instance
        if (component == null) {
            // The application context is passed so the cached component never holds a
            // shorter-lived context.
            component = EntryPointDependenciesImpl2(context.applicationContext)
            instance = component
        }

        return component
    }

}
