package app.inapp

object VariantResolver {
    private val PREFERRED_VARIANT_ORDER = listOf("android", "app", "all")

    fun variantIdForMessage(
        message: com.onesignal.inAppMessages.internal.a_2,
        languageContext: O7.a_2,
    ): String? {
        val language = languageContext.language
        // The first key found in android, app, all order wins, so android beats all.
        val foundVariant = PREFERRED_VARIANT_ORDER.firstOrNull { message.variants.containsKey(it) }
        foundVariant?.let {
            val variantObject = message.variants[it]!! as Map<*, *>
            // Falls back to the default entry; if that is also absent, null is returned.
            val langKey = if (variantObject.containsKey(language)) language else "default"
            return variantObject[langKey] as String?
        }
        return null
    }
}
