package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * An object that holds information about a route
 *
 */
public class DirectionsRoute implements Tagged{

    /**
     * Gson fills these fields by the JSON names given here, so the Java field names can change
     * freely.
     */
    @SerializedName("legs")
    private final List<Route> legs;
    @SerializedName("waypoint_order")
    private int[] waypoint_order;
    @SerializedName("overview_polyline")
    private RoutePolyline overview_polyline;
    @SerializedName("summary")
    private String summary;
    @SerializedName("warnings")
    private String[] warnings;
    @SerializedName("copyrights")
    private String copyrights;
    @SerializedName("bounds")
    private Object bounds;
    @SerializedName("restrictions")
    private String[] restrictions;

    /**
     * Only the legs are set; every other field keeps its default.
     */
    public DirectionsRoute(List<Route> legs) {
        this.legs = legs;
    }

    public Object getBounds() {
        return bounds;
    }

    /**
     * Get the {@link RouteStep}'s of that direction route together, ignoring the legs
     * @return a list of {@link RouteStep}'s
     */
    public List<RouteStep> getCollapsedSteps() {
        List<RouteStep> steps = new ArrayList<>();
        for(Route leg : legs)
            for(RouteStep step : leg.getSteps())
                steps.add(step);
        return steps;
    }

    public String getCopyrights() {
        return copyrights;
    }

    /**
     *
     * @return the directions route total distance.
     */
    public int getDistance(){
        int distance = 0;
        for (Route leg: this.legs) {
        	distance += leg.getDistance();
        }
        return distance;
    }

    /**
     * Sums the leg durations in the same way, 0 for no legs.
     */
    public int getDuration() {
        int duration = 0;
        for (Route leg: this.legs) {
            duration += leg.getDuration();
        }
        return duration;
    }
    
    
    /**
     * @return the array of Routes which contain the routeSteps and overall data, for each leg.
     */
    public List<Route> getLegs() {
        return legs;
    }

    /**
     * Holds the {@link RoutePolyline} object
     * that describes the total outline of the route
     * @return {@link RoutePolyline}
     */
    public RoutePolyline getOverviewPolyline() {return overview_polyline;}

    /**
     * If there is any restrictions the route needs to be aware of, this field holds them
     * @return an array of Strings describing restrictions
     */
    public String[] getRestrictions() {
        return restrictions;
    }

    @Deprecated
    public List<Route> getRouteLegs() {
        return legs;
    }

    /**
     * The whole route has a short summary of its path
     * @return a String representation of it
     */
    public String getSummary() {
        return summary;
    }

    /** {@hide} */
    public String[] getWarnings() {
        return warnings;
    }

    /**
     * The order of the waypoints of this route
     * @return the waypoint order
     */
    public int[] getWaypoint_order() {
        return waypoint_order;
    }

    /** {@hide} */
    public void setRestrictions(String[] restrictions) {
        this.restrictions = restrictions;
    }
}
