/*
 * Store observer that marks BaseTweetyBird initialized and then drains its list of waiting ready
 * callbacks.
 */
package com.lorsatia.tbird.sdk;

import android.content.Context;

import com.lorsatia.tbird.core.engine.persistentStore.provider.PersistentStoreUtils;
import com.lorsatia.tbird.sdk.callback.ITweetyBirdCallback;

import java.util.ArrayList;
import java.util.List;

/** Once the store is ready, marks the engine initialized and runs the queued ready callbacks. */
final class StoreReadyCallback implements PersistentStoreUtils.StoreObserver {
    private final Context context;

    StoreReadyCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onStoreReady() {
        BaseTweetyBird.markInitialized();
        // The list is copied and cleared before any callback runs, so a callback that changes
        // readyCallbacks can't disturb this loop. Each queued callback runs once.
        List<ITweetyBirdCallback> queued = new ArrayList<>(BaseTweetyBird.readyCallbacks);
        BaseTweetyBird.readyCallbacks.clear();
        for (ITweetyBirdCallback callback : queued) {
            callback.onReady();
        }
    }
}
