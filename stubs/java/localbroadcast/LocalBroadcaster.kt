// Shortened name of the local broadcast bus: the same LocalBroadcastManager that MainActivity uses.
package localbroadcast

typealias LocalBroadcaster = androidx.localbroadcastmanager.content.LocalBroadcastManager
