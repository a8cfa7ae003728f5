package app.util

import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth

object AuthFactory {
    /**
     * Returns whatever FirebaseAuth.getInstance() gives; nothing is stored here between calls.
     */
    fun getAuth(app: FirebaseApp): FirebaseAuth {
        return FirebaseAuth.getInstance()
    }
}
