package welbemex.kurogo.content

import app.pagerefresh.PushRegistration
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filterNotNull
import welbemex.kurogo.api.updated.MessagingRegistrationApiResponseWriter
import welbemex.kurogo.application.KurogoApplication
import welbemex.kurogo.parseJson

// Keeps each messaging registration response as the Communicate session, as PushRegistration does with its own.
internal suspend fun Modo4ContentInitializer.initialize10() {
    apiSequencer.messagingRegistrations.filterNotNull().collect {
        PushRegistration(KurogoApplication.instance, "register").parse(MessagingRegistrationApiResponseWriter(it)!!.parseJson())
    }
}
