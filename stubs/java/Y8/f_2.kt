// Shortened name of the app's string resources: the server client id used for Google sign-in.
package Y8

import com.garbeno.android.R

object f_2 {
    val a: Int get() = R.string.default_web_client_id
}
