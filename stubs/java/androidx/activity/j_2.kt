// Shortened name of androidx.activity's ComponentActivity.
package androidx.activity

typealias j_2 = ComponentActivity
