package ui.compose

/** A composable lambda kept across recompositions, whose block can be replaced. */
interface ComposableLambda

class ComposableLambdaImpl(
    val key: Int,
    val tracked: Boolean,
    block: Any?,
) : ComposableLambda {
    var block: Any? = block
        private set

    /** Replaces the block with the newest one. */
    fun update(block: Any?) {
        this.block = block
    }
}
