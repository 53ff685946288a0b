/*
 * Declares the receiver that a wrapped Android Bundle is forwarded to, and the wrapper itself.
 */
package forwarding

import android.os.Bundle

/**
 * Receives the messages that are handed on to it.
 */
fun interface BundleForwarder {
    fun forward(msg: BundleHolder)
}

/**
 * The message being forwarded.
 */
class BundleHolder(val bundle: Bundle)
