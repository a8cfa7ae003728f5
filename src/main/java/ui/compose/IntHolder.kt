/*
 * A mutable holder for one Int, whose toString shows the value and the hash code in hex.
 */
package ui.compose

class IntHolder(
    var value: Int = 0,
) {
    override fun toString(): String {
        return "IntRef(element = $value)@${hashCode().toString(16)}"
    }
}
