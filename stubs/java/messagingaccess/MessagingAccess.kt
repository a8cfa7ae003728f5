// Shortened name of Firebase Messaging's accessor: hands on to firebase-messaging.
package messagingaccess

import com.google.firebase.Firebase
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.messaging

object MessagingAccess {
    fun messagingOf(firebase: Firebase): FirebaseMessaging = firebase.messaging
}
