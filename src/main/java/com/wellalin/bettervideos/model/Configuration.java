/*
 * Builds the app's root configuration from a JSON object. The inherited constructor reads the
 * shared strings and documents with no parent, and this one adds a map from language keys to URLs
 * and the Android application settings. Any failure while reading those two is only printed, so
 * the fields after the failing step stay null.
 */
package com.wellalin.bettervideos.model;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Configuration extends Content {
    public HashMap<String, URL> languages;
    public ApplicationSettings applicationSettings;


    /**
     * Entries in overrideWith replace entries here that share a key, and the parent link is not
     * touched.
     */
    public void merge(Content overrideWith) {
        this.strings.putAll(overrideWith.strings);
        this.documents.putAll(overrideWith.documents);
    }

    public Configuration(JSONObject data) {
        super(data, null);

        try {
            this.languages = this.JSONToURLMap(data.getJSONObject("languages"));
            // Only the "android" object under "applicationSettings" is read; if either object is
            // missing, getJSONObject throws and the catch below handles it.
            this.applicationSettings = new ApplicationSettings(data.getJSONObject("applicationSettings").getJSONObject("android"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public URL getLanguageURL(String key) {
        return this.languages.get(key);
    }

    class ApplicationSettings {
        public double currentVersion;
        public double earliestSupportedVersion;
        public URL storeLink;

        /**
         * Each getter throws JSONException when its key is missing, and a store link that is not a
         * valid URL throws MalformedURLException.
         */
        public ApplicationSettings(JSONObject data) throws JSONException, MalformedURLException {
            this.currentVersion = data.getDouble("currentVersion");
            this.earliestSupportedVersion = data.getDouble("earliestSupportedVersion");
            this.storeLink = new URL(data.getString("storeLink"));
        }
    }

}
