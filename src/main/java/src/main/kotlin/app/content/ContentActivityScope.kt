package app.content

import d.b.c.i_2
import app.concurrent.CoroutineScope

/**
 * getActivity suspends, so it must be called from a coroutine.
 */
internal class ContentActivityScope(val coroutineScope: CoroutineScope, val getActivity: suspend () -> i_2)
