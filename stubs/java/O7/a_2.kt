// Shortened name of OneSignal's language context.
package O7

typealias a_2 = com.onesignal.core.internal.language.ILanguageContext
