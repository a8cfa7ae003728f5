// Stand-in for the Compose runtime's recompose scope, whose class is internal to that library:
// [used] tells whether it is in use, [anchor] is the anchor of its place in the slots.
package ui.compose

import androidx.compose.runtime.RecomposeScope

class RecomposeScopeImpl(val used: Boolean, val anchor: Any?) : RecomposeScope {
    override fun invalidate() = Unit
}
