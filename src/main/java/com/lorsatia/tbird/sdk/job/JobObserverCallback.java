/*
 * Store observer that closes out one TweetyBirdJobService run.
 */
package com.lorsatia.tbird.sdk.job;

import com.lorsatia.tbird.core.engine.persistentStore.provider.PersistentStoreUtils;

/** Finishes the job once observing the store has completed. */
final class JobObserverCallback implements PersistentStoreUtils.StoreObserver {
    private final TweetyBirdJobService service;

    JobObserverCallback(TweetyBirdJobService service) {
        this.service = service;
    }

    @Override
    public void onStoreReady() {
        // service.jobParameters must already hold the current job's parameters. false passed to
        // jobFinished asks for no reschedule.
        service.markStarted();
        service.running = false;
        service.jobFinished(service.jobParameters, false);
    }
}
