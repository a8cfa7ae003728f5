// Shortened names of the Compose runtime's composer, tracing and recompose scopes: the composer and
// tracing hand on to androidx.compose.runtime.
package U

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

class l_2(private val composer: Composer) {
    fun r(key: Int, dataKey: Any?) = composer.startMovableGroup(key, dataKey)

    fun g(): Any? = composer.rememberedValue()

    fun K(value: Any?) = composer.updateRememberedValue(value)

    fun O() = composer.endMovableGroup()

    companion object a {
        /** The value of a slot that holds nothing yet. */
        fun a(): Any = Composer.Empty
    }
}

object o_2 {
    fun H(): Boolean = isTraceInProgress()

    fun P(key: Int, dirty1: Int, dirty2: Int, info: String) = traceEventStart(key, dirty1, dirty2, info)

    fun O() = traceEventEnd()
}

interface K0_2

/** A recompose scope: [u] tells whether it is in use, [i] is the anchor of its place in the slots. */
class L0_2(private val used: Boolean, private val anchor: Any?) : K0_2 {
    fun u(): Boolean = used

    fun i(): Any? = anchor
}
