/*
 * Models the token-login fragment and its client. The fragment stores completed data on the client
 * and collects extras, and the client runs queued fallback handlers.
 */
package login

import android.os.Bundle
import android.view.View
import platform.PlatformSession

/**
 * The token-login handler. It reports to its login client and keeps the extras it logs.
 */
class LoginFragment(private val client: LoginClient) {
    var session: PlatformSession? = null
    val extras = HashMap<String, String>()

    fun loginClient() = client

    fun completeLogin(request: LoginRequest, data: Bundle) {
        client.completed = data
    }

    fun addExtra(name: String, value: String) {
        // A repeated name overwrites its earlier value.
        extras[name] = value
    }
}

/**
 * Starts its login handlers one after another until a login completes.
 */
class LoginClient(private val handlers: MutableList<Runnable>) {
    var viewState: LoginViewState? = null
    var completed: Bundle? = null

    fun tryNext() {
        // Removes each handler before running it, so each runs at most once; when none are left,
        // nothing happens.
        handlers.removeFirstOrNull()?.run()
    }
}

class LoginViewState(val binding: Any)

class LoginViewBinding(val progressBar: View)

class LoginRequest(var permissions: Set<String>?)
