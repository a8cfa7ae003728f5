// Shortened names of androidx.core's window insets controller: hand on to WindowCompat.
package D1

import android.view.View
import android.view.Window
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat

class C0_2(private val controller: WindowInsetsControllerCompat) {
    fun a(): Boolean = controller.isAppearanceLightNavigationBars

    fun b(): Boolean = controller.isAppearanceLightStatusBars

    fun c(light: Boolean) {
        controller.isAppearanceLightStatusBars = light
    }

    fun d(light: Boolean) {
        controller.isAppearanceLightNavigationBars = light
    }
}

object M_2 {
    fun a(window: Window, view: View) = C0_2(WindowCompat.getInsetsController(window, view))
}
