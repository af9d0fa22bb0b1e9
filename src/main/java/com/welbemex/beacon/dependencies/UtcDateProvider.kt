/*
 * Produces the current date as a string by formatting the present moment with the dateFormat held
 * on a bound EntryPointDependenciesImpl. Reflection reports it as getCurrentUtcDate.
 */
package com.welbemex.beacon.dependencies

import java.util.Calendar
import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

class UtcDateProvider(dependencies: EntryPointDependenciesImpl) : FunctionReference(0, dependencies), () -> String {
    override fun invoke(): String {
        val dependencies = receiver as EntryPointDependenciesImpl
        // The pattern and time zone of the output come entirely from dateFormat, since the Date
        // taken from Calendar carries only an instant.
        return dependencies.dateFormat.format(Calendar.getInstance().time)
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(EntryPointDependenciesImpl::class.java)
    }
    override val name: String
        get() = "getCurrentUtcDate"
    override fun getSignature(): String {
        return "getCurrentUtcDate()Ljava/lang/String;"
    }
}
