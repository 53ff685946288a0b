/*
 * Finishes a token login once a profile is fetched, either recording the profile's id or handing
 * over to the client's next handler.
 */
package graph

import android.os.Bundle
import login.LoginFragment
import login.LoginRequest
import org.json.JSONObject

/**
 * Completes a token login once the graph has answered the profile behind its access token.
 */
class LoginCompletion(
    val data: Bundle,
    val fragment: LoginFragment,
    val request: LoginRequest,
    val caseId: Int,
) {
    fun onProfile(profile: JSONObject?) {
        val userId = profile?.optString("id")
        // Covers a null profile, an empty id and a missing id, which optString returns as an empty
        // string.
        if (userId.isNullOrEmpty()) {
            fragment.loginClient().tryNext()
            return
        }
        data.putString("com.facebook.platform.extra.USER_ID", userId)
        fragment.completeLogin(request, data)
    }
}
