/*
 * Creates a SharedPreferenceCache backed by a lambda that returns AppConfig's app preferences,
 * rather than by a preferences instance.
 */
package welbemex.kurogo.dependencies

import app.api.models.SharedPreferenceCache
import welbemex.kurogo.application.AppConfig

private object PreferenceCacheFactory : () -> SharedPreferenceCache {
    override fun invoke(): SharedPreferenceCache {
        return SharedPreferenceCache { AppConfig.getAppPreferences() }
    }
}
