/*
 * Hands each IFeature the entry under the "features" object keyed by its feature key, and keeps
 * the "languages" array.
 */
package com.wellalin.bettervideos.model;

import com.wellalin.bettervideos.model.features.IFeature;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Features {

    private JSONArray languages;

    /**
     * Features loader
     */
    public Features(JSONObject data, List<IFeature> availableFeatures) {
        // A missing "features" object makes the first useFeature call throw; the exception is
        // caught, so no feature receives data. A missing "languages" array leaves the field null.
        try {
            // Get all languages
            languages = data.optJSONArray("languages");

            JSONObject features = data.optJSONObject("features");

            // Pass each supported feature its data.
            Iterator<IFeature> it = availableFeatures.iterator();
            while (it.hasNext()) {
                IFeature feature = it.next();
                useFeature(feature, features);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void useFeature(IFeature feature, JSONObject features) {
        Object data = features.opt(feature.getFeatureKey());
        // A feature without an entry is skipped, so it keeps its earlier state.
        if (data != null) {
            feature.parseData(data);
        }
    }
}
