// Stand-in for the sign-in service's graph, which answers a user's profile for an access token.
// It knows only the profiles that its caller puts into its table.
package graph

import org.json.JSONObject

object SignInGraph {
    val profiles = HashMap<String, JSONObject>()

    fun profile(accessToken: String): JSONObject? = profiles[accessToken]
}
