// Shortened name of WorkManager's work spec: hands on to androidx.work.impl.model.WorkSpec.
package h3

import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkInfo
import androidx.work.impl.model.WorkSpec

class u_2(val spec: WorkSpec) {
    val c: String get() = spec.workerClassName
    val e: Data get() = spec.input
    val j: TrackedConstraints get() = TrackedConstraints(spec.constraints)

    class TrackedConstraints(private val constraints: Constraints) {
        fun f(): Boolean = constraints.requiresBatteryNotLow()

        fun i(): Boolean = constraints.requiresStorageNotLow()
    }

    companion object {
        /**
         * A copy of [s]: each field whose bit is set in [mask] is kept, the others take the value
         * passed, as the data class's own copy does.
         */
        fun e(
            s: u_2, id: String?, state: WorkInfo.State?, workerClassName: String?, inputMergerClassName: String?,
            input: Data?, output: Data?, initialDelay: Long, intervalDuration: Long, flexDuration: Long,
            constraints: Constraints?, runAttemptCount: Int, backoffPolicy: BackoffPolicy?, backoffDelayDuration: Long,
            lastEnqueueTime: Long, minimumRetentionDuration: Long, scheduleRequestedAt: Long, expedited: Boolean,
            outOfQuotaPolicy: OutOfQuotaPolicy?, periodCount: Int, generation: Int, mask: Int, marker: Any?,
        ): u_2 {
            val copy = WorkSpec::class.java.methods.first { it.name == "copy\$default" }
            // The fields that this spec's version adds after generation are always kept.
            val copied = copy.invoke(
                null, s.spec, id, state, workerClassName, inputMergerClassName, input, output, initialDelay,
                intervalDuration, flexDuration, constraints, runAttemptCount, backoffPolicy, backoffDelayDuration,
                lastEnqueueTime, minimumRetentionDuration, scheduleRequestedAt, expedited, outOfQuotaPolicy, periodCount,
                generation, 0L, 0, 0, mask or (0b111 shl 20), marker,
            )
            return u_2(copied as WorkSpec)
        }
    }
}
