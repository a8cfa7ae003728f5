/*
 * Picks an in-app message's content id from the first variant found in PREFERRED_VARIANT_ORDER,
 * then from that variant's entry for the device language or its "default" entry.
 */
package app.inapp

import com.onesignal.core.internal.language.ILanguageContext

object VariantResolver {
    private val PREFERRED_VARIANT_ORDER = listOf("android", "app", "all")

    fun variantIdForMessage(
        message: InAppMessage,
        languageContext: ILanguageContext,
    ): String? {
        val language = languageContext.language
        val foundVariant = PREFERRED_VARIANT_ORDER.firstOrNull { message.variants.containsKey(it) }
        foundVariant?.let {
            val variantObject = message.variants[it]!!
            // For example, with variants app and all and language fr absent from app, app's
            // default entry is returned, or null if that is missing too.
            val langKey = if (variantObject.containsKey(language)) language else "default"
            return variantObject[langKey]
        }
        return null
    }
}
