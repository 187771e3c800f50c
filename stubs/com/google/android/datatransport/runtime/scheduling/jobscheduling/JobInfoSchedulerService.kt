// Stand-in for the event transport's job service (com.google.android.datatransport, not served),
// named by the merged class app.runnables.DispatchTask in a kind the app never constructs.
package com.google.android.datatransport.runtime.scheduling.jobscheduling

import android.app.job.JobParameters
import android.app.job.JobService

open class JobInfoSchedulerService : JobService() {
    /**
     * Uploads nothing, unlike the real service.
     */
    override fun onStartJob(params: JobParameters?) = false

    override fun onStopJob(params: JobParameters?) = false
}
