/*
 * Starts the app's third-party services once per process in onCreate: ads, analytics, a messaging
 * topic subscription, push notifications and in-app purchases. No step waits on another's result.
 */
package com.garbeno.android.application

import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.firebase.Firebase
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.analytics
import com.google.firebase.messaging.messaging
import com.onesignal.OneSignal
import com.revenuecat.purchases.LogLevel
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesConfiguration

class Application : android.app.Application() {
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    private val appKey = "PUSH_APP_ID_PLACEHOLDER"

    override fun onCreate() {
        super.onCreate()
        // The ads SDK reports its status asynchronously through this callback, and
        // onAdsInitialized ignores it.
        MobileAds.initialize(this) { initializationStatus ->
            onAdsInitialized(initializationStatus)
        }
        firebaseAnalytics = Firebase.analytics
        //Set to false to disable FirebaseAnalytics
        firebaseAnalytics.setAnalyticsCollectionEnabled(true)

        // Each install joins the "all" topic, so a message sent to that topic reaches this device.
        subscribeToAllTopic()
        initPushSdk()

        // Debug-level logging applies to every later call into the purchases SDK in this process.
        Purchases.logLevel = LogLevel.DEBUG
        Purchases.configure(
            PurchasesConfiguration.Builder(
                this,
                "goog_REVENUECAT_API_KEY"
            ).build()
        )
    }

    private fun onAdsInitialized(initializationStatus: InitializationStatus) {
        // Nothing to do once the ads SDK is initialized
    }

    private fun subscribeToAllTopic() {
        Firebase.messaging
            .subscribeToTopic("all")
    }

    private fun initPushSdk() {
        OneSignal.initWithContext(this, appKey)
    }
}
