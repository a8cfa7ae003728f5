// Shortened name of the ads SDK's initialization status (play-services-ads).
package adsinit

typealias AdsInitializationStatus = com.google.android.gms.ads.initialization.InitializationStatus
