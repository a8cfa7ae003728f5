// Shortened names of the Firebase app and of the sign-in stand-in's FirebaseAuth.
package app.util

typealias c_2 = com.google.firebase.FirebaseApp
typealias g_2 = com.google.firebase.auth.FirebaseAuth
