/*
 * Builds and remembers composable lambda objects and supplies shift-based key hashing and a
 * recompose-scope comparison. On first composition the remembered slot holds Composer.Empty, so a
 * ComposableLambdaImpl is created and stored. On later compositions the stored instance is reused
 * and only its block is replaced, so the same object identity carries across recompositions.
 */
package ui.compose

import androidx.compose.runtime.Composer
import androidx.compose.runtime.RecomposeScope
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

object ComposeLambdas {
    fun composableLambda(
        key: Int,
        tracked: Boolean,
        block: Any?,
    ): ComposableLambda {
        return ComposableLambdaImpl(key, tracked, block)
    }

    /**
     * One shared object, passed as the movable group's data key on every call.
     */
    private val sentinel = Any()

    fun hashKey(
        key: Int,
        tag: Int,
    ): Int {
        // Despite the name, this is a plain left shift that drops bits moved past bit 31; tag 7
        // gives 22, so hashOne(7) is 1 shl 22 = 4194304.
        val rotateBits = (tag % 10) * 3 + 1
        return key shl rotateBits
    }

    fun hashOne(key: Int): Int {
        return hashKey(1, key)
    }

    fun hashTwo(key: Int): Int {
        return hashKey(2, key)
    }

    fun rememberComposableLambdaImpl(
        composer: Composer,
        key: Int,
        tracked: Boolean,
        block: Any?,
    ): ComposableLambda {
        // The key is rotated left one bit, e.g. 5 becomes 10; composer.endMovableGroup() runs
        // after both branches, pairing with this call.
        composer.startMovableGroup(key.rotateLeft(1), sentinel)
        val item = composer.rememberedValue()
        val itemValue: ComposableLambdaImpl
        // Composer.Empty marks a slot never written, i.e. the first composition at this position.
        if (item === Composer.Empty) {
            itemValue = ComposableLambdaImpl(key, tracked, block)
            composer.updateRememberedValue(itemValue)
        } else {
            // an existing lambda only gets its block replaced
            itemValue = item as ComposableLambdaImpl
            itemValue.update(block)
        }
        composer.endMovableGroup()
        return itemValue
    }

    fun rememberComposableLambda(
        key: Int,
        tracked: Boolean,
        block: Any?,
        composer: Composer,
        changed: Int,
    ): ComposableLambda {
        // traceEventStart here and traceEventEnd below each run only while a trace is in progress.
        if (isTraceInProgress()) {
            traceEventStart(-1573003438, changed, -1, "androidx.compose.runtime.internal.rememberComposableLambda (ComposableLambda.kt:1366)")
        }
        val itemValue =
            composer.rememberedValue()
                .let {
                    var item = it
                    if (item === Composer.Empty) {
                        val created = ComposableLambdaImpl(key, tracked, block)
                        item = created
                        composer.updateRememberedValue(created)
                    }
                    item
                } as ComposableLambdaImpl
        // This also runs on a freshly created instance, so both paths leave the lambda holding the
        // current block.
        itemValue.update(block)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
        return itemValue
    }

    fun isSameStructure(
        a: RecomposeScope?,
        b: RecomposeScope?,
    ): Boolean {
        // Two RecomposeScopeImpl values match when a is unused, they are equal, or their anchors
        // are equal; in any other pairing, only a null a matches, whatever b is.
        return if (a is RecomposeScopeImpl && b is RecomposeScopeImpl) {
            !a.used || a == b || a.anchor == b.anchor
        } else {
            a == null
        }
    }
}
