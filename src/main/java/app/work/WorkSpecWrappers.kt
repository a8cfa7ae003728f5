package app.work

import android.os.Build
import androidx.work.Data
import androidx.work.impl.workers.ConstraintTrackingWorker
import h3.u_2

/**
 * Wraps a [u_2] with a constraints tracking worker.
 */
fun wrapConstraintWorker(workSpec: u_2): u_2 {
    val constraints = workSpec.j
    val workerClassName = workSpec.c

    // Specs already wrapped, or whose constraints report neither f() nor i(), come back unchanged,
    // so wrapping never nests.
    return if (workerClassName == ConstraintTrackingWorker::class.java.name ||
        (!constraints.f() && !constraints.i())
    ) {
        workSpec
    } else {
        // The original input is kept, and the real worker class is added under the tracking
        // worker's argument key.
        val delegatedData = Data.Builder()
            .putAll(workSpec.e)
            .putString(
                "androidx.work.impl.workers.ConstraintTrackingWorker.ARGUMENT_CLASS_NAME",
                workerClassName,
            )
            .build()

        // Copy of the work spec with only the worker class name and the input replaced.
        u_2.e(
            workSpec, null, null, ConstraintTrackingWorker::class.java.name, null, delegatedData, null,
            0L, 0L, 0L, null, 0, null, 0L, 0L, 0L, 0L, false, null, 0, 0, 1048555, null
        )
    }
}

/**
 * Wraps the work with a constraints tracking worker on API levels below 26.
 */
fun wrapForLegacyDevices(
    schedulers: List<*>,
    workSpec: u_2
): u_2 {
    // On API 26 and above the spec passes through untouched.
    if (Build.VERSION.SDK_INT < 26) {
        return wrapConstraintWorker(workSpec)
    }
    return workSpec
}
