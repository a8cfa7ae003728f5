// Stand-in for OneSignal's in-app message, whose served class is internal to that library: this
// holds the one field read, the message's variants (variant id -> language -> content id).
package app.inapp

class InAppMessage(val variants: Map<String, Map<String, String>>)
