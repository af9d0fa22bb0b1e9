/*
 * Pairs a coroutine scope with a suspend accessor for the current activity.
 */
package app.content

import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope

class ContentActivityScope(val coroutineScope: CoroutineScope, val getActivity: suspend () -> AppCompatActivity)
