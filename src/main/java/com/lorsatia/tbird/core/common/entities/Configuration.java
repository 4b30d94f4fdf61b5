/*
 * Holds the engine's settings and loads them from one of two sources. One is an XML resource read
 * tag by tag; the other is a JSON string whose keys match those written by saveState.
 * parseAndPersistConfiguration finds the engine_config XML resource, builds a Configuration from
 * it, and stores both the JSON form and the config version in PersistentStore, where
 * needsConfigUpdate later compares that version with 10000. Both parsing constructors start from
 * the field initializers and overwrite only the values they can read, so a missing or malformed
 * entry keeps its default instead of failing the whole load. toString lists every declared field
 * by reflection for logging.
 */
package com.lorsatia.tbird.core.common.entities;

import android.app.AlarmManager;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Build;

import com.lorsatia.tbird.core.engine.common.util.Logger;
import com.lorsatia.tbird.core.engine.common.util.StringCodec;
import com.lorsatia.tbird.core.engine.common.util.StringUtils;
import com.lorsatia.tbird.core.engine.persistentStore.PersistentStore;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Each parsing constructor calls this() first, so every field starts at the initializer shown here
 * (or null, 0 or false where there is none) before any source value is applied.
 */
public class Configuration {

    // Whether the service should use wakelocks.
    public boolean useWakelock = false;

    // Watchdog timeout, one hour by default.
    public long watchdogTimeout = AlarmManager.INTERVAL_HOUR;

    // Whether Crashlytics should be used.
    public boolean useCrashLytics = false;

    // Whether the service should be a foreground service or not.
    public boolean runAsForeground = false;

    // Whether or not we should enable facetime detection.
    public boolean useFaceTimePolling = false;

    // The initial delay until we start the first facetime detection cycle, and how often we repeat that cycle.
    public int faceTimePollingDelay = 5000;
    public int faceTimePollingInterval = 1000;

    // How often (in the facetime detection cycle,) should we persist facetime metrics.
    public int faceTimePollingPersistInterval = 15000;

    // The initial delay until we start the first usage stats detection cycle, and how often we repeat that cycle.
    public int usageStatsPollDelay = 5000;
    public int usageStatsPollInterval = 15000;

    // App id and package name for the API, and the app tag.
    public String apiAppId;
    public String apiPackageName;
    public String appTag;

    // The smart sense server and the port to use.
    public String smartSenseServer;
    /**
     * Stays 0 when neither source supplies a value, the same as reportingPort.
     */
    public int smartSensePort;

    // The reporting server and the port to use.
    public String reportingServer;
    public int reportingPort;

    // Vender specific details.
    public String productDistributor;
    public String marketId;

    // Whether we are running a release build, or whether we are running dev/beta.
    public String appFlavor;
    public boolean isBeta;

    // The consent sync flag
    public boolean shouldSyncConsent = false;

    // Engine version.
    public String version = "6.5.4";

    // Version of the engine configuration.
    public int configVersion = 0;

    // -------------------

    public Configuration() {
    }

    /**
     * Reads the JSON layout produced by saveState, so a string saved there can be passed back here
     * to rebuild an equal set of values.
     */
    public Configuration(String result) {
        this();
        try {
            JSONObject contents = new JSONObject(result);
            // Each call passes the field's current value as the fallback, so a key that is absent
            // or of the wrong type leaves the initializer value in place.
            runAsForeground = getPropertySafely(contents, "run_as_foreground_service", runAsForeground, Boolean.class);
            reportingServer = getPropertySafely(contents, "reporting_server", reportingServer, String.class);
            // The port comes from the key reporting_https_port, not reporting_port, matching what
            // saveState writes.
            reportingPort = getPropertySafely(contents, "reporting_https_port", reportingPort, Integer.class);
            marketId = getPropertySafely(contents, "market_id", marketId, String.class);
            productDistributor = getPropertySafely(contents, "product_distributor", productDistributor, String.class);
            useWakelock = getPropertySafely(contents, "use_wakelock", useWakelock, Boolean.class);
            appFlavor = getPropertySafely(contents, "app_flavor", appFlavor, String.class);
            isBeta = getPropertySafely(contents, "is_beta", isBeta, Boolean.class);
            appTag = getPropertySafely(contents, "app_tag", appTag, String.class);
            apiAppId = getPropertySafely(contents, "api_app_id", apiAppId, String.class);
            apiPackageName = getPropertySafely(contents, "api_package_name", apiPackageName, String.class);
            smartSenseServer = getPropertySafely(contents, "smart_sense_server", smartSenseServer, String.class);
            smartSensePort = getPropertySafely(contents, "smart_sense_port", smartSensePort, Integer.class);
            // Read as a long through getLong, so values above Integer.MAX_VALUE survive; the
            // default is AlarmManager.INTERVAL_HOUR, 3600000.
            watchdogTimeout = getPropertySafely(contents, "watchdog_timeout", watchdogTimeout, Long.class);
            useCrashLytics = getPropertySafely(contents, "use_crashlytics", useCrashLytics, Boolean.class);
            useFaceTimePolling = getPropertySafely(contents, "use_facetime_polling", useFaceTimePolling, Boolean.class);
            faceTimePollingDelay = getPropertySafely(contents, "facetime_poll_delay", faceTimePollingDelay, Integer.class);
            faceTimePollingInterval = getPropertySafely(contents, "facetime_poll_interval", faceTimePollingInterval, Integer.class);
            faceTimePollingPersistInterval = getPropertySafely(contents, "facetime_poll_persist_interval", faceTimePollingPersistInterval, Integer.class);
            usageStatsPollDelay = getPropertySafely(contents, "usage_stats_poll_delay", usageStatsPollDelay, Integer.class);
            usageStatsPollInterval = getPropertySafely(contents, "usage_stats_poll_interval", usageStatsPollInterval, Integer.class);
            shouldSyncConsent = getPropertySafely(contents, "should_sync_consent", shouldSyncConsent, Boolean.class);
            configVersion = getPropertySafely(contents, "config_version", configVersion, Integer.class);
        } catch (JSONException exception) {
            // Only a string that is not a JSON object at all reaches this point. In that case
            // every field after the failure keeps its default, because no getPropertySafely call
            // runs.
            Logger.error("Configuration", exception.getMessage());
        }
    }

    // Reads a value of the given type, falling back to the default value on errors or unsupported types.
    public static <T> T getPropertySafely(JSONObject data, String key, T defaultValue, Class<T> valueClass) {
        // Picks the JSONObject getter by comparing the class object itself, so only Boolean,
        // String, Integer and Long are read. The boxed result is then passed through cast so it
        // can be returned as T.
        try {
            T result;
            if (valueClass == Boolean.class) {
                result = valueClass.cast(data.getBoolean(key));
            } else if (valueClass == String.class) {
                result = valueClass.cast(data.getString(key));
            } else if (valueClass == Integer.class) {
                result = valueClass.cast(data.getInt(key));
            } else if (valueClass == Long.class) {
                result = valueClass.cast(data.getLong(key));
            } else {
                // Any other class, such as Double, returns the fallback without touching the key
                // and without logging.
                return defaultValue;
            }
            return result;
        } catch (JSONException|ClassCastException exception) {
            Logger.error("Configuration", String.format("<-> getPropertySafely(%s)", exception.getMessage()));
            return defaultValue;
        }
    }

    // -------------------

    public Configuration(XmlResourceParser configXml) {
        // Walks the pull parser's event stream by hand. The element name is remembered on
        // START_TAG and applied to the next TEXT event, so the XML is expected to be flat elements
        // such as <appTag>"value"</appTag>, each holding one text value.
        this();

        Logger.debug("Configuration", "--> Configuration()");

        try {
            String currentKey = null;
            // The first next() moves past the START_DOCUMENT event, so the loop begins at the
            // first real event.
            configXml.next();
            int eventType;

            while ((eventType = configXml.getEventType()) != XmlResourceParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlResourceParser.START_TAG:
                        // Only the latest tag name is kept, so for nested elements the text is
                        // matched against the innermost open element.
                        currentKey = configXml.getName();
                        break;
                    case XmlResourceParser.TEXT:
                        String currentValue = configXml.getText();
                        // Text that arrives after an END_TAG has reset the key belongs to no
                        // element and is skipped.
                        if (currentKey == null) {
                            break;
                        }
                        try {
                            switch (currentKey) {
                                case "appFlavor":
                                    // Every double quote is removed, so the text "beta" with its
                                    // quotes is stored as beta. The same rule is used for the
                                    // other plain string keys.
                                    this.appFlavor = currentValue.replaceAll("\"", "");
                                    break;
                                case "isBeta":
                                    // Boolean.parseBoolean gives true only for "true" in any
                                    // letter case; "TRUE" gives true, while "1" or "yes" give
                                    // false, and neither throws.
                                    this.isBeta = Boolean.parseBoolean(currentValue);
                                    break;
                                case "appTag":
                                    this.appTag = currentValue.replaceAll("\"", "");
                                    break;
                                case "apiAppId":
                                    // The raw text is first passed through StringUtils.normalize
                                    // and the result through StringCodec.decode; only the final
                                    // output is stored.
                                    this.apiAppId = StringCodec.decode(StringUtils.normalize(currentValue));
                                    break;
                                case "apiPackageName":
                                    this.apiPackageName = StringCodec.decode(StringUtils.normalize(currentValue));
                                    break;
                                case "reportingServer":
                                    this.reportingServer = currentValue.replaceAll("\"", "");
                                    break;
                                case "reportingPort":
                                    // Integer.parseInt accepts no quotes or spaces, so the text
                                    // "443" with quotes throws and is handled by the catch below.
                                    this.reportingPort = Integer.parseInt(currentValue);
                                    break;
                                case "smartSenseServer":
                                    this.smartSenseServer = currentValue.replaceAll("\"", "");
                                    break;
                                case "smartSensePort":
                                    this.smartSensePort = Integer.parseInt(currentValue);
                                    break;
                                case "marketId":
                                    this.marketId = currentValue.replaceAll("\"", "");
                                    break;
                                case "productDistributor":
                                    this.productDistributor = currentValue.replaceAll("\"", "");
                                    break;
                                case "runAsForeground":
                                    this.runAsForeground = Boolean.parseBoolean(currentValue);
                                    break;
                                case "useWakelock":
                                    this.useWakelock = Boolean.parseBoolean(currentValue);
                                    break;
                                case "useCrashLytics":
                                    this.useCrashLytics = Boolean.parseBoolean(currentValue);
                                    break;
                                case "watchdogTimeout":
                                    // Strip the long literal suffix before parsing.
                                    currentValue = currentValue.replaceAll("L", "");
                                    // replaceAll removes every L, not just a trailing one, so
                                    // 3600000L becomes 3600000 before parsing.
                                    this.watchdogTimeout = Long.parseLong(currentValue);
                                    break;
                                case "useFaceTimePolling":
                                    this.useFaceTimePolling = Boolean.parseBoolean(currentValue);
                                    break;
                                case "faceTimePollingDelay":
                                    this.faceTimePollingDelay = Integer.parseInt(currentValue);
                                    break;
                                case "faceTimePollingInterval":
                                    this.faceTimePollingInterval = Integer.parseInt(currentValue);
                                    break;
                                case "faceTimePollingPersistInterval":
                                    this.faceTimePollingPersistInterval = Integer.parseInt(currentValue);
                                    break;
                                case "usageStatsPollDelay":
                                    this.usageStatsPollDelay = Integer.parseInt(currentValue);
                                    break;
                                case "usageStatsPollInterval":
                                    this.usageStatsPollInterval = Integer.parseInt(currentValue);
                                    break;
                                case "shouldSyncConsent":
                                    this.shouldSyncConsent = Boolean.parseBoolean(currentValue);
                                    break;
                                case "configVersion":
                                    this.configVersion = Integer.parseInt(currentValue);
                                    break;
                                default:
                                    // Element names not listed above are logged and their text is
                                    // dropped, so new XML keys need a case here to take effect.
                                    Logger.verbose("Configuration", String.format(Locale.CANADA, "<-> Unknown key: %s, ignoring", currentKey));
                                    break;
                            }
                        } catch (NumberFormatException exception) {
                            // A bad number leaves that field at its previous value, and the loop
                            // continues with the next event, so one malformed entry doesn't abort
                            // the rest.
                            Logger.warn("Configuration", String.format("--- Exception while writing value %s to %s", currentValue, currentKey));
                        }
                        break;
                    case XmlResourceParser.END_TAG:
                        // Clearing the key here is what keeps text between elements from being
                        // assigned to the element that just closed.
                        currentKey = null;
                        break;
                    default:
                        Logger.verbose("Configuration", String.format(Locale.CANADA, "--- Ignoring type: %d", eventType));
                        break;
                }
                // Advancing at the end of every pass, including after ignored events, is what
                // moves the loop toward END_DOCUMENT.
                configXml.next();
            }
        } catch (XmlPullParserException | IOException exception) {
            // A parse or read error ends the loop early; fields assigned before the error keep
            // their parsed values and the rest keep their defaults.
            Logger.warn("Configuration", exception.getMessage());
        } finally {
            // The parser is closed in every case, including after an exception, and the resulting
            // values are logged.
            configXml.close();
            Logger.debug("Configuration", String.format("<-- Configuration(Parsed configuration: %s)", this.toString()));
        }
    }

    /**
     * Parses the engine_config XML resource and persists its values.
     */
    public static void parseAndPersistConfiguration(Context applicationContext) {
        Logger.debug("Configuration", "--> parseAndPersistConfiguration()");

        // getIdentifier returns 0 when the package has no xml resource named engine_config, which
        // makes the getXml call below throw.
        int appConfigNameIdentifier = applicationContext.getResources().getIdentifier("engine_config", "xml", applicationContext.getPackageName());

        try {
            XmlResourceParser resourceParser = applicationContext.getResources().getXml(appConfigNameIdentifier);

            // Values are saved only after the whole XML has been walked; a missing resource skips
            // saveState entirely.
            Configuration configuration = new Configuration(resourceParser);
            configuration.saveState();
        } catch (Resources.NotFoundException exception) {
            // Nothing is written to PersistentStore on this path, so any previously stored
            // configuration and version remain as they were.
            Logger.warn("Configuration", "--- parseAndPersistConfiguration(Engine configuration resource not found, using default Configuration.");
            new Configuration();
        }

        Logger.debug("Configuration", "<-- parseAndPersistConfiguration()");
    }

    /**
     * Returns a user friendly string of all of the config values (helpful for debugging.)
     *
     * @return each field's name and value, one per line.
     */
    @Override
    public String toString() {
        // Builds one "name: value" line per field, for example "useWakelock: false".
        StringBuilder output = new StringBuilder();
        // getDeclaredFields also returns non-public fields, which is why setAccessible is called
        // before each read.
        List<Field> fields = new ArrayList<>(Arrays.asList(Configuration.class.getDeclaredFields()));

        // Fields declared on the superclass are appended after this class's own fields.
        if (Configuration.class.getSuperclass() != null) {
            fields.addAll(Arrays.asList(Configuration.class.getSuperclass().getDeclaredFields()));
        }

        for (Field field : fields) {
            field.setAccessible(true);
            output.append(field.getName()).append(": ");
            try {
                // field.get boxes primitives and StringBuilder prints a null reference as "null",
                // so unset strings show up as null rather than failing.
                output.append(field.get(this)).append("\n");
            } catch (IllegalAccessException exception) {
                // Skip fields that cannot be read.
            }
        }

        return output.toString();
    }

    /**
     * Update the config unless the stored config version matches the current one.
     *
     * @return whether the configuration needs to be updated.
     */
    public static boolean needsConfigUpdate() {
        // The -1 fallback marks a store that has never saved a version. For example, a stored
        // 10000 gives false, while a stored 9 or no stored value gives true.
        int presentConfigVersion = PersistentStore.getInstance().getInt("engine_config_version", -1);
        // 10000 is the current config version.
        return presentConfigVersion == -1 || presentConfigVersion != 10000;
    }

    /**
     * True on API levels below 26, the level of Android O.
     */
    public static boolean isPreOreo() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
    }

    /**
     * Returns the timeout from whichever source filled it; the default is one hour, 3600000.
     */
    public final long getWatchdogTimeout() {
        return watchdogTimeout;
    }

    /**
     * Writes the same 23 keys that the JSON constructor reads, so the stored string can be turned
     * back into a Configuration.
     */
    private void saveState() {
        Logger.info("Configuration", "--> saveState()");
        JSONObject jsonConfiguration = new JSONObject();
        try {
            jsonConfiguration.put("run_as_foreground_service", this.runAsForeground);
            // JSONObject.put with a null value removes the key instead of storing it, so unset
            // strings are left out and read back later as their null default.
            jsonConfiguration.put("reporting_server", this.reportingServer);
            jsonConfiguration.put("reporting_https_port", this.reportingPort);
            jsonConfiguration.put("market_id", this.marketId);
            jsonConfiguration.put("product_distributor", this.productDistributor);
            jsonConfiguration.put("use_wakelock", this.useWakelock);
            jsonConfiguration.put("app_flavor", this.appFlavor);
            jsonConfiguration.put("is_beta", this.isBeta);
            jsonConfiguration.put("app_tag", this.appTag);
            jsonConfiguration.put("api_app_id", this.apiAppId);
            jsonConfiguration.put("api_package_name", this.apiPackageName);
            jsonConfiguration.put("smart_sense_server", this.smartSenseServer);
            jsonConfiguration.put("smart_sense_port", this.smartSensePort);
            jsonConfiguration.put("watchdog_timeout", this.watchdogTimeout);
            jsonConfiguration.put("use_crashlytics", this.useCrashLytics);
            jsonConfiguration.put("use_facetime_polling", this.useFaceTimePolling);
            jsonConfiguration.put("facetime_poll_delay", this.faceTimePollingDelay);
            jsonConfiguration.put("facetime_poll_interval", this.faceTimePollingInterval);
            jsonConfiguration.put("facetime_poll_persist_interval", this.faceTimePollingPersistInterval);
            jsonConfiguration.put("usage_stats_poll_delay", this.usageStatsPollDelay);
            jsonConfiguration.put("usage_stats_poll_interval", this.usageStatsPollInterval);
            jsonConfiguration.put("should_sync_consent", this.shouldSyncConsent);
            jsonConfiguration.put("config_version", this.configVersion);
            // The version goes into its own integer entry as well as into the JSON, so
            // needsConfigUpdate can check it without parsing the stored configuration.
            PersistentStore.getInstance().putInt("engine_config_version", this.configVersion);
            PersistentStore.getInstance().putString("engine_config", jsonConfiguration.toString());
        } catch (JSONException exception) {
            Logger.error("Configuration", exception.getMessage());
        }
        Logger.info("Configuration", String.format("<-- saveState(Saved configuration: %s)", this.toString()));
    }
}
