/*
 * Holds the app's shared data state: a JSON configuration that maps languages to content URLs, the
 * localized content, features that depend on activation, and two cached PDFs (a book and a camera
 * manual). initialize first tries to build this state from files in the app's files directory. It
 * then downloads the configuration, then the content for the current language, then the features
 * when activated, and finally refreshes the book and manual through updateLocalContentCache.
 * Activation stores a server-issued auth key in the activity's SharedPreferences, and isActivated
 * checks for that key. Changes are broadcast through PropertyChangeSupport, and because every
 * member is static, initialize may run again only after reset clears its flags.
 */
package com.wellalin.bettervideos.model;

import android.app.Activity;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.wellalin.bettervideos.BetterVideosApplicationActivity;
import com.wellalin.bettervideos.TestCases;
import com.wellalin.bettervideos.model.features.ManualFeature;
import com.wellalin.bettervideos.utils.DialogDisplayer;
import com.wellalin.bettervideos.utils.ICancellableTask;
import com.wellalin.bettervideos.utils.Utils;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataModel {
       
    public static final int ACTIVATION_CODE_LENGTH = 8;
    /**
     * Evaluates to "V\\d{7}": a capital V followed by exactly seven digits, so a matching code is
     * eight characters long in total, e.g. "V1234567".
     */
    public static final String ACTIVATION_CODE_PATTERN = "V\\d{" + (ACTIVATION_CODE_LENGTH - 1) + "}";

    /**
     * Passed as the status argument of InitializationListener.onInitializationComplete to tell
     * callers which step ended the chain.
     */
    public static final String INITIALIZATION_STATUS_OK = "initialization_ok";
    public static final String INITIALIZATION_STATUS_OK_CACHED = "initialization_ok_cached";
    public static final String INITIALIZATION_STATUS_CONFIGURATION_FAILED = "initialization_config_failed";
    public static final String INITIALIZATION_STATUS_CONTENT_FAILED = "initialization_content_failed";
    public static final String INITIALIZATION_STATUS_BOOK_DOWNLOAD_FAILED = "initialization_book_download_failed";
    public static final String INITIALIZATION_STATUS_FEATURES_FAILED = "initialization_features_failed";
    public static final String INITIALIZATION_STATUS_FIRST_RUN_FAILED = "initialization_first_run_failed";
    public static final String INITIALIZATION_STATUS_INITIALIZATION_FAILED = "initialization_failed";
    public static final String ACTIVATION_ERROR = "activation_error";
    /**
     * Base URL for every server call; the system property "bettervideos.server" overrides the
     * built-in default. Paths such as "configuration.json" and "api/activate" are appended
     * directly, so the value must end with a slash.
     */
    public static final String SERVER_END_POINT = System.getProperty("bettervideos.server", "https://app-backend.example/");

    /**
     * File names resolved inside the application's files directory when initialize runs.
     */
    private static final String FILE_CONFIGURATION = "configuration.json";
    private static final String FILE_CONTENT = "content.json";
    private static final String FILE_FEATURES = "features.json";
    private static final String FILE_MANUAL = "manual.pdf";
    private static final String FILE_BOOK = "book.pdf";

    /*
     * Preferences
     */
    private static final String PREF_CONTENT_URL = "contentURL";
    /**
     * Each of these keys holds the URL its cached file was downloaded from; comparing it with the
     * current URL decides whether the cached file is stale.
     */
    private static final String PREF_BOOK_URL = "bookURL";
    private static final String PREF_MANUAL_URL = "manualURL";
    private static final String PREF_AUTH_KEY = "authKey";
    /**
     * Reads as true through the default in isFirstRun until an initialization chain reports
     * success.
     */
    private static final String PREF_FIRST_RUN = "firstRun";
    // stores the selected camera model
    private static final String PREF_MODEL = "model";

    /**
     * Mixed into the SHA1 hash built by makeAuthenticatedBookRequest.
     */
    private static final String MD5_SECRET = "YOUR_HASH_SECRET";

    /**
     * Content document keys: the full book is requested when activated, the preview otherwise.
     */
    private static final String BOOK_FULL_DOCUMENT = "book_full";
    private static final String BOOK_PREVIEW_DOCUMENT = "book_preview";


    /**
     * initializing stays true from the start of initialize until the first finishInitialization;
     * initialized then records whether that finish reported success.
     */
    private static boolean initializing; // whether currently initializing data model
    private static boolean initialized = false; // whether data model is currently initialized
    private static boolean destroyed; // whether data model is shut down

    /**
     * Null until restoreStoredPreferences runs; getPreference tolerates null, but setPreference
     * and the editors used below need it set.
     */
    private static SharedPreferences preferences;

    static Configuration configuration;

    static File configurationFile;

    private static Content content;
    /**
     * Filled from the features response by createFeatures.
     */
    private static JSONArray languages;

    static File contentFile;
    private static File featuresFile;
    private static File manualFile;
    private static File bookFile;

    /**
     * Non-null while a download is in flight; the download callbacks reset them to null, and
     * isDownloadingBook and isDownloadingManual read them.
     */
    private static ICancellableTask pendingManualFileTask;
    private static ICancellableTask pendingBookFileTask;

    /**
     * Activity used to show error dialogs; when it is null the dialogs are skipped.
     */
    public static Activity currentActivity;

    // current language of the application
    static String language;

    // feature holding the available camera manuals
    private static ManualFeature manualFeature = new ManualFeature();

    // notifies bindings of data model changes
    private static PropertyChangeSupport listeners = new PropertyChangeSupport(DataModel.class);

    /**
     * Throws if initialization already succeeded or is still running, and otherwise returns true;
     * outcomes arrive only through the listener. The caller's listener hears at most once: with
     * INITIALIZATION_STATUS_OK_CACHED if the cache path completes, otherwise with the result of
     * the server chain.
     */
    public static boolean initialize(final InitializationListener listener) {
        Log.i("DataModel", "Initialization starts");
        if (isInitialized()) {
            Log.e("DataModel", "DataModel.initialize must be executed once per session.");
            throw new IllegalStateException("DataModel already initialized");
        }
        if (initializing) {
            Log.e("DataModel",
                    "DataModel.initialize must be executed once per session. Furthermore, all DataModel's async calls should be killed before calling them again.");
            throw new IllegalStateException("DataModel already initializing");
        }

        initialized = false;
        initializing = true;
        // Forwards to the caller only while initializing is still true, so once the cache path has
        // finished, the server result is not reported again. On success it still clears the
        // first-run flag and refreshes the book and manual.
        final InitializationListener innerListener = new InitializationListener() {

            @Override
            public void onInitializationComplete(boolean success, String partialKey) {
                if (success) {
                    preferences.edit().putBoolean(PREF_FIRST_RUN, false).commit();
                }

                if (initializing) {
                    finishInitialization(success);
                    if (listener != null) listener.onInitializationComplete(success, partialKey);
                }
                if (success) updateLocalContentCache(null);
            }

        };
        configurationFile = new File(BetterVideosApplicationActivity.getInstance().getFilesDir().getPath(),
                FILE_CONFIGURATION);
        contentFile = new File(BetterVideosApplicationActivity.getInstance().getFilesDir().getPath(),
                FILE_CONTENT);
        featuresFile = new File(BetterVideosApplicationActivity.getInstance().getFilesDir().getPath(),
                FILE_FEATURES);
        manualFile = new File(BetterVideosApplicationActivity.getInstance().getFilesDir().getPath(),
                FILE_MANUAL);
        bookFile = new File(BetterVideosApplicationActivity.getInstance().getFilesDir().getPath(),
                FILE_BOOK);
        restoreStoredPreferences();

        // A two-letter code such as "en"; createConfiguration may replace it with "default".
        language = Locale.getDefault().getLanguage();

        // fast initialization from local cache files
        try {
            // The cache path completes only when configuration and content parse and, if
            // activated, the features file exists and parses. When not activated the features
            // check short-circuits. Any exception is ignored, and the server update below runs in
            // every case.
            if (configurationFile.exists()) {
                createConfiguration();
                if (configuration != null && contentFile.exists()) {
                    createContent();
                    if (content != null) {
                        if (!isActivated() || (featuresFile.exists() && createFeatures())) {
                            finishInitialization(true);
                            if (listener != null)
                                listener.onInitializationComplete(true, INITIALIZATION_STATUS_OK_CACHED);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // loading from cache is just a performance improvement, if it doesn't work, just load
            // from server
        }

        // update file cache from server

        try {
            URL configurationURL = new URL(
                    SERVER_END_POINT + "configuration.json");
            // Each download's callback starts the next step, in order: configuration, then content
            // for the resolved language, then loadFeatures, whose result goes to innerListener.
            FileCache.loadIntoFile(configurationURL, configurationFile,
                    new FileCache.IFileDownloadListener() {

                        @Override
                        public void onDownloadComplete(boolean success, File configurationFileOrNull) {
                            if (configurationFileOrNull != null && configurationFile.exists()) {
                                // May delete the cached content, book and manual when the
                                // configured URL for the language differs from the one stored, so
                                // the content download below fetches fresh data.
                                createConfiguration();
                                FileCache.loadIntoFile(configuration.getLanguageURL(language),
                                        contentFile, new FileCache.IFileDownloadListener() {

                                            @Override
                                            public void onDownloadComplete(boolean success,
                                                                           File newContentFile) {
                                                // Stores the content URL only on success; the empty
                                                // string on failure makes the next
                                                // createConfiguration see a mismatch and
                                                // isCurrentLanguageLoaded return false.
                                                setPreference(
                                                        PREF_CONTENT_URL,
                                                        success ? configuration.getLanguageURL(
                                                                language).toString() : "");
                                                if (success) {
                                                    contentFile = newContentFile;
                                                    createContent();
                                                    Log.i("DataModel",
                                                            "Initialized configuration and content ok.");
                                                    loadFeatures(innerListener);
                                                } else {
                                                    innerListener
                                                            .onInitializationComplete(
                                                                    false,
                                                                    DataModel.INITIALIZATION_STATUS_CONTENT_FAILED);
                                                    Log.e("DataModel", "Content failed to load");
                                                }
                                            }

                                        });
                            } else {
                                innerListener.onInitializationComplete(false,
                                        DataModel.INITIALIZATION_STATUS_CONFIGURATION_FAILED);
                                Log.e("DataModel", "Configuration failed to load");
                            }
                        }

                    }, true);
        } catch (Exception e) {
            // Reached when building the URL or starting the download throws; the inner listener
            // reports INITIALIZATION_FAILED.
            e.printStackTrace();
            innerListener.onInitializationComplete(false,
                    DataModel.INITIALIZATION_STATUS_INITIALIZATION_FAILED);
        }

        return true;
    }

    private static String getPreference(String key) {
        return getPreference(key, "");
    }

    /**
     * Returns the default while preferences are not yet loaded, for example before initialize.
     */
    private static String getPreference(String key, String defaultValue) {
        return preferences != null ? preferences.getString(key, defaultValue) : defaultValue;
    }

    /**
     * commit writes synchronously, so the value is stored before the next step reads it.
     */
    static void setPreference(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    /**
     * Only the first call after initialize has an effect. Because the old value is passed as
     * false, PropertyChangeSupport sends no "initialized" event when success is false, since old
     * and new values are equal.
     */
    private static void finishInitialization(boolean success) {
        if (initializing) {
            initializing = false;
            initialized = success;
            listeners.firePropertyChange("initialized", false, success);
        }
    }

    /**
     * Needs contentFile to be set, as initialize does. If the system language has no URL,
     * "default" is used. If the resolved URL differs from PREF_CONTENT_URL (for example after a
     * switch from "en" to "de"), the cached content, book and manual are deleted so they are
     * downloaded again.
     */
    static void createConfiguration() {
        configuration = new Configuration(FileCache.getFileAsJSONObject(configurationFile));

        // fall back to default language if system language is not found
        if (configuration.getLanguageURL(language) == null) {
            language = "default";
            Log.i("DataModel", "System language " + language + " was not found. Using default.");
        }

        /*
         * Check if configuration has changed
         */
        if (!configuration.getLanguageURL(language).toString().equals(getPreference(PREF_CONTENT_URL))) {
            contentFile.delete();
            if (bookFile != null) bookFile.delete();
            if (manualFile != null) manualFile.delete();
        }
    }

    /**
     * Reads configuration, so createConfiguration must run first.
     */
    static void createContent() {
        content = new Content(FileCache.getFileAsJSONObject(contentFile), configuration);
    }

    /**
     * Destructor. Cancels pending book and manual downloads.
     */
    public static void destroy() {
        destroyed = true;
        if (pendingBookFileTask != null) pendingBookFileTask.cancel();
        if (pendingManualFileTask != null) pendingManualFileTask.cancel();
    }

    /**
     * Preferences are scoped to the application activity instance, not the application as a whole.
     */
    private static void restoreStoredPreferences() {
        // These preferences belong to the application activity.
        preferences = BetterVideosApplicationActivity.getInstance().getPreferences(Activity.MODE_PRIVATE);
    }

    /**
     * Loads preferences on demand so the check works before initialize.
     */
    public static boolean isFirstRun() {
        if(preferences == null) {
            restoreStoredPreferences();
        }
        return preferences.getBoolean(PREF_FIRST_RUN, true);
    }

    public static URL getDocumentURL(String key) {
        return content != null ? content.getDocumentURL(key) : null;
    }

    /**
     * Resolution order: the content dictionary, then an Android string resource with the same
     * name, then a "**key**" marker. getIdentifier returns 0 for an unknown name and getString(0)
     * throws, so a missing key "foo" yields "**foo**". When TestCases.TEST_STRING_KEYS is set,
     * every key comes back in that marker form.
     */
    public static String getString(String key) {
        String text = null;

        if (!TestCases.TEST_STRING_KEYS) {
            if (content != null) {
                text = content.getString(key, null);
            }
            if (text == null) {
                try {
                    // fall back to the application's string resources
                    int id = BetterVideosApplicationActivity.getAppResources().getIdentifier(key, "string",
                            "com.wellalin.bettervideos");
                    text = BetterVideosApplicationActivity.getAppResources().getString(id);
                } catch (Exception e) {
                    Log.w("DataModel", "Key " + key + " not found in resource dictionary");
                    text = "**" + key + "**";
                }
            }
        } else {
            text = "**" + key + "**";
        }

        return text;
    }

    public static File getBookFile() {
        return bookFile;
    }

    public static File getManualFile() {
        return manualFile;
    }

    /**
     * Posts the user key and device id to api/activate. A response with "success" true stores the
     * returned authKey via onActivation; any other JSON clears existing activation via
     * onDeactivation; no JSON at all reports ACTIVATION_ERROR.
     */
    public static void activate(String key, final InitializationListener listener) {

        AQuery aq = new AQuery(BetterVideosApplicationActivity.getInstance());
        Map<String, String> params = new HashMap<String, String>();
        params.put("userKey", key);
        params.put("deviceId", getDeviceId());

        aq.ajax(SERVER_END_POINT + "api/activate", params, JSONObject.class,
                new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject json, AjaxStatus status) {
                        if (json != null) {
                            if (json.optBoolean("success")) {
                                onActivation(json.optString("authKey"), listener);
                            } else {
                                onDeactivation(listener);
                            }
                        } else {
                            if (listener != null)
                                listener.onInitializationComplete(false, ACTIVATION_ERROR);
                        }
                    }
                });
    }

    /**
     * Uses Settings.Secure.ANDROID_ID as the device identifier sent with activation calls.
     */
    private static String getDeviceId() {
        return Settings.Secure.getString(BetterVideosApplicationActivity.getInstance().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * The null default makes a missing key mean "not activated".
     */
    private static String getAuthKey() {
        return DataModel.getPreference(PREF_AUTH_KEY, null);
    }

    /**
     * Any JSON response counts as a successful deactivation, whatever it contains; only a missing
     * response reports "failed".
     */
    public static void deactivate(final InitializationListener listener) {
        AQuery aq = new AQuery(BetterVideosApplicationActivity.getInstance());
        Map<String, String> params = new HashMap<String, String>();

        params.put("authKey", getAuthKey());
        params.put("deviceId", getDeviceId());

        aq.ajax(SERVER_END_POINT + "api/deactivate", params, JSONObject.class,
                new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject json, AjaxStatus status) {
                        if (json != null) {
                            onDeactivation(listener);
                        } else {
                            if (listener != null)
                                listener.onInitializationComplete(false, "failed");
                        }
                    }
                });
    }

    private static void onDeactivation(InitializationListener listener) {
        // Captured before the key is removed so "activated" fires only on a true-to-false change,
        // not after a failed activation.
        boolean wasActivated = isActivated();

        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(PREF_AUTH_KEY);
        editor.commit();

        // Features and the book depend on activation and are deleted; reloadBook then fetches the
        // preview and reports to the listener.
        if (featuresFile != null) featuresFile.delete();
        if (bookFile != null) bookFile.delete();

        if (wasActivated) {
            // Only fire this if actually deactivated, not when activation failed.
            listeners.firePropertyChange("activated", wasActivated, false);
        }

        updateLocalContentCache(listener);
    }

    /**
     * Stores the key, removes the old features file, and lets loadFeatures report to the listener.
     * updateLocalContentCache(null) then reloads the book as the full, authenticated document and
     * fetches the manual without notifying anyone.
     */
    private static void onActivation(String authKey, InitializationListener listener) {
        boolean wasActivated = isActivated();

        setPreference(PREF_AUTH_KEY, authKey);

        if (!wasActivated) {
            // Only fire this if the activation state actually changed.
            listeners.firePropertyChange("activated", wasActivated, true);
        }

        if (featuresFile != null) featuresFile.delete();

        loadFeatures(listener);

        updateLocalContentCache(null);
    }

    /**
     * When not activated, reports success with an empty status at once. Otherwise it downloads
     * api/getFeatures with the auth key. A failed download reports FEATURES_FAILED. A file that
     * cannot be parsed, or that carries an error, is handled by onDeactivation, so the listener
     * then receives the reloadBook outcome.
     */
    static void loadFeatures(final InitializationListener listener) {
        if (!isActivated()) {
            listener.onInitializationComplete(true, "");
        } else {
            try {
                URL featuresURL = new URL(
                        SERVER_END_POINT + "api/getFeatures?authKey="
                                + getAuthKey());
                FileCache.loadIntoFile(featuresURL, featuresFile, new FileCache.IFileDownloadListener() {

                    @Override
                    public void onDownloadComplete(boolean success, File newFeaturesFile) {
                        if (!success || newFeaturesFile == null || !newFeaturesFile.exists()) {
                            if (listener != null)
                                listener.onInitializationComplete(false,
                                        DataModel.INITIALIZATION_STATUS_FEATURES_FAILED);
                        } else {
                            if (createFeatures()) {
                                if (listener != null)
                                    listener.onInitializationComplete(true,
                                            DataModel.INITIALIZATION_STATUS_OK);
                            } else {
                                onDeactivation(listener);
                            }
                        }
                    }

                });
            } catch (MalformedURLException e) {
                // A malformed features URL is reported as success with an empty status.
                if (listener != null) listener.onInitializationComplete(true, "");
            }
        }
    }

    /**
     * Returns true only when the file parses, "error" is absent or empty (optString returns "" for
     * a missing key), and both a "languages" array and a "features" object exist; the strict
     * getters throw otherwise, which yields false. Manual data is parsed only if present.
     */
    protected static boolean createFeatures() {
        try {
            JSONObject featuresObject = FileCache.getFileAsJSONObject(featuresFile);

            if (featuresObject != null && "".equals(featuresObject.optString("error"))) {
                languages = featuresObject.getJSONArray("languages");

                JSONObject features = featuresObject.getJSONObject("features");

                Object data = features.opt(manualFeature.getFeatureKey());
                if (data != null) manualFeature.parseData(data);

                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Activation depends solely on whether an auth key is stored.
     */
    public static boolean isActivated() {
        return getAuthKey() != null;
    }

    /**
     * Filled by createFeatures through manualFeature.parseData.
     */
    public static List<String> getAvailableCameraModels() {
        return manualFeature.availableManuals;
    }

    /**
     * Acts only for a model listed by the manual feature. When online, a cached manual for the
     * same model completes at once; otherwise it cancels any pending download, stores the model
     * and starts a new one. When offline it only shows an error, and the listener is not called.
     * Any exception, such as content having no URL for the model, clears the selection and reports
     * failure.
     */
    public static void setCameraModel(final String model, final DocumentDownloadListener listener) {
        Log.i("DataModel", "Setting camera model to " + model);
        try {
            if (getAvailableCameraModels().contains(model) && Utils.isConnected()) {
                if (isManualAvailable() && getCameraModel().equals(model)) {
                    Log.i("DataModel", "Manual for " + model + " was already found from the cache");
                    if (listener != null) listener.onDownloadComplete(true, getManualFile());
                } else {
                    Log.i("DataModel",
                            "Requested manual not found, deleting current manual (if any) and downloading a new one");
                    String prevCameraModel = getCameraModel();
                    final URL manualURL = content.getDocumentURL(model);
                    // Cancel possibly already in progress download, if one exists
                    if (pendingManualFileTask != null) pendingManualFileTask.cancel();
                    // Example: the stored manual URL is A. If the model's URL is still A, the
                    // stored selection is kept; if it is B, clearCameraModel deletes the old file
                    // and its stored model and URL.
                    boolean manualURLChanged = !getPreference(PREF_MANUAL_URL).equals(
                            manualURL.toString());
                    if (manualURLChanged) {
                        // Delete old manual and it's url if it isn't the same as the requested one
                        // But do nothing if this function is called multiple times with the same
                        // manual.
                        clearCameraModel();
                    }
                    setPreference(PREF_MODEL, model);
                    listeners.firePropertyChange("cameraModel", prevCameraModel, model);
                    // start a new download task for loading the manual
                    pendingManualFileTask = FileCache.loadIntoFile(manualURL, manualFile,
                            new FileCache.IFileDownloadListener() {

                                @Override
                                public void onDownloadComplete(boolean success, File file) {
                                    // Cleared first so isDownloadingManual and isManualAvailable
                                    // already reflect completion when the events below fire.
                                    pendingManualFileTask = null;
                                    listeners.firePropertyChange("downloadingManual", true,
                                            isDownloadingManual());

                                    if (success) {
                                        Log.i("DataModel", "Manual download for " + model
                                                + " successful. Commiting model change.");
                                        // Stored only after success, so a failed download never
                                        // leaves a URL pointing at a deleted file.
                                        setPreference(PREF_MANUAL_URL, manualURL.toString());
                                        if (isManualAvailable()) {
                                            listeners.firePropertyChange("manualAvailable", false,
                                                    true);
                                        }
                                    } else {
                                        Log.i("DataModel", "Manual for " + model
                                                + " download failed");
                                        manualFile.delete();
                                        showManualDownloadError();
                                    }
                                    if (listener != null) listener.onDownloadComplete(success, file);
                                }

                            }, false);
                }
            } else if (getAvailableCameraModels().contains(model)) {
                // The model is available but there is no connection. Show error to inform the user.
                showManualDownloadError();
            }
        } catch (Exception e) {
            Log.i("DataModel", "Exception occurred when resolving manual for " + model);
            clearCameraModel();
            if (listener != null) listener.onDownloadComplete(false, null);
        }

        // The old value is false, so the event fires only when a download task is now pending.
        listeners.firePropertyChange("downloadingManual", false, isDownloadingManual());
    }

    /**
     * Shows an error dialog telling the user that the manual could not be downloaded.
     */
    protected static void showManualDownloadError() {
        if (currentActivity != null) {
            DialogDisplayer dialog = DialogDisplayer.getInstance(currentActivity);
            dialog.showDialog(
                    DataModel.getString("text_label_manual_download_error_message_header"),
                    DataModel.getString("text_label_manual_download_error_message_content"),
                    DataModel.getString("button_label_manual_download_error_message_ok"), null);
        }
    }

    /**
     * Availability is read before deletion so "manualAvailable" fires only on a true-to-false
     * change; the local manualFile shadows the static field.
     */
    private static void clearCameraModel() {
        Log.i("DataModel", "Manual selection cleared and manual file removed. No manual available.");
        boolean manualAvailableChanged = isManualAvailable();
        // delete the file for selected camera model, if it exists
        File manualFile = getManualFile();
        if (manualFile != null) manualFile.delete();

        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(PREF_MODEL);
        editor.remove(PREF_MANUAL_URL);
        editor.commit();

        if (manualAvailableChanged) {
            // Fire the listener only if going from available to not available state.
            listeners.firePropertyChange("manualAvailable", manualAvailableChanged, false);
        }
    }

    public static String getCameraModel() {
        return getPreference(PREF_MODEL);
    }

    /**
     * Clears temporary files and restarts the book download with the given listener. When
     * activated and no manual is available, it requests the stored model's manual again without a
     * listener.
     */
    private static void updateLocalContentCache(final InitializationListener listener) {
        Log.i("DataModel", "Updating local content cache");
        FileCache.clearTempFiles();
        reloadBook(listener);

        if (isActivated() && !isManualAvailable() && getCameraModel() != null)
            setCameraModel(getCameraModel(), null);
    }

    /**
     * Appends the auth key and a SHA1 hash of the URL path, the auth key and the secret to the
     * given URL.
     *
     * @param url URL to which the request is built
     * @return the authenticated URL, or the given URL if building it fails
     */
    private static URL makeAuthenticatedBookRequest(URL url) {
        // The hash is SHA1 over the URL path, the auth key and the secret, using the platform
        // default charset. BigInteger gives unpadded hex, so a digest that starts with byte 0x0a
        // prints as 39 digits and one "0" is prepended to reach 40. Any exception, such as a null
        // auth key, returns the original URL.
        String requestSuffix = "?authKey=" + getAuthKey() + "&hash=";
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA1");
            sha1.update(url.getPath().getBytes());
            sha1.update(getAuthKey().getBytes());
            sha1.update(MD5_SECRET.getBytes());

            String hash = new BigInteger(1, sha1.digest()).toString(16);
            // append zeros to the beginning of the Hash to get a sufficient length.
            while (hash.length() < 40) {
                hash = "0" + hash;
            }
            requestSuffix += hash;
            return new URL(url.toString() + requestSuffix);
        } catch (Exception e) {
            return url; // return the original request
        }
    }

    /**
     * Cancels any pending book download, marks the book unavailable, and downloads the full book
     * when activated or the preview otherwise. After that it fires "downloadingBook" with true as
     * the new value.
     */
    public static void reloadBook(final InitializationListener listener) {
        // Cancel previous download task if one exists
        if (pendingBookFileTask != null) pendingBookFileTask.cancel();

        // Uses the current availability as the old value, so the event fires only if a book was
        // available.
        listeners.firePropertyChange("bookAvailable", isBookAvailable(), false);
        final URL bookURL;
        if (isActivated()) {
            bookURL = makeAuthenticatedBookRequest(content.getDocumentURL(BOOK_FULL_DOCUMENT));
        } else {
            bookURL = content.getDocumentURL(BOOK_PREVIEW_DOCUMENT);
        }
        // Example: activating after the preview was cached changes the URL from the preview to the
        // authenticated full book, so this is true; a new auth key also changes the hash and
        // therefore the URL.
        boolean bookURLChanged = !getPreference(PREF_BOOK_URL).equals(bookURL.toString());

        // The callback clears the pending task and stores the URL on success, or "" on failure so
        // the next comparison sees a change. It then fires the availability events, shows an error
        // dialog on failure, and reports OK or BOOK_DOWNLOAD_FAILED to the listener.
        pendingBookFileTask = FileCache.loadIntoFile(bookURL, bookFile, new FileCache.IFileDownloadListener() {

            @Override
            public void onDownloadComplete(boolean success, File file) {
                // Tidy up the Book download task
                DataModel.pendingBookFileTask = null;

                // Update bookURL. This helps us to determine if bookURL has changed during the next
                // updateLocalContentCache run.
                setPreference(PREF_BOOK_URL, success ? bookURL.toString() : "");

                listeners.firePropertyChange("bookAvailable", false, isBookAvailable());
                listeners.firePropertyChange("downloadingBook", true, isDownloadingBook());
                if (!success || file == null || !file.exists()) {
                    // The dialog is skipped when the application activity is finishing or no
                    // current activity is set.
                    if (!BetterVideosApplicationActivity.getInstance().isFinishing() && currentActivity != null) {
                        DialogDisplayer dialog = DialogDisplayer.getInstance(currentActivity);
                        dialog.showDialog(
                                DataModel.getString("text_label_book_download_error_message_header"),
                                DataModel.getString("text_label_book_download_error_message_content"),
                                DataModel.getString("button_label_book_download_error_message_ok"),
                                null);
                    }
                }
                if (listener != null) {
                    Log.i("DataModel", "Local content cache is now up to date.");
                    listener.onInitializationComplete(success,
                            success ? DataModel.INITIALIZATION_STATUS_OK
                                    : DataModel.INITIALIZATION_STATUS_BOOK_DOWNLOAD_FAILED);

                } else {
                    Log.i("DataModel", "No listener notified when bookFile loaded in updateLocalContentCache");
                }
            }
        }, bookURLChanged);

        listeners.firePropertyChange("downloadingBook", false, isDownloadingBook());
    }

    /**
     * A file still being downloaded does not count as available.
     */
    public static boolean isBookAvailable() {
        return bookFile != null && !isDownloadingBook() && bookFile.exists();
    }

    public static boolean isDownloadingBook() {
        return pendingBookFileTask != null;
    }

    /**
     * Requires a non-empty stored model, no pending download, and an existing manual file.
     */
    public static boolean isManualAvailable() {
        return !"".equals(getCameraModel()) && !isDownloadingManual() && getManualFile() != null
                && getManualFile().exists();
    }

    public static boolean isDownloadingManual() {
        return pendingManualFileTask != null;
    }

    /**
     * Becomes false when the system language changes after startup and the stored content URL no
     * longer matches.
     */
    public static boolean isInitialized() {
        return initialized && isCurrentLanguageLoaded();
    }

    /**
     * Checks if user has an appropriate content file that can work with the current language
     * configuration.
     */
    public static boolean isCurrentLanguageLoaded() {
        // Also updates the shared language field as a side effect. Example: locale "fr" with no
        // entry falls back to "default", and the result is true only if PREF_CONTENT_URL equals
        // the default URL. Before initialization the string stays empty and the result is false.
        String languageURLStr = "";
        if (initialized && configuration != null) {
            language = Locale.getDefault().getLanguage();
            URL languageURL = configuration.getLanguageURL(language);
            if (languageURL == null) {
                language = "default";
            }
            languageURLStr = configuration.getLanguageURL(language).toString();
        }

        return languageURLStr.length() > 0 && getPreference(PREF_CONTENT_URL).equals(languageURLStr);
    }

    public static void addPropertyChangeListener(PropertyChangeListener l) {
        listeners.addPropertyChangeListener(l);
    }

    public static void removePropertyChangeListener(PropertyChangeListener l) {
        listeners.removePropertyChangeListener(l);
    }

    public interface InitializationListener {

        /**
         * status is one of the status constants, "failed", or an empty string.
         */
        void onInitializationComplete(boolean success, String status);

    }

    public static boolean isActivationCodeValid(String code) {
        // Pattern.matches needs the whole string to match: "V1234567" passes, while "v1234567" and
        // "V123456" fail; null returns false.
        return code != null && Pattern.matches(ACTIVATION_CODE_PATTERN, code);
    }

    public interface DocumentDownloadListener {
        void onDownloadProgress(int progress);

        void onDownloadComplete(boolean success, File file);
    }

    /**
     * Clears only the two flags so initialize can run again; it does not cancel downloads or
     * discard loaded data.
     */
    public static void reset() {
        initialized = false;
        initializing = false;
    }

    public static boolean isInitializing() {
        return initializing;
    }

}
