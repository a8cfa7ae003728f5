// Shortened name of androidx.credentials' failure to get a credential.
package J1

typealias f_2 = androidx.credentials.exceptions.GetCredentialException
