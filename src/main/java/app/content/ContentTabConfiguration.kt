/*
 * Names a tab and the root address it opens.
 */
package app.content

import app.renvitro.MutableRenviTro

data class ContentTabConfiguration(val title: String, val rootUrl: MutableRenviTro, val tabName: String)
