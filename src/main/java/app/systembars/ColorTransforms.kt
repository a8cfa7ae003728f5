package app.systembars

import ea.l_2
import o0.t0_2

/** The default transform for light content: the colour is kept as it is. */
fun identityColorTransform(): l_2<t0_2, t0_2> = { color -> color }
