// Stands in for Firebase datatransport's JobInfoSchedulerService (an AAR-only library): there are no stored events
// to upload here, so a started job finishes at once on the main thread (TaskRunner kind 14). `e` is the static the
// decompiled code reads.
package com.google.android.datatransport.runtime.scheduling.jobscheduling;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Handler;
import android.os.Looper;

import app.worker.TaskRunner;

public class JobInfoSchedulerService extends JobService {
    public static int e;

    @Override
    public boolean onStartJob(JobParameters params) {
        new Handler(Looper.getMainLooper()).post(new TaskRunner(14, this, params));
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
