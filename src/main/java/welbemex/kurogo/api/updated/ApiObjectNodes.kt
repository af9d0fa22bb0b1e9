/*
 * Turns menu and site models into Jackson ObjectNodes. Each conversion wraps the receiver in its
 * type's writer and lets createObjectNode build the node from that writer.
 */
package welbemex.kurogo.api.updated

import app.api.models.MenuFooter
import app.api.models.MenuSearchInput
import app.api.models.MenuSection
import app.core.location.site.Site
import app.core.location.site.SiteGroup
import com.fasterxml.jackson.databind.node.ObjectNode
import welbemex.kurogo.createObjectNode

// The JSON objects that the response writers store, each made by its *ObjectWriter.

internal fun MenuSection.toObjectNode(): ObjectNode = createObjectNode(MenuSectionObjectWriter(this))

internal fun MenuSearchInput.toObjectNode(): ObjectNode = createObjectNode(MenuSearchInputObjectWriter(this))

internal fun MenuFooter.toObjectNode(): ObjectNode = createObjectNode(MenuFooterObjectWriter(this))

/**
 * Sites and site groups use the same pattern as the menu parts, with their own writers.
 */
internal fun Site.toObjectNode(): ObjectNode = createObjectNode(SiteObjectWriter(this))

internal fun SiteGroup.toObjectNode(): ObjectNode = createObjectNode(SiteGroupObjectWriter(this))
