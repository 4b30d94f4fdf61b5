/*
 * Helpers for reaching the store's provider by its authority, which is the package name plus
 * .tbird.store. startObserving checks that the provider can be acquired, then posts the observer's
 * callback. queryUri reads rows and turns a provider failure into null.
 */
package com.lorsatia.tbird.core.engine.persistentStore.provider;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.lorsatia.tbird.core.common.utils.Logger;

/** Access to the persistent store through its content provider. */
public final class PersistentStoreUtils {
    /** Told, on the handler's thread, once the store answers. */
    public interface StoreObserver {
        void onStoreReady();
    }

    private PersistentStoreUtils() {
    }

    public static Uri getBaseUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".tbird.store");
    }

    /**
     * Starts observing the store: true when its provider is reachable, and the observer is then
     * told on the handler; false when it is not.
     */
    public static boolean startObserving(Context context, Handler handler, StoreObserver observer) {
        // Acquiring the client only proves that the provider exists, so it is closed at once. The
        // callback is posted rather than called inline, so it runs on the handler's thread, not
        // the caller's.
        ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(getBaseUri(context));
        if (client == null) {
            return false;
        }
        client.close();
        handler.post(observer::onStoreReady);
        return true;
    }

    /** The rows for the uri, or null when the store can't be read. */
    public static Cursor queryUri(Context context, Uri uri) {
        try {
            // The resolver itself may also return null. Callers must close any cursor they get
            // back.
            return context.getContentResolver().query(uri, null, null, null, null);
        } catch (RuntimeException exception) {
            Logger.logError(exception);
            return null;
        }
    }
}
