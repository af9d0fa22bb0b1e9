/*
 * Opens a URI string with an ACTION_VIEW intent started from the scope's activity, so the system
 * picks the handling app.
 */
package welbemex.kurogo.content

import android.content.Intent
import android.net.Uri
import app.content.ContentActivityScope

suspend fun ContentActivityScope.open(specifier: String) {
    val specifierIntent = Intent(Intent.ACTION_VIEW).apply {
        data = Uri.parse(specifier)
    }
    getActivity().startActivity(specifierIntent)
}
