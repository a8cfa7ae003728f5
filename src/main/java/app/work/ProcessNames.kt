package app.work

import android.app.Application

/**
 * Reads the name of the current process.
 */
private object ProcessNames {
    val currentProcessName: String
        get() {
            // Application.getProcessName needs API 28, so callers must check first.
            return Application.getProcessName()
        }
}
