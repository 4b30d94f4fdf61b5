/*
 * Base JobService that keeps the current job's parameters and a running flag, which subclasses and
 * their callbacks read and clear.
 */
package com.lorsatia.tbird.sdk.job;

import android.app.job.JobParameters;
import android.app.job.JobService;

/** A job that runs one piece of engine work at a time. */
public abstract class BaseJobService extends JobService {
    public JobParameters jobParameters;
    public boolean running;

    public abstract boolean isStarted();

    public abstract void markStarted();

    /** Stopped by the system before the work finished: asks for the job to be run again. */
    @Override
    public boolean onStopJob(JobParameters params) {
        running = false;
        // Returning true asks JobScheduler to reschedule the job under its back-off policy.
        return true;
    }
}
