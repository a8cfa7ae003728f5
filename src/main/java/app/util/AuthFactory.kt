package app.util

import app.util.c_2
import app.util.g_2

object AuthFactory {
    /**
     * Returns whatever g_2.m() gives; nothing is stored here between calls.
     */
    fun getAuth(app: c_2): g_2 {
        return g_2.m()
    }
}
