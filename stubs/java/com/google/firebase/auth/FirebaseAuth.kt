// Sign-in stand-in for firebase-auth (not served here): signs in with a Google ID token credential,
// and the signed-in user's ID token is made from that credential's claims.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Firebase
import org.json.JSONObject
import signin.SignInTokens

class FirebaseAuth private constructor() {
    var currentUser: FirebaseUser? = null
        private set

    /** Signs in with the credential; fails when its ID token carries no subject. */
    fun signInWithCredential(credential: AuthCredential): Task<FirebaseUser> {
        val subject = SignInTokens.claims(credential.idToken)?.optString("sub").orEmpty()
        if (subject.isEmpty()) return Tasks.forException(IllegalArgumentException("The ID token is malformed"))
        return Tasks.forResult(FirebaseUser(subject).also { currentUser = it })
    }

    companion object {
        private val instance = FirebaseAuth()

        fun getInstance(): FirebaseAuth = instance
    }
}

val Firebase.auth: FirebaseAuth get() = FirebaseAuth.getInstance()

class FirebaseUser(val uid: String) {
    /** The user's ID token. */
    fun getIdToken(forceRefresh: Boolean): Task<GetTokenResult> =
        Tasks.forResult(GetTokenResult(SignInTokens.make(JSONObject().put("sub", uid).put("sign_in_provider", "google.com"))))
}

class GetTokenResult(val token: String?)

/** A credential for the sign-in. */
class AuthCredential(val idToken: String)

object GoogleAuthProvider {
    /** No access token is needed for the sign-in: the credential keeps the ID token alone. */
    fun getCredential(idToken: String, accessToken: String?) = AuthCredential(idToken)
}
