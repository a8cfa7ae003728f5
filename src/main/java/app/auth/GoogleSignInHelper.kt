/*
 * Signs the user in to Firebase with a Google account and hands the caller a freshly fetched
 * Firebase ID token. startSignIn builds a Credential Manager request and, in a coroutine on scope,
 * passes the returned credential to handleCredential. handleCredential extracts the Google ID
 * token for signInWithGoogleToken, whose completion goes to onSignInComplete, which requests the
 * token that onTokenResult forwards. A failure at any stage ends the chain with at most a log
 * line, so the callback runs at most once per startSignIn call and not at all if a stage fails.
 */
package app.auth

import android.app.Activity
import android.util.Log
import androidx.credentials.Credential
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialException
import com.garbeno.android.R
import com.google.android.gms.tasks.Task
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.firebase.Firebase
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GetTokenResult
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.auth.auth
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * activity supplies the client id resource, the context for the Credential Manager UI and the
 * owner of the Firebase completion listener; cancelling scope before getCredential returns
 * abandons the sign-in.
 */
class GoogleSignInHelper(
    private val activity: Activity,
    private val scope: CoroutineScope,
) {
    private fun signInWithGoogleToken(
        idToken: String,
        onTokenResult: (String) -> Unit,
    ) {
        val auth = Firebase.auth
        // The second argument, an access token, is left null, so only the Google ID token backs
        // the Firebase credential.
        val credential = GoogleAuthProvider.getCredential(idToken, null)
        auth.signInWithCredential(credential)
            .addOnCompleteListener(
                activity,
            ) { task -> onSignInComplete(auth, onTokenResult, task) }
    }

    private fun onSignInComplete(
        auth: FirebaseAuth,
        onTokenResult: (String) -> Unit,
        task: Task<*>,
    ) {
        if (task.isSuccessful) {
            Log.d("Login", "signInWithCredential:success")
            val user = auth.currentUser
            // Passing true forces a token refresh from the server instead of using a cached one;
            // with no current user the safe call skips the request and the callback is not called.
            user?.getIdToken(true)
                ?.addOnCompleteListener { tokenTask -> this.onTokenResult(onTokenResult, tokenTask) }
        } else {
            Log.w("Login", "signInWithCredential:failure", task.exception)
        }
    }

    private fun onTokenResult(
        onTokenResult: (String) -> Unit,
        tokenTask: Task<*>,
    ) {
        // Only a successful task reaches the caller's callback.
        if (tokenTask.isSuccessful) {
            val tokenResult = tokenTask.result as GetTokenResult?
            val idToken = tokenResult?.token ?: ""
            onTokenResult(idToken)
            Log.d("Login", "Firebase ID Token retrieved")
        }
    }

    private fun handleCredential(
        credential: Credential,
        onTokenResult: (String) -> Unit,
    ) {
        // Any other kind of credential is logged and dropped without calling back.
        if (credential is CustomCredential && credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL) {
            val googleIdTokenCredential = GoogleIdTokenCredential.createFrom(credential.data)
            val googleIdToken = googleIdTokenCredential.idToken
            signInWithGoogleToken(googleIdToken, onTokenResult)
        } else {
            Log.w("Login", "Credential is not of type Google ID!")
        }
    }

    fun startSignIn(onTokenResult: (String) -> Unit) {
        // With the authorized-accounts filter off, every Google account on the device is offered,
        // not only accounts that signed in before.
        val googleIdOption: GetGoogleIdOption =
            GetGoogleIdOption.Builder()
                .setServerClientId(activity.getString(R.string.default_web_client_id))
                .setFilterByAuthorizedAccounts(false)
                .build()

        val request: GetCredentialRequest =
            GetCredentialRequest.Builder()
                .addCredentialOption(googleIdOption)
                .build()

        // Only GetCredentialException failures are caught and logged; any other exception reaches
        // scope.
        scope.launch {
            try {
                val credentialManager = CredentialManager.create(activity)
                // Suspends while the system shows its account picker; a user cancelling or having
                // no matching account arrives as a GetCredentialException subclass.
                val result = credentialManager.getCredential(activity, request)
                val credential = result.credential
                handleCredential(credential, onTokenResult)
            } catch (e: GetCredentialException) {
                Log.e("Login", "Couldn't retrieve user's credentials: ${e.localizedMessage}")
            }
        }
    }
}
