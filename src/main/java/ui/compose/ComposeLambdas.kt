package ui.compose

import U.K0_2
import U.L0_2
import U.l_2
import U.o_2

object ComposeLambdas {
    fun composableLambda(
        key: Int,
        tracked: Boolean,
        block: Any?,
    ): ComposableLambda {
        @Suppress("UNCHECKED_CAST", "EXPERIMENTAL_API_USAGE", "EXPERIMENTAL_API_USAGE_FUTURE_ERROR")
        return ComposableLambdaImpl(key, tracked, block)
    }

    private val sentinel = Any()

    fun hashKey(
        key: Int,
        tag: Int,
    ): Int {
        // For non-negative tags the shift is 1 to 28; tag 7 gives 22, so hashOne(7) is 1 shl 22 =
        // 4194304.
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
        composer: l_2,
        key: Int,
        tracked: Boolean,
        block: Any?,
    ): ComposableLambda {
        // The key is rotated left one bit, e.g. 5 becomes 10; composer.O() runs after both
        // branches, pairing with this call.
        composer.r(key.rotateLeft(1), sentinel)
        val item = composer.g()
        val itemValue: ComposableLambdaImpl
        if (item === l_2.a.a()) {
            itemValue = ComposableLambdaImpl(key, tracked, block)
            composer.K(itemValue)
        } else {
            // an existing lambda only gets its block replaced
            itemValue = item as ComposableLambdaImpl
            itemValue.l(block)
        }
        composer.O()
        return itemValue
    }

    fun rememberComposableLambda(
        key: Int,
        tracked: Boolean,
        block: Any?,
        composer: l_2,
        changed: Int,
    ): ComposableLambda {
        if (o_2.H()) {
            o_2.P(-1573003438, changed, -1, "androidx.compose.runtime.internal.rememberComposableLambda (ComposableLambda.kt:1366)")
        }
        val itemValue =
            composer.g()
                .let {
                    var item = it
                    if (item === l_2.a.a()) {
                        val created = ComposableLambdaImpl(key, tracked, block)
                        item = created
                        composer.K(created)
                    }
                    item
                } as ComposableLambdaImpl
        // Runs for fresh and reused items alike, so each holds the latest block.
        itemValue.l(block)
        if (o_2.H()) {
            o_2.O()
        }
        return itemValue
    }

    fun isSameStructure(
        a: K0_2?,
        b: K0_2?,
    ): Boolean {
        // Two L0_2 values match when a.u() is false, they are equal, or their i() values are
        // equal; in any other pairing, only a null a matches, whatever b is.
        return if (a is L0_2 && b is L0_2) {
            !a.u() || a == b || a.i() == b.i()
        } else {
            a == null
        }
    }
}
