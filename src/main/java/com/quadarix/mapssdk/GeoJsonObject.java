package com.quadarix.mapssdk;

import c.a.f.x.c_2;

import java.util.List;

/**
 * The setters keep the given array and list themselves, not copies, so later changes by the caller
 * show through.
 */
public class GeoJsonObject implements Tagged {

    @c_2("type")
    protected String type;

    @c_2("coordinates")
    protected List<Double[]> coordinates;

    @c_2("bbox")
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
