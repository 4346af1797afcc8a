package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a route between two points
 */
public class Route implements Tagged {

    @SerializedName("distance")
    private TimeValue distance;

    @SerializedName("duration")
    private TimeValue duration;

    @SerializedName("steps")
    private List<RouteStep> steps;

    @SerializedName("start_location")
    private GeoPoint start_location;

    @SerializedName("end_location")
    private GeoPoint end_location;

    @SerializedName("arrival_time")
    private TimeValue arrival_time;

    @SerializedName("departure_time")
    private TimeValue departure_time;

    @SerializedName("start_address")
    private String start_address;

    @SerializedName("end_address")
    private String end_address;


    /**
     * Distance and duration are wrapped in TimeValue. The step list is held by reference, not
     * copied.
     */
    public Route(float distance, float duration, GeoPoint2 startLocation, GeoPoint2 endLocation, List<RouteStep> steps) {
        this.distance = new TimeValue(distance);
        this.duration = new TimeValue(duration);
        start_location = null;
        if (startLocation != null)
            start_location = new GeoPoint(startLocation);
        end_location = null;
        if (endLocation != null)
            end_location = new GeoPoint(endLocation);
        arrival_time = null;
        departure_time = null;
        this.steps = steps;
    }

    public float getDistance() {
        // Throws if distance was never set, as after the no-argument constructor.
        return distance.getValue();
    }

    public float getDuration() {
        return duration.getValue();
    }

    public String getEndAddress() {
        return end_address;
    }

    /**
     * Gets the floor name of the end point of the route
     *
     * @return - the floor name, empty string ("") if not available.
     */
    public String getEndFloorName() {
        // Never returns null: a missing end location or floor name gives "".
        String floorName = "";
        if(end_location != null) {
            floorName = end_location.getFloorName();
            if(floorName == null) {
                floorName = "";
            }
        }
        return floorName;
    }

    /**
     * Get the end point of the last leg.
     *
     * @return The GeoPoint representing the end point of the route.
     */
    public GeoPoint2 getEndPoint() {
        // An empty step list gives null. A null list throws.
        if (steps.size() > 0) {
            return steps.get(steps.size() - 1).getEndPoint();
        }

        return null;
    }

    /**
     * Get a list of all of the points that make up the routes geometry.
     *
     * @return A list of all of the GeoPoints that compose the route.
     */
    public List<GeoPoint> getGeometry() {
        List<GeoPoint> geoms = new ArrayList<>();
        // Null steps and steps with no geometry are skipped, and step order is kept.
        for (RouteStep rs : steps) {
            if (rs != null) {
                List<GeoPoint> stepGeoms = rs.getGeometry();
                if (stepGeoms != null) {
                    geoms.addAll(stepGeoms);
                }
            }
        }

        return geoms;
    }

    /**
     * Get all of the points that compose the route
     *
     * @return The points of all steps, in order.
     */
    public List<GeoPoint2> getPoints() {
        List<GeoPoint2> allPoints = new ArrayList<>();
        // Unlike getGeometry, null steps are not skipped here.
        for (RouteStep step : steps) {
            allPoints.addAll(step.getPoints());
        }

        return allPoints;
    }

    public String getStartAddress() {
        return start_address;
    }

    /**
     * Gets the floor name of the start point of the route
     *
     * @return - the floor name, empty string ("") if not available.
     */
    public String getStartFloorName() {
        String floorName = "";
        if(start_location != null) {
            floorName = start_location.getFloorName();
            if(floorName == null) {
                floorName = "";
            }
        }
        return floorName;
    }

    /**
     * Gets the start point of the route.
     *
     * @return The GeoPoint representing the route origin.
     */
    public GeoPoint2 getStartPoint() {
        if (steps.size() > 0) {
            return steps.get(0).getStartPoint();
        }

        return null;
    }

    /**
     * Get the list of legs that compose the route
     *
     * @return The steps that compose the route.
     */
    public List<RouteStep> getSteps() {
        return steps;
    }

    public void setDistance(TimeValue _distance) {
        distance = _distance;
    }

    public void setDuration(TimeValue _duration) {
        duration = _duration;
    }

    public void setSteps(List<RouteStep> _steps) {
        steps = _steps;
    }

    /**
     * Starts with an empty step list, so the start and end point getters return null instead of
     * throwing. Distance and duration stay null.
     */
    public Route() {
        steps = new ArrayList<RouteStep>();
    }

    public Route(Route route) {
        // Start and end locations come from the first step's start and the last step's end, not
        // from the source's stored locations.
        distance = new TimeValue(route.getDistance());
        duration = new TimeValue(route.getDuration());
        start_location = null;
        if (route.getStartPoint() != null)
            start_location = new GeoPoint(route.getStartPoint());
        end_location = null;
        if (route.getEndPoint() != null)
            end_location = new GeoPoint(route.getEndPoint());
        arrival_time = null;
        departure_time = null;
        start_address = route.getStartAddress();
        end_address = route.getEndAddress();
        // New list, same RouteStep objects as the source.
        this.steps = new ArrayList<>(route.getSteps());
    }
}
