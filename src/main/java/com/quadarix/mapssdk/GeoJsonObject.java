/*
 * Holds a GeoJSON-style geometry as Gson maps it from the type, coordinates and bbox keys. Type
 * can only be read, while coordinates and the bounding box can also be replaced through setters.
 */
package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GeoJsonObject implements Tagged {

    @SerializedName("type")
    protected String type;

    @SerializedName("coordinates")
    protected List<Double[]> coordinates;

    @SerializedName("bbox")
    protected double[] bbox;

    public double[] getBBox() {
        return bbox;
    }

    public List<Double[]> getCoordinates() {
        return coordinates;
    }

    public String getType() {
        return type;
    }

    public void setBBox(double[] bbox) {
        this.bbox = bbox;
    }

    public void setCoordinates(List<Double[]> coordinates) {
        this.coordinates = coordinates;
    }

}
