// Stand-in for the Flutter engine's platform channels, which no registry serves: only the members
// that this library calls, shaped like the engine's own API.
package io.flutter.plugin.common

import java.nio.ByteBuffer

fun interface BinaryMessenger {
    fun send(channel: String, message: ByteBuffer?, callback: BinaryReply?)

    fun interface BinaryReply {
        fun reply(reply: ByteBuffer?)
    }
}

interface MessageCodec<T> {
    fun encodeMessage(message: T?): ByteBuffer?

    fun decodeMessage(message: ByteBuffer?): T?
}

class BasicMessageChannel<T>(val messenger: BinaryMessenger, val name: String, val codec: MessageCodec<T>) {
    /**
     * Exceptions from the reply callback propagate to the messenger here, unlike Flutter, whose
     * reply handler catches and logs RuntimeExceptions.
     */
    fun send(message: T?, callback: Reply<T>?) {
        messenger.send(name, codec.encodeMessage(message), callback?.let { reply ->
            BinaryMessenger.BinaryReply { reply.reply(codec.decodeMessage(it)) }
        })
    }

    fun interface Reply<T> {
        fun reply(reply: T?)
    }
}

class MethodChannel {
    interface Result {
        fun success(result: Any?)

        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
    }
}
