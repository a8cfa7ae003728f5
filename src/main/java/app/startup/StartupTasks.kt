package app.startup

import android.app.Activity
import android.content.pm.ApplicationInfo
import android.webkit.WebView

/** Work the activity does once at start, before its screen is set. */
class StartupTasks(private val activity: Activity) {
    fun run() {
        // Debug builds let the page be inspected from a desktop browser.
        WebView.setWebContentsDebuggingEnabled(activity.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0)
    }
}
