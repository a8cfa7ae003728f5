package app.systembars

import ea.l_2
import o0.t0_2
import o0.v0_2

interface SystemBarsStyler {
    /**
     * Both bars get the same color and darkIcons; contrastEnforced reaches only the navigation
     * bar.
     */
    fun setSystemBarsColor(
        color: Long,
        darkIcons: Boolean = v0_2.j(color) > 0.5f,
        contrastEnforced: Boolean = true,
        transformColorForLightContent: l_2<t0_2, t0_2> = identityColorTransform(),
    ) {
        setStatusBarColor(color, darkIcons, transformColorForLightContent)
        setNavigationBarColor(color, darkIcons, contrastEnforced, transformColorForLightContent)
    }

    fun setNavigationBarColor(
        color: Long,
        darkIcons: Boolean,
        contrastEnforced: Boolean,
        transformColorForLightContent: l_2<t0_2, t0_2>,
    )

    fun setStatusBarColor(
        color: Long,
        darkIcons: Boolean,
        transformColorForLightContent: l_2<t0_2, t0_2>,
    )
}
