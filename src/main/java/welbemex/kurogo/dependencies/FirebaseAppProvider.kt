/*
 * Exposes the application's Firebase app, which may be null, and reads it on each call.
 */
package welbemex.kurogo.dependencies

import com.google.firebase.FirebaseApp

import welbemex.kurogo.application.KurogoApplication

class FirebaseAppProvider(
    private val application: KurogoApplication,
) : Function0<FirebaseApp?> {
    override fun invoke(): FirebaseApp? = application.firebaseApp
}
