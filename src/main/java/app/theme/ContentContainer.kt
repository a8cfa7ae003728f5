package app.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

/** The app's theme around its screen. */
@Composable
fun ContentContainer(content: @Composable () -> Unit) {
    MaterialTheme(content = content)
}
