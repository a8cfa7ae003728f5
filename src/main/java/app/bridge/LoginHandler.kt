/*
 * Starts Google sign-in, passing the bridge callback straight to the helper, which decides what
 * reply is sent.
 */
package app.bridge

import app.auth.GoogleSignInHelper
import app.handler.BridgeHandler

class LoginHandler(
    private val loginHelper: GoogleSignInHelper
) : BridgeHandler {

    override fun handle(callback: (String) -> Unit) {
        loginHelper.startSignIn(callback)
    }

}
