/*
 * Uppercases with Locale.ROOT so "inapp" becomes INAPP under any default locale; an unknown name
 * makes valueOf throw IllegalArgumentException.
 */
package parsing

import java.util.Locale
import messages.ProductType

object ProductParser {
    /**
     * The store's product type, "inapp" or "subs", as it is sent on the channel.
     */
    fun toProductType(type: String): ProductType = ProductType.valueOf(type.uppercase(Locale.ROOT))
}
