package app.work

import android.os.Build
import androidx.work.Data
import androidx.work.impl.model.WorkSpec
import androidx.work.impl.workers.ConstraintTrackingWorker

/**
 * Wraps a [WorkSpec] with a constraints tracking worker.
 */
fun wrapConstraintWorker(workSpec: WorkSpec): WorkSpec {
    val constraints = workSpec.constraints
    val workerClassName = workSpec.workerClassName

    // Specs already wrapped, or whose constraints need neither battery-not-low nor
    // storage-not-low, come back unchanged, so wrapping never nests.
    return if (workerClassName == ConstraintTrackingWorker::class.java.name ||
        (!constraints.requiresBatteryNotLow() && !constraints.requiresStorageNotLow())
    ) {
        workSpec
    } else {
        // The original input is kept, and the real worker class is added under the tracking
        // worker's argument key.
        val delegatedData = Data.Builder()
            .putAll(workSpec.input)
            .putString(
                "androidx.work.impl.workers.ConstraintTrackingWorker.ARGUMENT_CLASS_NAME",
                workerClassName,
            )
            .build()

        // Copy of the work spec with only the worker class name and the input replaced.
        workSpec.copy(workerClassName = ConstraintTrackingWorker::class.java.name, input = delegatedData)
    }
}

/**
 * Wraps the work with a constraints tracking worker on API levels below 26.
 */
fun wrapForLegacyDevices(
    schedulers: List<*>,
    workSpec: WorkSpec
): WorkSpec {
    // On API 26 and above the spec passes through untouched.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
        return wrapConstraintWorker(workSpec)
    }
    return workSpec
}
