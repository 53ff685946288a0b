/*
 * Holds one product's possibly null id, its store type string and an optional offer token.
 */
package purchases

class PurchaseDetails(val id: String?, val type: String, val offerToken: String?)
