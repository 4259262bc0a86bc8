/*
 * Marks the book-preview feature present whenever its data is any non-null value, ignoring its
 * contents.
 */
package com.wellalin.bettervideos.model.features;

public class BookPreviewFeature implements IFeature {

    @Override
    public String getFeatureKey() {
        return "book_preview";
    }

    @Override
    public boolean parseData(Object data) {
        return data != null;
    }
}
