// Shortened name of the push SDK's start: hands on to OneSignal.
package pushsdk

import android.content.Context
import com.onesignal.OneSignal

object PushSdk {
    fun initialize(context: Context, appId: String) = OneSignal.initWithContext(context, appId)
}
