// The device's credential service under Robolectric (a sign-in service, not rebuilt here), which
// androidx.credentials' CredentialManager calls: the device's Google account answers a Google ID
// option with an ID token made from the request (signin.SignInTokens); any other request finds no
// credential. Android's own service never answers on this host.
package com.garbeno.android.page

import android.content.Context
import android.credentials.Credential
import android.credentials.CredentialManager
import android.credentials.GetCredentialException
import android.credentials.GetCredentialRequest
import android.credentials.GetCredentialResponse
import android.os.CancellationSignal
import android.os.OutcomeReceiver
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.util.concurrent.Executor
import org.json.JSONObject
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import signin.SignInTokens

@Implements(CredentialManager::class)
class CredentialService {
    @Implementation
    protected fun getCredential(
        context: Context,
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: OutcomeReceiver<GetCredentialResponse, GetCredentialException>,
    ) {
        val option = request.credentialOptions.firstOrNull { it.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL }
            ?.let { GetGoogleIdOption.createFrom(it.credentialRetrievalData) }
        if (option == null) {
            executor.execute {
                callback.onError(GetCredentialException(GetCredentialException.TYPE_NO_CREDENTIAL, "No credential of the requested types"))
            }
            return
        }
        val account = "user@" + context.packageName
        val idToken = SignInTokens.make(
            JSONObject().put("iss", "https://accounts.google.com").put("aud", option.serverClientId)
                .put("sub", account.hashCode().toUInt().toString()).put("email", account).put("nonce", option.nonce)
        )
        val credential = GoogleIdTokenCredential.Builder().setId(account).setIdToken(idToken).build()
        executor.execute { callback.onResult(GetCredentialResponse(Credential(credential.type, credential.data))) }
    }
}
