/*
 * Holds one level of localized strings and document URLs read from the "strings" and "documents"
 * objects of a JSON node. An optional parent forms a chain, and both lookups fall back to the
 * parent when a key is missing here. The two protected helpers turn JSON objects into HashMaps,
 * and the Configuration subclass also uses the URL helper.
 */
package com.wellalin.bettervideos.model;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Content {
    public Content parent;
    public HashMap<String, String> strings;
    public HashMap<String, URL> documents;


    public Content(JSONObject data, Content parent) {
        this.parent = parent;
        // Both maps start empty, so a parse failure caught below leaves an empty map, not null.
        this.strings = new HashMap<String, String>();
        this.documents = new HashMap<String, URL>();
        try {
            this.strings = this.JSONToStringMap(data.optJSONObject("strings"));
            this.documents = this.JSONToURLMap(data.optJSONObject("documents"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getString(String key) {
        return this.getString(key, "");
    }

    public String getString(String key, String defaultValue) {
        // A key missing here is looked up in the parent chain, and defaultValue is returned only
        // when no level has it; for example, a key present only in the parent returns the parent's
        // value.
        return this.strings.containsKey(key) ?
                this.strings.get(key) :
                this.parent != null ? this.parent.getString(key, defaultValue) : defaultValue;
    }

    public URL getDocumentURL(String key) {
        // Returns null when no level of the chain holds the key.
        return this.documents.containsKey(key) ?
                this.documents.get(key) :
                this.parent != null ? this.parent.getDocumentURL(key) : null;
    }

    protected HashMap<String, String> JSONToStringMap(JSONObject collection) throws JSONException {
        HashMap<String, String> result = new HashMap<String, String>();

        // A missing section, which optJSONObject gives as null, yields an empty map.
        if (collection != null) {
            Iterator<?> keys = collection.keys();

            while(keys.hasNext()) {
                String key = (String) keys.next();
                result.put(key, collection.getString(key));
            }

            return result;
        }

        return result;
    }

    protected HashMap<String, URL> JSONToURLMap(JSONObject collection) throws JSONException, MalformedURLException {
        HashMap<String, URL> result = new HashMap<String, URL>();

        if (collection != null) {
            Iterator<?> keys = collection.keys();
            while(keys.hasNext()) {
                String key = (String) keys.next();
                String path = collection.optString(key);

                // optString gives an empty string for a missing value, and those keys are skipped.
                if (path.length() != 0) {
                    if (path.indexOf("http") == 0) {
                        result.put(key, new URL(path));
                    } else {
                        // Relative paths are resolved against the content server
                        result.put(key, new URL(new URL("https://content.example/"), path));
                    }
                }
            }

            return result;
        }

        return result;
    }
}
