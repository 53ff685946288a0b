/*
 * Checks how DispatchingCallback's handleLoginResult ends a token login: completing it, fetching a
 * profile first, or falling back to the client's next handler. Each login sets the callback as the
 * session listener and expects the session to be cleared afterwards. nextTried and
 * client.completed show which way the login went.
 */
package app.purchase.callbacks

import android.os.Bundle
import android.view.View
import graph.SignInGraph
import login.LoginClient
import login.LoginFragment
import login.LoginRequest
import login.LoginViewBinding
import login.LoginViewState
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import platform.PlatformSession

@RunWith(RobolectricTestRunner::class)
class LoginResultTest {
    private var nextTried = false
    /**
     * The one queued handler only sets nextTried, so a fallback is visible but completes nothing.
     */
    private val client = LoginClient(mutableListOf(Runnable { nextTried = true }))
    private val progressBar = View(RuntimeEnvironment.getApplication())
    private val fragment = LoginFragment(client)

    private fun login(data: Bundle?, vararg permissions: String): LoginRequest {
        // Each login gets a fresh view state whose binding holds progressBar.
        client.viewState = LoginViewState(LoginViewBinding(progressBar))
        val request = LoginRequest(permissions.toSet())
        val callback = DispatchingCallback(0, fragment, request)
        fragment.session = PlatformSession(callback)
        callback.handleLoginResult(data)
        assertNull(fragment.session)
        return request
    }

    /**
     * Builds a result that grants the given permissions with access token "token"; tests add a
     * user id when they need one.
     */
    private fun data(vararg granted: String) = Bundle().apply {
        putStringArrayList("com.facebook.platform.extra.PERMISSIONS", arrayListOf(*granted))
        putString("com.facebook.platform.extra.ACCESS_TOKEN", "token")
    }

    @Test
    fun grantedWithUserIdCompletesTheLogin() {
        val data = data("email").apply { putString("com.facebook.platform.extra.USER_ID", "42") }
        login(data, "email")
        assertSame(data, client.completed)
        // Completing from the data alone is expected to hide the progress bar.
        assertEquals(View.GONE, progressBar.visibility)
    }

    @Test
    fun grantedWithoutUserIdCompletesWithTheFetchedProfile() {
        // The profile is keyed by "token", the access token that data() puts in.
        SignInGraph.profiles["token"] = JSONObject().put("id", "7")
        login(data("email"), "email")
        assertEquals("7", client.completed!!.getString("com.facebook.platform.extra.USER_ID"))
        // The profile path is expected to leave the progress bar visible.
        assertEquals(View.VISIBLE, progressBar.visibility)
    }

    @Test
    fun grantedWithoutUserIdOrProfileTriesTheNextHandler() {
        // SignInGraph.profiles is a shared object, so entries left by other tests must be cleared.
        SignInGraph.profiles.clear()
        login(data("email"), "email")
        assertTrue(nextTried)
        assertNull(client.completed)
    }

    @Test
    fun missingPermissionsStayOnTheRequestForTheNextHandler() {
        // Email is granted but friends is not, so the missing set is expected on the request and
        // logged as new_permissions.
        val request = login(data("email"), "email", "friends")
        assertEquals(setOf("friends"), request.permissions)
        assertEquals("friends", fragment.extras["new_permissions"])
        assertTrue(nextTried)
        assertNull(client.completed)
    }

    @Test
    fun openidWithoutIdTokenTriesTheNextHandler() {
        val request = login(data("openid"), "openid")
        assertEquals(setOf("openid"), request.permissions)
        assertTrue(nextTried)
        assertNull(client.completed)
    }

    @Test
    fun noDataTriesTheNextHandler() {
        login(null, "email")
        assertTrue(nextTried)
    }
}
