/*
 * Parses a JSON array of manual keys and keeps only the keys DataModel can resolve to a document
 * URL. The feature counts as present when at least one key survives.
 */
package com.wellalin.bettervideos.model.features;

import com.wellalin.bettervideos.model.DataModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ManualFeature implements IFeature {

    public List<String> availableManuals = new ArrayList<String>();

    @Override
    public String getFeatureKey() {
        return "manuals";
    }

    @Override
    public boolean parseData(Object data) {

        // The list is reset first so a repeat call never keeps keys from earlier data; input that
        // is not an array leaves the list empty and returns false.
        availableManuals = new ArrayList<String>();

        try {
            if (data instanceof JSONArray) {
                JSONArray asArray = (JSONArray)data;

                for (int i = 0; i < asArray.length(); i++) {
                    String manualKey = asArray.getString(i);

                    if (DataModel.getDocumentURL(manualKey) != null) {
                        availableManuals.add(manualKey);
                    }
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return availableManuals.size() > 0;
    }
}
