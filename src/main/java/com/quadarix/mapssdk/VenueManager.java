package com.quadarix.mapssdk;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;

/**
 * mVenuesNameHash is filled in the constructor and rebuilt by setVenues. setVenues keeps
 * the current index as is.
 */
public class VenueManager implements Tagged {

    private int mCurrentVenueIndex = 0;
    private List<Venue> mVenues;
    private HashMap<String, Venue> mVenuesNameHash;

    public VenueManager(List<Venue> venues) {
        super();
        mVenues = venues;

        // venues must be non-null here. When names repeat, the later venue wins in the map.
        mVenuesNameHash = new HashMap<>(mVenues.size());

        // Let's build a separate hash to quickly access the venues by name.
        HashMap<String, Venue> hash = mVenuesNameHash;
        for( Venue venue : venues )
            hash.put(venue.getName(), venue);
    }

    /***
     * Returns the currently selected venue or a "null" if the current index is out of range.
     * @return a Venue object. It could be null if there is no venue at the current index.
     */
    public Venue getCurrentVenue() {
        // The index starts at 0, so this returns the same venue as getDefaultVenue until
        // selectVenue finds a match.
        return (mVenues != null && mVenues.size() > mCurrentVenueIndex ? mVenues.get(mCurrentVenueIndex) : null );
    }

    /***
     * Returns the default venue for this solution.
     * @return the default venue. It can be null, if there happen to be no venues for the solution.
     */
    public Venue getDefaultVenue() {
        if ( mVenues != null && mVenues.size() > 0 )
            return mVenues.get(0);

        return null;
    }

    /***
     * Finds a venue by its name, ignoring case.
     * @param venueName the name of the venue
     * @return the Venue object with the given "name"
     */
    public Venue getVenue( String venueName ) {

        // The name match ignores case and scans from the end, so among duplicate names the last
        // venue is returned.
        if ( mVenues == null || TextUtils.isEmpty( venueName ) )
            return null;

        // Loop through the venue array to find the one with the specified name...
        Venue v = null;

        for ( int i = mVenues.size() - 1; i >= 0; --i ) {
            v = mVenues.get(i);

            if ( v == null )
                continue;

            if ( v.getName().equalsIgnoreCase( venueName ) )
                return v;
        }

        return null;
    }

    /**
     * The id match ignores case, and the first match in list order wins.
     */
    public Venue getVenueById( String venueId ) {

        if ( mVenues == null || TextUtils.isEmpty( venueId ) )
            return null;

        final int N = mVenues.size();

        Venue v = null;

        for ( int i = 0; i < N; ++i ) {
            v = mVenues.get(i);

            if ( v == null )
                continue;

            if ( v.getVenueId().equalsIgnoreCase( venueId ) )
                return v;
        }

        return null;
    }

    /**
     * Unlike getVenue, this is an exact, case-sensitive lookup served from the name map.
     */
    public Venue getVenueByName( String venueName ) {

        if ( TextUtils.isEmpty(venueName) )
            return null;

        return mVenuesNameHash.get(venueName);
    }

    public List<Venue> getVenues() {
        return mVenues;
    }

    /**
     * Selects the first venue whose id contains venueId as a case-sensitive substring, so "ab"
     * matches "xaby". Without a match, the current index stays unchanged.
     */
    public boolean selectVenue(String venueId) {

        if ( mVenues == null || TextUtils.isEmpty(venueId) )
            return false;

        final int N = mVenues.size();

        Venue v = null;

        for ( int i = 0; i < N; ++i ) {
            v = mVenues.get(i);

            if ( v == null )
                continue;

            if ( v.getVenueId().contains(venueId) ) {
                mCurrentVenueIndex = i;
                return true;
            }
        }

        return false;
    }

    public void setVenues(List<Venue> venues) {
        mVenues = venues;

        mVenuesNameHash.clear();
        if ( venues != null )
            for( Venue venue : venues )
                if ( venue != null )
                    mVenuesNameHash.put(venue.getName(), venue);
    }
}
