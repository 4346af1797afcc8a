/*
 * Gson model of a directions reply with a status string, a list of routes and untyped geocoded
 * waypoints; setRoutes can replace the routes after parsing.
 */
package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DirectionsResponse implements Tagged {

    @SerializedName("geocoded_waypoints")
    private List<Object> geocoded_waypoints;
    @SerializedName("status")
    private String status;
    @SerializedName("routes")
    private List<DirectionsRoute> routes;

    public List<Object> getGeocoded_waypoints() {
        return geocoded_waypoints;
    }

    public List<DirectionsRoute> getRoutes() {
        return routes;
    }



    public String getStatus() {
        return status;
    }

    public void setRoutes(List<DirectionsRoute> routes){
        this.routes = routes;
    }

}
