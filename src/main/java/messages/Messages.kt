/*
 * Defines the purchase channel's payload types, its error and its codec. The payload classes are
 * Serializable because PurchaseCodec carries messages with Java serialization. PurchaseResultDto
 * extends Throwable so it can be thrown or mapped by ErrorMapper.
 */
package messages

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import java.nio.ByteBuffer

enum class ProductType { INAPP, SUBS }

class ProductItem : Serializable {
    lateinit var id: String
    var offerToken: String? = null
    lateinit var productType: ProductType
}

class PurchaseParams : Serializable {
    var originalExternalTransactionId: String? = null
    lateinit var externalTransactionToken: String
    lateinit var products: List<ProductItem>
}

/**
 * The error that comes back on a channel.
 */
class PurchaseResultDto(val code: String?, message: String?, val details: Any?) : Throwable(message)

/**
 * The callback API, which talks over binaryMessenger.
 */
class ChannelApi(val binaryMessenger: BinaryMessenger)

/**
 * The channel's codec: messages travel as Java-serialized objects.
 */
object PurchaseCodec : MessageCodec<Any?> {
    /**
     * Every object reachable from message must be Serializable, or writeObject throws
     * NotSerializableException; null encodes as a serialized null, not as a null buffer.
     */
    override fun encodeMessage(message: Any?): ByteBuffer? {
        val bytes = ByteArrayOutputStream()
        ObjectOutputStream(bytes).use { it.writeObject(message) }
        return ByteBuffer.wrap(bytes.toByteArray())
    }

    override fun decodeMessage(message: ByteBuffer?): Any? {
        if (message == null) return null
        // Copies the remaining bytes, which moves the buffer's position to its limit, then
        // deserializes exactly one object.
        val bytes = ByteArray(message.remaining())
        message.get(bytes)
        return ObjectInputStream(ByteArrayInputStream(bytes)).use { it.readObject() }
    }
}
