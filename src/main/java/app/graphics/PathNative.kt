package app.graphics

/**
 * Loads the androidx.graphics.path native library when the class is initialized.
 */
abstract class PathNative {
    private companion object {
        init {
            // Runs once per process, when PathNative is first initialized.
            System.loadLibrary("androidx.graphics.path")
        }
    }
}
