// Shortened name of OneSignal's in-app message, whose served class is internal to that library:
// this holds the one field read, the message's variants (variant id -> language -> content id).
package com.onesignal.inAppMessages.internal

class a_2(val variants: Map<String, Map<String, String>>)
