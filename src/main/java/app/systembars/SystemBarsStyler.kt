/*
 * Declares the bar-styling contract and a default method that colors both bars at once, status bar
 * first.
 */
package app.systembars

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance

interface SystemBarsStyler {
    /**
     * Icons default to dark when the color's luminance exceeds 0.5, e.g. white (1.0) gets dark
     * icons and black (0.0) light ones; contrastEnforced only reaches the navigation bar.
     */
    fun setSystemBarsColor(
        color: Color,
        darkIcons: Boolean = color.luminance() > 0.5f,
        contrastEnforced: Boolean = true,
        transformColorForLightContent: (Color) -> Color = identityColorTransform(),
    ) {
        setStatusBarColor(color, darkIcons, transformColorForLightContent)
        setNavigationBarColor(color, darkIcons, contrastEnforced, transformColorForLightContent)
    }

    fun setNavigationBarColor(
        color: Color,
        darkIcons: Boolean,
        contrastEnforced: Boolean,
        transformColorForLightContent: (Color) -> Color,
    )

    fun setStatusBarColor(
        color: Color,
        darkIcons: Boolean,
        transformColorForLightContent: (Color) -> Color,
    )
}
