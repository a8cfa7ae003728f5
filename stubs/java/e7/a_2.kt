// Shortened name of Firebase's entry object (firebase-common).
package e7

typealias a_2 = com.google.firebase.Firebase
