/*
 * Presents the static AppConfig.getGlobalPreferences as a () -> SharedPreferences. Unlike the
 * bound references nearby, FunctionReference gets no receiver here, and getOwner names AppConfig.
 */
package com.welbemex.beacon.dependencies

import android.content.SharedPreferences
import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer
import welbemex.kurogo.application.AppConfig

class PreferencesProviderRef :
    FunctionReference(0), () -> SharedPreferences {
    override fun invoke(): SharedPreferences {
        return AppConfig.getGlobalPreferences()
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(AppConfig::class.java)
    }
    override val name: String
        get() = "getGlobalPreferences"
    override fun getSignature(): String {
        return "getGlobalPreferences()Landroid/content/SharedPreferences;"
    }

    companion object {
        /**
         * A single shared object is enough because the class holds no fields of its own.
         */
        val instance = PreferencesProviderRef()
    }
}
