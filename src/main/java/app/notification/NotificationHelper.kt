package app.notification

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat

class NotificationHelper(private val activity: Activity) {
    /** Whether the user lets this app post notifications. */
    fun areNotificationsEnabled(): Boolean =
        NotificationManagerCompat.from(activity).areNotificationsEnabled()

    /** Opens this app's notification settings, where the user turns its notifications on or off. */
    fun dismissNotifications() {
        activity.startActivity(
            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
        )
    }
}
