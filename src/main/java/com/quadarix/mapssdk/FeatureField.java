package com.quadarix.mapssdk;

/**
 * One entry of a location's "fields" map (LocationModel.fields), read from the locations JSON
 * and handed out by MapLocation.getField(name). The SDK reads none of its content.
 */
public class FeatureField {
}
