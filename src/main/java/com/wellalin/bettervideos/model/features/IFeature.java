/*
 * Pairs a feature's data key with parsing that reports the feature's presence.
 */
package com.wellalin.bettervideos.model.features;

public interface IFeature {

    public String getFeatureKey();

    public boolean parseData(Object data);
}
