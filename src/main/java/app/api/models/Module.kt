/*
 * Identifies a module by its id and an optional parent id. Two modules are equal only when both
 * ids match, with null parents matching each other.
 */
package app.api.models

class Module (
    val moduleId: String,
    val parentId: String?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Module) return false

        if (moduleId != other.moduleId) return false
        if (parentId != other.parentId) return false

        return true
    }

    override fun hashCode(): Int {
        var result = moduleId.hashCode()
        result = 31 * result + (parentId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Module(moduleId=$moduleId, parentId=$parentId)"
    }


}
