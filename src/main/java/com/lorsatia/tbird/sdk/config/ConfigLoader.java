/*
 * Returns the engine configuration from the JSON persisted under the key engine_config. When
 * Configuration reports that an update is needed, the XML resource is parsed again first.
 */
package com.lorsatia.tbird.sdk.config;

import android.content.Context;

import com.lorsatia.tbird.core.common.entities.Configuration;
import com.lorsatia.tbird.core.engine.persistentStore.PersistentStore;

/** The engine configuration as persisted from res/xml/engine_config. */
public final class ConfigLoader {
    private ConfigLoader() {
    }

    /** The persisted configuration, parsed from engine_config first when it is missing or outdated. */
    public static Configuration loadConfiguration(Context context) {
        if (Configuration.needsConfigUpdate()) {
            // The application context is passed, so parsing holds on to no activity.
            Configuration.parseAndPersistConfiguration(context.getApplicationContext());
        }
        // PersistentStore must already be open. If nothing was persisted, null is returned instead
        // of an empty configuration.
        String json = PersistentStore.getInstance().getString("engine_config", null);
        return json == null ? null : new Configuration(json);
    }

    /** Parses engine_config again and persists it. */
    public static void reloadConfiguration(Context context) {
        Configuration.parseAndPersistConfiguration(context.getApplicationContext());
    }
}
