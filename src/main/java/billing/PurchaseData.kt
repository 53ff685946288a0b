package billing

import org.json.JSONObject
import purchases.PurchaseDetails

/**
 * The user's choice of alternative billing.
 */
class PurchaseData(val json: JSONObject, val products: ArrayList<PurchaseDetails>)
