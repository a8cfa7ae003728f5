// Shortened name of a one-argument function.
package ea

typealias l_2<P, R> = (P) -> R
