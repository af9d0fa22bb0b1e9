/*
 * Pairs a Kotlin class with a Java reflection type and gives it value semantics, so two instances
 * are equal only when both parts match.
 */
package app.http.client

import java.lang.reflect.Type
import kotlin.reflect.KClass

class TypeInfo(val type: KClass<*>, val reifiedType: Type) {
    override fun equals(other: Any?): Boolean {
        return if (this !== other) {
            other is TypeInfo && this.type == other.type && this.reifiedType == other.reifiedType
        } else {
            true
        }
    }

    override fun hashCode(): Int {
        // Combines both fields with the usual multiplier of 31, which keeps it consistent with
        // equals.
        val result = this.type.hashCode() * 31
        return result + this.reifiedType.hashCode()
    }

    override fun toString(): String {
        return StringBuilder("TypeInfo(type=").append(this.type).append(", reifiedType=").append(this.reifiedType).append(")").toString()
    }
}
