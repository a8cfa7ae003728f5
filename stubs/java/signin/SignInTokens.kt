// Part of the sign-in stand-in (the credential manager and Firebase sign-in are services that are
// not rebuilt here): tokens are unsigned JWTs whose claims come from the request that made them.
package signin

import android.util.Base64
import org.json.JSONObject

object SignInTokens {
    private const val FLAGS = Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING

    fun make(claims: JSONObject): String =
        listOf(JSONObject().put("alg", "none").put("typ", "JWT"), claims.put("iat", System.currentTimeMillis() / 1000))
            .joinToString(".", postfix = ".") { Base64.encodeToString(it.toString().toByteArray(), FLAGS) }

    /** The token's claims, or null when it is not such a token. */
    fun claims(token: String): JSONObject? =
        runCatching { JSONObject(String(Base64.decode(token.split('.')[1], FLAGS))) }.getOrNull()
}
