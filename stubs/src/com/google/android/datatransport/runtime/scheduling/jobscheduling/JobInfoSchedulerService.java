// Stands in for Firebase datatransport's JobInfoSchedulerService (an AAR-only library), as TaskRunner kind 14 names
// it: `e` is the static that kind reads. Nothing starts the service here.
package com.google.android.datatransport.runtime.scheduling.jobscheduling;

import android.app.job.JobParameters;
import android.app.job.JobService;

public class JobInfoSchedulerService extends JobService {
    public static int e;

    @Override
    public boolean onStartJob(JobParameters params) {
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
