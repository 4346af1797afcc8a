/*
 * Represents the user's location as a map feature, drawn on a GoogleMap as a Marker plus a
 * translucent probability Circle. addToMap creates both on first use and styles the marker from a
 * LocationDisplayRule. After that, setPosition moves them at once, animatePosition glides them,
 * setProbability resizes the circle, and show and hide toggle both. The GeoPoint2 geometry is
 * changed in place, so getPoint reflects a move at once, even while an animation runs.
 */
package com.quadarix.mapssdk;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Class representing the user position. It is a subclass of {@link LocationFeature},
 * so it has all the properties of this class.
 */

public class UserPosition extends LocationFeature
{

    static final String TAG = "o4";

    public static final String USER_POSITION_DISPLAY_RULE_NAME = "MY-LOCATION";

    /**
     * Also the circle radius in metres; it stays zero until setProbability runs after the circle
     * exists.
     */
    private double mProbability;

    private Circle mProbabilityCircle;

    private static double MAX_PROBABILITY_RADIUS = 10;


    /**
     * The current user position represented as a {@link LocationFeature}.
     */
    public UserPosition()
    {
        super();
        setName("");
    }


    /**
     * Add the user position marker to the Google Map.
     *
     * @param map The map to draw the marker on.
     * @param locationDisplayRule The {@link LocationDisplayRule} containing the information
     *                            needed to create the user position marker.
     */
    public void addToMap(GoogleMap map, LocationDisplayRule locationDisplayRule)
    {
        // Delegates to the three-argument overload with true.
        addToMap(map, locationDisplayRule, true);
    }


    /**
     * Moves the user position marker to a specified location on the Google Map.
     *
     * @param newPoint The new {@link GeoPoint2} where the marker should be moved to.
     */
    public void animatePosition(GeoPoint2 newPoint)
    {
        // set new coordinates
        ((GeoPoint2) getGeometry()).setCoordinates(newPoint.getCoordinates());

        // update marker
        if (getMarker() != null)
        {
            // The stored geometry has already jumped to the new point, and only the marker and
            // circle lag behind until the 500 ms animation ends; unlike setPosition, the floor
            // index is left unchanged.
            MarkerAnimator.animateMarker(getMarker(), newPoint.getLatLng());
        }

        // update probability circle
        if (mProbabilityCircle != null)
        {
            MarkerAnimator.animateCircle(mProbabilityCircle, newPoint.getLatLng());
        }

    }


    /**
     * Gets the {@link GeoPoint2} representing this user's position.
     *
     * @return The {@link GeoPoint2} instance.
     */
    @Override
    public GeoPoint2 getPoint()
    {
        return (GeoPoint2) this.getGeometry();
    }


    /**
     * Get the probability association to this position.
     *
     * @return The probability association to this position.
     */
    public double getProbability()
    {
        return this.mProbability;
    }


    /**
     * Get the circle displayed in the map indicating the probability of correct user position.
     *
     * @return The represented Google Maps circle.
     */
    public Circle getProbabilityCircle()
    {
        return this.mProbabilityCircle;
    }


    /**
     * Hides the user position marker and its probability circle from the Google Map it is drawn on,
     * until it is shown again using {@link #show()}.
     */
    @Override
    public void hide()
    {
        super.hide();

        // hide probability circle
        if (mProbabilityCircle != null)
        {
            mProbabilityCircle.setVisible(false);
        }
    }


    /**
     * Set the position of the user on the map.
     *
     * @param newPoint The new position of the user.
     */
    public void setPosition(GeoPoint2 newPoint)
    {
        // Update geometry
        ((GeoPoint2) getGeometry()).setCoordinates(newPoint.getCoordinates());

        // Update marker
        if (getMarker() != null)
        {
            getMarker().setPosition(newPoint.getLatLng());
        }

        // Update probability circle
        if (mProbabilityCircle != null)
        {
            mProbabilityCircle.setCenter(newPoint.getLatLng());
        }

        // The floor index is taken from the point's Z index, so a move onto another floor keeps
        // the feature's floor in step.
        setFloorIndex(newPoint.getZIndex());
    }


    /**
     * Set the probability association to this position. Negative values are treated as 0.
     * Only applied once the probability circle has been added to the map.
     *
     * @param probability The probability value, also used as the radius of the probability circle.
     */
    public void setProbability(double probability)
    {
        // Without a circle the value is not even stored, so the circle that addToMap creates later
        // still uses the earlier mProbability.
        if (mProbabilityCircle != null)
        {
            mProbability = probability;

            // For example, -3 gives a radius of 0, while 12.5 gives a 12.5 metre radius.
            if (probability < 0)
            {
                mProbability = 0;
            }

            // Size the probability circle accordingly
            mProbabilityCircle.setRadius(mProbability);

        }
    }


    /**
     * Makes the user position marker visible for the user. The marker can be hidden
     * using {@link #hide()}.
     */
    @Override
    public void show()
    {
        super.show();

        // show probability circle
        if (mProbabilityCircle != null)
        {
            mProbabilityCircle.setVisible(true);
        }
    }


    public void addToMap(GoogleMap map, LocationDisplayRule locationDisplayRule, boolean addProbabilityCircle)
    {
        if (locationDisplayRule == null)
        {
            return;
        }

        // The marker is created only once, and later calls reuse it whatever map is passed, only
        // refreshing its icon.
        if (getMarker() == null)
        {
            setMarker(map.addMarker(new MarkerOptions().position(getLatLng())));
        }

        // Any id above Integer.MIN_VALUE takes the resource-based icon; otherwise the rule's
        // Bitmap is used if present.
        if (locationDisplayRule.getIconResourceId() > Integer.MIN_VALUE)
        {
            // Normal icon.
            Marker marker = getMarker();
            if (marker != null)
            {
                marker.setIcon(MarkerIcons.getBitmapDescriptorFromLocationDisplayRule(locationDisplayRule, SdkController.getApplicationContext()));
            }
        }
        else
        {
            // No icon resource: use the display rule's bitmap as the icon for the marker
            Bitmap bitmapIcon = locationDisplayRule.getIcon();
            if (bitmapIcon != null)
            {
                Marker marker = getMarker();
                if (marker != null)
                {
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmapIcon));

                    // check if the icon is a square image, in which case set the anchor point of the icon to the center of the image
                    if (bitmapIcon.getHeight() == bitmapIcon.getWidth())
                    {
                        // Non-square bitmaps, such as 48 by 64 pixels, keep the Maps default
                        // anchor at the bottom centre.
                        marker.setAnchor(0.5f, 0.5f);
                    }
                }
            }
        }
        // Runs after any add or restyle, so the marker becomes visible again even if hide() was
        // called earlier; the circle's visibility is not touched here.
        getMarker().setVisible(true);

        if (mProbabilityCircle == null)
        {
            // The circle is added once, centred on the current position with radius mProbability,
            // with a white fill at alpha 70 of 255, no outline and z-index 99.
            mProbabilityCircle = map.addCircle(new CircleOptions()
                    .center(getLatLng())
                    .radius(this.mProbability)
                    .fillColor(Color.argb(70, 255, 255, 255))
                    .zIndex(99)
                    .strokeWidth(0));
        }
    }
}
