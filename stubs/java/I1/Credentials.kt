// Shortened names of androidx.credentials' types: the request and credentials hand on to the served
// androidx.credentials and googleid classes; the credential manager (g_2) is the sign-in stand-in,
// since the platform's credential service never answers on this host.
package I1

import android.content.Context
import android.os.Bundle
import androidx.credentials.Credential
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import org.json.JSONObject
import signin.SignInTokens

open class e_2(val credential: Credential)

class E_2(private val custom: CustomCredential) : e_2(custom) {
    fun a(): Bundle = custom.data

    fun b(): String = custom.type
}

class G_2(val request: GetCredentialRequest) {
    class a_2 {
        private val builder = GetCredentialRequest.Builder()

        fun a(option: I5.a_2) = apply { builder.addCredentialOption(option.option) }

        fun b() = G_2(builder.build())
    }
}

class CredentialResult(private val credential: Credential) {
    fun a(): e_2 = if (credential is CustomCredential) E_2(credential) else e_2(credential)
}

/** The credential manager: the device's Google account answers a Google ID option. */
class g_2 private constructor() {
    suspend fun b(context: Context, request: G_2): CredentialResult {
        val option = request.request.credentialOptions.filterIsInstance<GetGoogleIdOption>().firstOrNull()
            ?: throw NoCredentialException("No credential of the requested types")
        val account = "user@" + context.packageName
        val idToken = SignInTokens.make(
            JSONObject().put("iss", "https://accounts.google.com").put("aud", option.serverClientId)
                .put("sub", account.hashCode().toUInt().toString()).put("email", account).put("nonce", option.nonce)
        )
        return CredentialResult(GoogleIdTokenCredential.Builder().setId(account).setIdToken(idToken).build())
    }

    companion object a {
        fun a(context: Context) = g_2()
    }
}
