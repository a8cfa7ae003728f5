// Shortened name of the Firebase.auth accessor, answered by the sign-in stand-in.
package j6

import com.google.firebase.Firebase
import com.google.firebase.auth.FirebaseAuth

object a_2 {
    fun a(firebase: Firebase): FirebaseAuth = FirebaseAuth.m()
}
