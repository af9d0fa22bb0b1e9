package welbemex.kurogo.dependencies

import welbemex.kurogo.application.KurogoApplication

class FirebaseAppProvider(
    private val application: KurogoApplication,
) : Function0<Any?> {
    /**
     * Reads the application's property on each call instead of caching it.
     */
    override fun invoke(): Any? = application.firebaseApp
}
