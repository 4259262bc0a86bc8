/*
 * Marks the full-book feature present whenever its data is any non-null value.
 */
package com.wellalin.bettervideos.model.features;

public class BookFeature implements IFeature {

    @Override
    public String getFeatureKey() {
        return "book_full";
    }

    @Override
    public boolean parseData(Object data) {

        return data != null;
    }
}
