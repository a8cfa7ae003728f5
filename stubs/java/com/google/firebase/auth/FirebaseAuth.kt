// Sign-in stand-in for firebase-auth (not served here): signs in with a Google ID token credential,
// and the signed-in user's ID token is made from that credential's claims.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.json.JSONObject
import signin.SignInTokens

class FirebaseAuth private constructor() {
    var currentUser: FirebaseUser? = null
        private set

    /** Signs in with the credential; fails when its ID token carries no subject. */
    fun i(credential: z_2): Task<FirebaseUser> {
        val subject = SignInTokens.claims(credential.idToken)?.optString("sub").orEmpty()
        if (subject.isEmpty()) return Tasks.forException(IllegalArgumentException("The ID token is malformed"))
        return Tasks.forResult(FirebaseUser(subject).also { currentUser = it })
    }

    companion object {
        private val instance = FirebaseAuth()

        fun m(): FirebaseAuth = instance
    }
}

class FirebaseUser(val uid: String) {
    /** The user's ID token. */
    fun u(forceRefresh: Boolean): Task<w_2> =
        Tasks.forResult(w_2(SignInTokens.make(JSONObject().put("sub", uid).put("sign_in_provider", "google.com"))))
}

class w_2(private val token: String) {
    fun c(): String = token
}

/** A Google credential for the sign-in. */
class z_2 private constructor(val idToken: String, val accessToken: String?) {
    companion object {
        fun a(idToken: String, accessToken: String?) = z_2(idToken, accessToken)
    }
}
