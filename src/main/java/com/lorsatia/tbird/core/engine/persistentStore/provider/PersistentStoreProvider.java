/*
 * Exposes the store's string values read-only through a content provider. onCreate opens
 * PersistentStore, and query looks up the key taken from the URI's last path segment, answering
 * with a one-column cursor. Every write operation throws.
 */
package com.lorsatia.tbird.core.engine.persistentStore.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.lorsatia.tbird.core.engine.persistentStore.PersistentStore;

/**
 * Serves the persistent store: content://&lt;package&gt;.tbird.store/&lt;key&gt; answers one row
 * with the key's stored text in the column "value", or no row.
 */
public final class PersistentStoreProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        // Providers are created before Application.onCreate, so the store is open before the app's
        // own startup code runs.
        PersistentStore.open(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"value"});
        // Projection, selection and sort arguments are ignored, and only the last path segment
        // matters. A missing key gives an empty cursor, not null.
        String value = PersistentStore.getInstance().getString(uri.getLastPathSegment(), null);
        if (value != null) {
            cursor.addRow(new Object[]{value});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The provider refuses every write, so values change only through PersistentStore's put
        // methods.
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }
}
