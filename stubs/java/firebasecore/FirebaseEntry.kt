// Shortened name of Firebase's entry object (firebase-common).
package firebasecore

typealias FirebaseEntry = com.google.firebase.Firebase
