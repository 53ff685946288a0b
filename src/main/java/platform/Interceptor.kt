/*
 * Declares the listener that a platform session reports its login result to, and fetchProfile,
 * which looks up the access token's profile and hands it, possibly null, to LoginCompletion.
 */
package platform

import android.os.Bundle
import graph.LoginCompletion
import graph.SignInGraph

fun interface Interceptor {
    fun handleLoginResult(data: Bundle?)
}

/**
 * The platform session of a token login; its listener gets the platform's answer.
 */
class PlatformSession(var listener: Interceptor?)

object LoginManager {
    /**
     * Asks the sign-in graph for the profile behind accessToken and hands the answer to completion.
     */
    fun fetchProfile(completion: LoginCompletion, accessToken: String) {
        completion.onProfile(SignInGraph.profile(accessToken))
    }
}
