// Shortened names of Compose's colour and its helpers: hand on to androidx.compose.ui.graphics.
package o0

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.toArgb

/** A colour held as Compose packs it. */
class t0_2 private constructor(val color: Color) {
    fun A(): Long = color.value.toLong()

    companion object {
        fun m(value: Long) = t0_2(Color(value.toULong()))
    }
}

object v0_2 {
    fun j(value: Long): Float = Color(value.toULong()).luminance()

    fun k(value: Long): Int = Color(value.toULong()).toArgb()
}
