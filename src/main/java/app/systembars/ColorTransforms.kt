package app.systembars

import androidx.compose.ui.graphics.Color

/** The default transform for light content: the colour is kept as it is. */
fun identityColorTransform(): (Color) -> Color = { color -> color }
