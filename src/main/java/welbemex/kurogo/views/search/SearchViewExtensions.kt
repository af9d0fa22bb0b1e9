/*
 * Turns a SearchView's text-change callbacks into a Flow of query strings, removing the listener
 * once collection ends.
 */
package welbemex.kurogo.views.search

import androidx.appcompat.widget.SearchView
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow

/**
 *  Flow of SearchView queries
 */
@ExperimentalCoroutinesApi
internal fun SearchView.onQueryTextChange() = callbackFlow<String> {
    setOnQueryTextListener(object : SearchView.OnQueryTextListener {
        override fun onQueryTextChange(newText: String): Boolean {
            trySend(newText)
            return true
        }

        // Submit events are consumed without emitting, so only text changes reach the flow.
        override fun onQueryTextSubmit(query: String) = true
    })
    awaitClose { setOnQueryTextListener(null) }
}
