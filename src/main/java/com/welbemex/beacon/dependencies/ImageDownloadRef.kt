/*
 * Wraps a MessageImageRepository as a function of a Message and a Continuation, reported to
 * reflection as downloadImage. invoke takes the URL from the message content. When a URL exists,
 * it builds a DownloadImageCoroutine bound to the repository and that URL, passes it with the
 * caller's continuation to c0, and returns c0's result.
 */
package com.welbemex.beacon.dependencies

import com.welbemex.beacon.common.message.Message
import com.welbemex.beacon.messages.DownloadImageCoroutine
import com.welbemex.beacon.messages.MessageImageRepository
import kotlin.comparisons.ComparisonsKt___ComparisonsJvmKt
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

class ImageDownloadRef(messageImageRepository: MessageImageRepository) :
    FunctionReference(2, messageImageRepository), Function2<Message, Continuation<*>, Any?> {
    override fun invoke(message: Message, continuation: Continuation<*>): Any? {
        val receiver = this.receiver as MessageImageRepository

        var url = message.content.url
        // A message without a URL skips the download, and invoke returns null.
        if (url != null) {
            val downloadImageCoroutine = DownloadImageCoroutine(receiver, url, null)
            return ComparisonsKt___ComparisonsJvmKt.c0(downloadImageCoroutine, continuation)
        }
        return null
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(MessageImageRepository::class.java)
    }
    override val name: String
        get() = "downloadImage"
    override fun getSignature(): String {
        return "downloadImage(Lcom/welbemex/beacon/common/message/Message;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;"
    }
}
