/*
 * Maps a SeosObject to a description: an Oid goes to the registry, and anything else yields null
 * after a registry check.
 */
package app.keys

import com.assaabloy.seos.access.domain.Oid
import com.assaabloy.seos.access.domain.SeosObject
import kotlin.jvm.internal.Lambda

object OidDescriber : Lambda<String?>(1), Function1<SeosObject, String?> {
    override fun invoke(seos: SeosObject): String? {
        if (seos is Oid) {
            // The smart cast lets the registry take the object as an Oid.
            return OidRegistry.describe(seos)
        }
        // Objects other than OIDs get no description.
        OidRegistry.check()
        val unused =
            StringBuilder(StringDecoder.decode("", 'J', '$', '\u0001')).append(seos.simpleNameOf())
        return null
    }
}
