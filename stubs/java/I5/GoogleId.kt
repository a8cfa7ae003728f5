// Shortened names of the googleid library's option and credential: hand on to the served classes.
package I5

import android.os.Bundle
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential

class a_2(val option: GetGoogleIdOption) {
    class a_3 {
        private val builder = GetGoogleIdOption.Builder()

        fun c(serverClientId: String) = apply { builder.setServerClientId(serverClientId) }

        fun b(filterByAuthorizedAccounts: Boolean) = apply { builder.setFilterByAuthorizedAccounts(filterByAuthorizedAccounts) }

        fun a() = a_2(builder.build())
    }
}

class b_2(private val credential: GoogleIdTokenCredential) {
    fun c(): String = credential.idToken

    companion object k {
        fun a(data: Bundle) = b_2(GoogleIdTokenCredential.createFrom(data))
    }
}
