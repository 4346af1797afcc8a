/*
 * Builds a vertical ListView fed by a FloorSelectorAdapter and stays hidden until floors are
 * loaded. populateList gathers floors from one or more buildings, keeps one per z-index, sorts
 * them and re-applies the selection. setFloor and row clicks both select by z-index and scroll to
 * the row, but only clicks notify the listener. addToView moves the selector into a container at
 * the end edge, vertically centred.
 */
package com.quadarix.mapssdk;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The built-in {@link FloorSelector}: a column of floor buttons (FloorSelectorAdapter rows), top
 * floor first, placed at the end edge of the map container. Floors are identified by z-index.
 */
public class MIMapFloorSelector extends LinearLayout implements FloorSelector {

    static final String TAG = MIMapFloorSelector.class.getSimpleName();

    private final ListView floorList;
    private final FloorSelectorAdapter adapter;
    private FloorSelectedListener floorSelectedListener;
    /**
     * Holds the value last passed to setFloor, which is matched against z-indexes and kept when
     * the list is rebuilt.
     */
    private int currentFloorIndex;

    public MIMapFloorSelector( Context context ) {
        super( context );
        setId( ViewIds.mp_floor_selector );
        setOrientation( VERTICAL );

        adapter = new FloorSelectorAdapter( context, LayoutIds.misdk_control_floor_selector_button );
        floorList = new ListView( context );
        floorList.setId( ViewIds.misdk_floor_selector_list );
        floorList.setAdapter( adapter );
        // Each row carries its floor's z-index as tag (FloorSelectorAdapter.getView).
        floorList.setOnItemClickListener( ( parent, view, position, id ) -> {
            // A row whose tag is not an Integer is ignored, with no selection and no callback.
            Object tag = view.getTag();
            if ( tag instanceof Integer ) {
                int zIndex = (Integer) tag;
                // The selection is updated before the listener is told, so the listener sees the
                // new current floor.
                setFloor( zIndex );
                FloorSelectedListener listener = floorSelectedListener;
                if ( listener != null ) {
                    listener.onFloorSelected( zIndex );
                }
            }
        } );
        addView( floorList, new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT ) );
        setVisibility( GONE );
    }

    @Override
    public void addToView( ViewGroup layout ) {
        // A view can have only one parent, so it is detached first; otherwise addView would throw
        // IllegalStateException.
        if ( getParent() != null ) {
            ( (ViewGroup) getParent() ).removeView( this );
        }
        // These are FrameLayout parameters, so the end-edge, vertically centred placement takes
        // effect in a FrameLayout container.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.END | Gravity.CENTER_VERTICAL );
        layout.addView( this, params );
    }

    @Override
    public void show( boolean show, boolean ignoreEmptyList ) {
        // Examples: show(true, false) with no floors hides it, show(true, true) shows even an
        // empty list, and show(false, anything) always hides it.
        boolean visible = show && ( ignoreEmptyList || adapter.getCount() > 0 );
        setVisibility( visible ? VISIBLE : GONE );
    }

    @Override
    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    @Override
    public boolean isAutoPopulateEnabled() {
        return true;
    }

    @Override
    public boolean isAutoFloorChangeEnabled() {
        return true;
    }

    @Override
    public void populateList( Building building ) {
        // A null building gives an empty list, so the selector ends up hidden.
        List<Building> buildings = new ArrayList<>();
        if ( building != null ) {
            buildings.add( building );
        }
        populateList( building, buildings );
    }

    /**
     * Lists each z-index found in the buildings once, lowest first in the adapter's input (so
     * shown at the bottom). The current building is included even if the list lacks it.
     */
    @Override
    public void populateList( Building building, List<Building> buildings ) {
        ArrayList<LayerItem> floors = new ArrayList<>();
        List<Building> sources = new ArrayList<>();
        if ( building != null ) {
            sources.add( building );
        }
        if ( buildings != null ) {
            sources.addAll( buildings );
        }
        for ( Building b : sources ) {
            if ( b == null || b.getFloors() == null ) {
                continue;
            }
            // A linear scan of the floors already kept: the first floor seen for a z-index wins,
            // and the single building comes first. Floors with z 0,1 and 1,2 give 0, 1, 2.
            for ( BuildingOverlay floor : b.getFloors() ) {
                boolean listed = false;
                for ( LayerItem item : floors ) {
                    if ( item.getZIndex() == floor.getZIndex() ) {
                        listed = true;
                        break;
                    }
                }
                if ( !listed ) {
                    floors.add( floor );
                }
            }
        }
        floors.sort( ( a, b ) -> a.compareTo( b ) );

        adapter.setFloors( floors );
        // The rows were rebuilt, so the selection is set again from currentFloorIndex.
        adapter.selectFloorByZIndex( currentFloorIndex );
        // Stays hidden when no floor was found.
        show( true, false );
    }

    @Override
    public void setFloor( int zeroBasedIndex ) {
        currentFloorIndex = zeroBasedIndex;
        // A negative position means no row has that z-index; the value is still stored, but no
        // scroll happens.
        int position = adapter.selectFloorByZIndex( zeroBasedIndex );
        if ( position >= 0 ) {
            floorList.smoothScrollToPosition( position );
        }
    }

    @Override
    public int getCurrentFloorIndex() {
        return currentFloorIndex;
    }

    @Override
    public void setOnFloorSelectedListener( FloorSelectedListener floorSelectedListener ) {
        this.floorSelectedListener = floorSelectedListener;
    }

    /**
     * The built-in selector's visibility follows its floor list, not the zoom level.
     */
    @Override
    public void onMapZoomLevelChanged( float zoomLevel ) {
    }
}
