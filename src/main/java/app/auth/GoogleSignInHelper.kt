package app.auth

import android.app.Activity
import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.w_2
import com.google.firebase.auth.z_2
import e7.a_2
import I1.E_2
import I1.G_2
import I1.e_2
import I5.b_2
import Y8.f_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class GoogleSignInHelper(
    private val activity: Activity,
    private val scope: CoroutineScope,
) {
    private fun signInWithGoogleToken(
        idToken: String,
        onTokenResult: (String) -> Unit,
    ) {
        val auth = j6.a_2.a(a_2)
        val credential = z_2.a(idToken, null)
        // The listener is bound to activity, so the Tasks API drops it when the activity stops.
        auth.i(credential)
            .addOnCompleteListener(
                activity,
            ) { task -> onSignInComplete(auth, onTokenResult, task) }
    }

    private fun onSignInComplete(
        auth: com.google.firebase.auth.FirebaseAuth,
        onTokenResult: (String) -> Unit,
        task: Task<*>,
    ) {
        if (task.isSuccessful()) {
            Log.d("Login", "signInWithCredential:success")
            val user = auth.currentUser
            // With no current user, the chain stops here and onTokenResult is not called.
            user?.u(true)
                ?.addOnCompleteListener { tokenTask -> this.onTokenResult(onTokenResult, tokenTask) }
        } else {
            Log.w("Login", "signInWithCredential:failure", task.exception)
        }
    }

    private fun onTokenResult(
        onTokenResult: (String) -> Unit,
        tokenTask: Task<*>,
    ) {
        // A failed token task is only skipped; the callback runs on success alone.
        if (tokenTask.isSuccessful) {
            val tokenResult = tokenTask.result as w_2?
            val idToken = tokenResult?.c() ?: ""
            onTokenResult(idToken)
            Log.d("Login", "Firebase ID Token retrieved")
        }
    }

    private fun handleCredential(
        credential: e_2,
        onTokenResult: (String) -> Unit,
    ) {
        // Only a custom credential carrying the Google ID token type string is exchanged; any
        // other credential is logged and onTokenResult never fires.
        if (credential is E_2 && credential.b() == "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL") {
            val googleIdTokenCredential = b_2.k.a(credential.a())
            val googleIdToken = googleIdTokenCredential.c()
            signInWithGoogleToken(googleIdToken, onTokenResult)
        } else {
            Log.w("Login", "Credential is not of type Google ID!")
        }
    }

    fun startSignIn(onTokenResult: (String) -> Unit) {
        val googleIdOption: I5.a_2 =
            I5.a_2.a_3()
                .c(activity.getString(f_2.a))
                .b(false)
                .a()

        val request: G_2 =
            G_2.a_2()
                .a(googleIdOption)
                .b()

        // Only J1.f_2 failures are caught and logged; any other exception reaches scope.
        scope.launch {
            try {
                val credentialManager = I1.g_2.a.a(activity)
                val result = credentialManager.b(activity, request)
                val credential = result.a()
                handleCredential(credential, onTokenResult)
            } catch (e: J1.f_2) {
                Log.e("Login", "Couldn't retrieve user's credentials: ${e.localizedMessage}")
            }
        }
    }
}
