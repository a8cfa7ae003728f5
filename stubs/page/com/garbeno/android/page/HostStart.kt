// The host's part of the app's start under Robolectric: what Android does before
// Application.onCreate, and Robolectric doesn't: install-time permissions granted and the
// manifest's content providers started. Then the app's own onCreate runs.
package com.garbeno.android.page

import android.content.ContentProvider
import android.content.pm.PackageManager
import android.content.pm.PermissionInfo
import com.garbeno.android.application.Application
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowApplication
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector

@Implements(value = Application::class, isInAndroidSdk = false)
class HostStart : ShadowApplication() {
    @RealObject
    lateinit var app: Application

    @Implementation
    protected fun onCreate() {
        val pm = app.packageManager
        val info = pm.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS or PackageManager.GET_PROVIDERS)
        val installTime = info.requestedPermissions.orEmpty().filter {
            // A permission the package manager can't describe is granted too, as if it were
            // install-time rather than dangerous.
            runCatching { pm.getPermissionInfo(it, 0).protection != PermissionInfo.PROTECTION_DANGEROUS }.getOrDefault(true)
        }
        shadowOf(app).grantPermissions(*installTime.toTypedArray())
        info.providers.orEmpty().forEach {
            (Class.forName(it.name).getDeclaredConstructor().newInstance() as ContentProvider).attachInfo(app, it)
        }
        // @Direct calls the app's real onCreate instead of this shadow's, so it does not recurse
        // back here.
        reflector(AppReflector::class.java, app).onCreate()
    }

    @ForType(Application::class)
    interface AppReflector {
        @Direct
        fun onCreate()
    }
}
