/*
 * Applies colors and icon appearance to a window's status and navigation bars. Each color setter
 * first requests light or dark icons through the insets controller. It then reads that flag back
 * to decide whether the caller's transform alters the color before it is written to the window as
 * ARGB. A null window makes every call a no-op.
 */
package app.systembars

import android.os.Build
import android.view.View
import android.view.Window
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat

class SystemBarsController(
    private val view: View,
    private val window: Window?,
) : SystemBarsStyler {

    /**
     * Null whenever the window is null, which turns the appearance setters into no-ops.
     */
    private val appearanceController: WindowInsetsControllerCompat? = window?.let { w ->
        WindowCompat.getInsetsController(w, view)
    }

    override fun setNavigationBarColor(
        color: Color,
        darkIcons: Boolean,
        contrastEnforced: Boolean,
        transformColorForLightContent: (Color) -> Color,
    ) {
        setLightNavigationBars(darkIcons)
        setNavigationBarContrast(contrastEnforced)
        window?.apply {
            var value = color
            // This is read after the request above, so the transform runs only when dark icons
            // were asked for yet the controller is absent or reports them not light.
            if (darkIcons && (appearanceController?.isAppearanceLightNavigationBars != true)) {
                value = transformColorForLightContent.invoke(value)
            }
            navigationBarColor = value.toArgb()
        }
    }

    override fun setStatusBarColor(
        color: Color,
        darkIcons: Boolean,
        transformColorForLightContent: (Color) -> Color,
    ) {
        setLightStatusBars(darkIcons)
        window?.apply {
            var value = color
            if (darkIcons && (appearanceController?.isAppearanceLightStatusBars != true)) {
                value = transformColorForLightContent.invoke(value)
            }
            statusBarColor = value.toArgb()
        }
    }

    fun setNavigationBarContrast(enforced: Boolean) {
        // The contrast property exists only from API 29, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window?.isNavigationBarContrastEnforced = enforced
        }
    }

    fun setLightStatusBars(light: Boolean) {
        appearanceController?.isAppearanceLightStatusBars = light
    }

    fun setLightNavigationBars(light: Boolean) {
        appearanceController?.isAppearanceLightNavigationBars = light
    }
}
