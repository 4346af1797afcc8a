/*
 * Holds one step of a route as mapped from JSON by Gson through the SerializedName keys: its
 * distance, duration, end points, a list of GeoPoints as geometry and optional nested sub-steps.
 * Start and end points can be set explicitly, or are taken lazily from the first and last geometry
 * point. getPoints falls back to the two end points when there is no geometry. setSteps turns a
 * step into a summary of its sub-steps by concatenating their geometry and summing their distance
 * and duration, while replaceGeometryWithPolyline rebuilds the geometry from the polyline.
 * Accessors return and store list and object references as they are, so steps built from one
 * another share state.
 */
package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RouteStep implements Tagged {

    //#region Member Variables

    @SerializedName("distance")
    private TimeValue distance;
    @SerializedName("duration")
    private TimeValue duration;
    @SerializedName("start_location")
    private GeoPoint start_location;
    @SerializedName("end_location")
    private GeoPoint end_location;
    /**
     * Initialised empty, but setGeometry(null) can leave it null, which is why several readers
     * check for null and ensureGeometry recreates it.
     */
    @SerializedName("geometry")
    private List<GeoPoint> geometry = new ArrayList<>();
    @SerializedName("highway")
    private String highway;
    @SerializedName("abutters")
    private String abutters;
    @SerializedName("html_instructions")
    private String html_instructions;
    @SerializedName("maneuver")
    private String maneuver;
    @SerializedName("travel_mode")
    private String travel_mode;
    @SerializedName("polyline")
    private RoutePolyline polyline;
    @SerializedName("steps")
    private List<RouteStep> steps = new ArrayList<>();
    @SerializedName("transit_details")
    private TransitStopTime transit_details;
    @SerializedName("available_travel_modes")
    private List<String> available_travel_modes = new ArrayList<>();

    //#endregion Member Variables

    //#region Ctor

    public RouteStep() {
        distance = new TimeValue(0.0F, null, null);
        duration = new TimeValue(0.0F, null, null);
    }

    /**
     * Shallow copy: lists, points and nested objects are shared with other, and getHighway and
     * getAbutters turn a null source value into the empty string.
     */
    public RouteStep(RouteStep other) {
        this.distance = other.getDistanceProperty();
        this.duration = other.getDurationProperty();
        this.start_location = other.getStartLocation();
        this.end_location = other.getEndLocation();
        this.geometry = other.getGeometry();
        this.highway = other.getHighway();
        this.abutters = other.getAbutters();
        this.html_instructions = other.getHtmlInstructions();
        this.maneuver = other.getManeuver();
        this.travel_mode = other.getTravelMode();
        this.polyline = other.getPolyline();
        this.steps = other.getSteps();
        this.transit_details = other.getTransitDetails();
        this.available_travel_modes = other.getAvailableTravelModes();
    }

    //#endregion Ctor

    //#region Public Methods

    public void addGeometry(GeoPoint point) {
        ensureGeometry().add(point);
    }

    public void addGeometry(List<GeoPoint> pointList) {
        ensureGeometry().addAll(pointList);
    }

    public void addSteps(List<RouteStep> subSteps) {
    }

    public String getAbutters() {
        return (abutters != null) ? abutters : "";
    }

    public List<String> getAvailableTravelModes() {
        return available_travel_modes;
    }

    /**
     * A null distance is replaced with a zero TimeValue and kept, so this getter can modify the
     * step.
     */
    public float getDistance() {
        if (distance == null)
            distance = new TimeValue(0.0F);
        return distance.getValue();
    }

    public TimeValue getDistanceProperty() {
        return distance;
    }

    public float getDuration() {
        if (duration == null)
            duration = new TimeValue(0.0F);
        return duration.getValue();
    }

    public TimeValue getDurationProperty() {
        return duration;
    }

    /**
     * Floor name of the last geometry point, or the empty string when there is no geometry.
     */
    public String getEndFloorname() {
        if (geometry == null || geometry.size() <= 0)
            return "";
        return geometry.get(geometry.size() - 1).getFloorName();
    }

    /**
     * Uses end_location directly, with no fallback to geometry, so it needs an explicit or
     * previously derived end location.
     */
    public LatLng getEndGLatLng() {
        return new LatLng(end_location.getLat(), end_location.getLng());
    }

    public GeoPoint getEndLocation() {
        return end_location;
    }

    /**
     * When end_location is unset it is taken from the last geometry point and kept in the field,
     * so geometry must then be non-empty; the returned GeoPoint2 is a new object each call.
     */
    public GeoPoint2 getEndPoint() {
        if (end_location == null) {
            end_location = geometry.get(geometry.size() - 1);
        }
        return new GeoPoint2(end_location.getLat(), end_location.getLng(), end_location.getzIndex());
    }

    public List<GeoPoint> getGeometry() {
        return geometry;
    }

    public String getHighway() {
        return (highway != null) ? highway : "";
    }

    public String getHtmlInstructions() {
        return html_instructions;
    }

    public String getManeuver() {
        return maneuver;
    }

    /**
     * Converts each geometry point to a new GeoPoint2; only a null geometry triggers the start/end
     * fallback, while an empty list yields an empty result.
     */
    public List<GeoPoint2> getPoints() {
        List<GeoPoint2> points = new ArrayList<>(geometry != null ? geometry.size() : 2);
        if (geometry != null) {
            for (GeoPoint point : geometry) {
                points.add(new GeoPoint2(point.getLat(), point.getLng(), point.getzIndex()));
            }
        } else {
            points.add(new GeoPoint2(start_location.getLat(), start_location.getLng(), start_location.getzIndex()));
            points.add(new GeoPoint2(end_location.getLat(), end_location.getLng(), end_location.getzIndex()));
        }
        return points;
    }

    public RoutePolyline getPolyline() {
        return polyline;
    }

    public String getStartFloorname() {
        if (geometry == null || geometry.size() <= 0)
            return "";
        return geometry.get(0).getFloorName();
    }

    public LatLng getStartGLatLng() {
        return new LatLng(start_location.getLat(), start_location.getLng());
    }

    public GeoPoint getStartLocation() {
        return start_location;
    }

    /**
     * Mirrors getEndPoint, using the first geometry point.
     */
    public GeoPoint2 getStartPoint() {
        if (start_location == null) {
            start_location = geometry.get(0);
        }
        return new GeoPoint2(start_location.getLat(), start_location.getLng(), start_location.getzIndex());
    }

    public List<RouteStep> getSteps() {
        return steps;
    }

    public TransitStopTime getTransitDetails() {
        return transit_details;
    }

    /**
     * A missing mode yields the literal WALKING; a set mode is lower-cased with the root locale,
     * so the result does not depend on the device language.
     */
    public String getTravelMode() {
        if (travel_mode == null)
            return "WALKING";
        return travel_mode.toLowerCase(Locale.ROOT);
    }

    /**
     * Does nothing without a polyline; otherwise geometry becomes a new list, so callers holding
     * the old list keep the previous points.
     */
    public void replaceGeometryWithPolyline() {
        if (polyline != null) {
            List<GeoPoint2> points = polyline.getPoints();
            int numPoints = points.size();

            geometry = new ArrayList<>(numPoints);

            for (int i = 0; i < numPoints; i++) {
                geometry.add(i, new GeoPoint(points.get(i)));
            }
        }
    }

    public void setAbutters(String abutters) {
        this.abutters = abutters;
    }

    public void setAvailableTravelModes(List<String> travelModes) {
        available_travel_modes = travelModes;
    }

    public void setDistanceProperty(TimeValue distance) {
        this.distance = distance;
    }

    public void setDurationProperty(TimeValue duration) {
        this.duration = duration;
    }

    public void setEndLocation(GeoPoint endLocation) {
        end_location = endLocation;
    }

    public void setGeometry(List<GeoPoint> geometry) {
        this.geometry = geometry;
    }

    public void setHighway(String highway) {
        this.highway = highway;
    }

    public void setHtmlInstructions(String htmlInstructions) {
        html_instructions = htmlInstructions;
    }

    public void setManeuver(String maneuver) {
        this.maneuver = maneuver;
    }

    public void setPolyline(RoutePolyline polyline) {
        this.polyline = polyline;
    }

    public void setStartLocation(GeoPoint startLocation) {
        start_location = startLocation;
    }

    /**
     * Null is ignored; otherwise the sub-steps replace steps, and this step's geometry, end
     * points, distance and duration are rebuilt from them, so the list must be non-empty because
     * its first and last elements are read.
     */
    public void setSteps(List<RouteStep> subSteps) {
        if (subSteps == null)
            return;
        steps = subSteps;
        geometry = new ArrayList<>();
        // The sums are ints, and compound assignment casts each running total back to int:
        // distances of 2.7 and 3.6 give 2, then 5.
        int totalDistance = 0, totalDuration = 0;
        for (RouteStep step : subSteps) {
            totalDistance += step.getDistance();
            totalDuration += step.getDuration();
            // Sub-steps with geometry contribute their own point objects; sub-steps without
            // geometry contribute new points built from their start and end.
            if (step.geometry != null && step.geometry.size() > 0) {
                List<GeoPoint> stepGeometry = step.getGeometry();
                if (stepGeometry != null) {
                    geometry.addAll(stepGeometry);
                }
            } else {
                geometry.add(new GeoPoint(step.getStartPoint()));
                geometry.add(new GeoPoint(step.getEndPoint()));
            }
        }
        // The first sub-step's start and the last sub-step's end become this step's end points,
        // copied into new GeoPoint objects.
        GeoPoint2 startStep = subSteps.get(0).getStartPoint();
        GeoPoint2 endStep = subSteps.get(subSteps.size() - 1).getEndPoint();
        start_location = new GeoPoint(startStep.getLat(), startStep.getLng(), startStep.getZIndex());
        end_location = new GeoPoint(endStep.getLat(), endStep.getLng(), endStep.getZIndex());
        distance = new TimeValue(totalDistance);
        duration = new TimeValue(totalDuration);
    }

    public void setTransitDetails(TransitStopTime transitDetails) {
        this.transit_details = transitDetails;
    }

    public void setTravelMode(String travelMode) {
        travel_mode = travelMode;
    }

    /**
     * Delegates to Object, giving the class name and identity hash rather than the step's data.
     */
    @Override
    public String toString() {
        return super.toString();
    }

    //#endregion Public Methods

    //#region Private Methods

    private List<GeoPoint> ensureGeometry() {
        if (geometry == null)
            geometry = new ArrayList<>(1);
        return geometry;
    }

    //#endregion Private Methods
}
