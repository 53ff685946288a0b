/*
 * Builds the "unknown" error, using the exception's message or, when there is no exception, a
 * fixed text.
 */
package errors

import messages.PurchaseResultDto

object ErrorUtil {
    fun toFlutterError(exception: Exception?) =
        PurchaseResultDto("unknown", if (exception != null) exception.message else "An unknown error has occurred.", null)
}
