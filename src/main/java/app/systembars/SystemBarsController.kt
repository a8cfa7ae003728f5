package app.systembars

import D1.C0_2
import D1.M_2
import android.os.Build
import android.view.View
import android.view.Window
import ea.l_2
import o0.t0_2
import o0.v0_2

class SystemBarsController(
    private val view: View,
    private val window: Window?,
) : SystemBarsStyler {

    /**
     * Null when there is no window, which turns both light-bar setters into no-ops.
     */
    private val appearanceController: C0_2? = window?.let { w ->
        M_2.a(w, view)
    }

    override fun setNavigationBarColor(
        color: Long,
        darkIcons: Boolean,
        contrastEnforced: Boolean,
        transformColorForLightContent: l_2<t0_2, t0_2>,
    ) {
        setLightNavigationBars(darkIcons)
        setNavigationBarContrast(contrastEnforced)
        window?.apply {
            var value = color
            // A null controller counts as "not true", so the transform still runs whenever dark
            // icons are requested.
            if (darkIcons && (appearanceController?.a() != true)) {
                value = transformColorForLightContent.invoke(t0_2.m(value)).A()
            }
            navigationBarColor = v0_2.k(value)
        }
    }

    override fun setStatusBarColor(
        color: Long,
        darkIcons: Boolean,
        transformColorForLightContent: l_2<t0_2, t0_2>,
    ) {
        setLightStatusBars(darkIcons)
        window?.apply {
            var value = color
            if (darkIcons && (appearanceController?.b() != true)) {
                value = transformColorForLightContent.invoke(t0_2.m(value)).A()
            }
            statusBarColor = v0_2.k(value)
        }
    }

    fun setNavigationBarContrast(enforced: Boolean) {
        // isNavigationBarContrastEnforced exists only from API 29; older versions skip it without
        // error.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window?.isNavigationBarContrastEnforced = enforced
        }
    }

    fun setLightStatusBars(light: Boolean) {
        appearanceController?.c(light)
    }

    fun setLightNavigationBars(light: Boolean) {
        appearanceController?.d(light)
    }
}
