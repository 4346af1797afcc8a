package com.quadarix.mapssdk;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Keep;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.quadarix.mapssdk.error.SdkError;
import com.quadarix.mapssdk.error.SdkException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * MapControl is responsible for attaching an instance of a Google Map view
 * to the QuadaRix SDK and overlays location markers and building outlines onto it.
 * <p>
 * To get a properly initialized <code>MapControl</code> object:
 * <pre><code>
 * myMapControl = new MapControl(this);
 * myMapControl.setGoogleMap(googleMap, mapContainerView);
 * myMapControl.init(loadingDataListener);
 * </code></pre>
 * When the <code>MapControl</code> object is synced with data, the {@link LoadingDataListener#onLoadingDataReady(SdkError)} method will be invoked with
 * a <code>null</code> value. If the sync fails, an <code>SdkError</code> object describing the issue is passed instead.
 *
 * @see LoadingDataListener
 */
public final class MapControl
{
    static final String TAG = "MapControl";

    /**
     * Tag used on markers created and managed by the route renderer
     */
    public static final String ROUTE_RENDERER_MARKER_TAG = "<RRM>";

    /**
     * No cache.
     */
    public static final int TILE_CACHESCHEME_NONE           = 0;

    /**
     * <b>Temporary cache</b>.
     * <p>
     * MapControl caches the floor map images in temporary storage.
     */
    public static final int TILE_CACHESCHEME_TEMPORARY      = 1;

    /**
     * <b>Persistent cache</b><br>
     * MapControl caches the floor map images and persists the cache data on the device's file system.
     *
     * @see #setCacheScheme(int)
     */
    public static final int TILE_CACHESCHEME_PERSISTENT = 2;

    /**
     * <b>Offline cache</b><br>
     * MapControl will <i>only</i> use the floor map images in the cache.
     */
    public static final int TILE_CACHESCHEME_OFFLINE    = 3;

    /**
     * 256 pixels wide/high floor map tiles.
     */
    public static final int TILE_SIZE_X1 = 256;
    /**
     * The default 512 pixels wide/high map tiles.
     */
    public static final int TILE_SIZE_X2 = 512;

    //
    // Internal states
    //
    private static final int STATE_NOT_INITIALIZED       = 0;
    /**
     * States 0 to 3 are the data phases. init accepts 0, 1 and 3, and every later state counts as
     * map state.
     */
    private static final int STATE_DATA_NOT_SYNCHRONIZED = 1;
    private static final int STATE_DATA_SYNCHRONIZING    = 2;
    private static final int STATE_DATA_SYNC_FAILED      = 3;
    private static final int STATE_MAP                   = 4;
    private static final int STATE_NAVIGATION            = 5;
    private static final int STATE_SEARCH                = 6;
    private static final int STATE_RENDER_ROUTE          = 7;

    //
    // Camera event ids
    //
    private static final int EVENT_ID_CAMERA_MOVE_STARTED  = 0;
    /**
     * onCameraChanged treats canceled and idle alike, as the end of a camera move.
     */
    private static final int EVENT_ID_CAMERA_MOVE          = 1;
    private static final int EVENT_ID_CAMERA_MOVE_CANCELED = 2;
    private static final int EVENT_ID_CAMERA_IDLE          = 3;

    /**
     * Represents a BuildingsFoundListener object.
     * Pass an implementation of this interface to {@link MapControl#setOnCurrentBuildingChangedListener(BuildingFoundListener)} to be notified when a new building is selected as active
     */
    public interface BuildingFoundListener
    {
        /**
         * The method called when a current building is selected
         *
         * @param pBuilding The currently selected building
         */
        void onBuildingFoundAtCameraTargetListener( Building pBuilding );
    }

    /**
     * Lock guarding the active locations while their markers are hidden
     */
    static final Lock dataLock = new ReentrantLock( true );

    /**
     * This lock is static, so the state reads and writes of every MapControl instance go through
     * the same monitor. It guards only the state field.
     */
    private static final Object stateLock = new Object();

    /**
     * Default zoom level from which building outlines are shown
     */
    static int defaultOutlineZoomLevel = 18;

    /**
     * The current building outline which is drawn in the current floor
     */
    Polygon outlinePolygon;
    /**
     * This is the visibility flag for the current building outline
     */
    boolean outlineShown;
    /**
     * Created on first use by getOrCreateQuery and reused. onCameraChanged and loadFloorLocations
     * change it in place.
     */
    SearchQuery buildingQuery;
    /**
     * Whether the user position marker is to be displayed
     */
    boolean showUserPosition;
    /**
     * Implementation of the GoogleMaps's 'OnMapClickListener' interface
     */
    GoogleMap.OnMapClickListener mapClickListener;
    /**
     * Detects when a Marker has been clicked.
     * As opposed to markerClickListeners, only one handler can be assigned.
     */
    GoogleMap.OnMarkerClickListener markerClickListener;
    /**
     * Detects when the Marker's InfoWindow has been clicked.
     */
    GoogleMap.OnInfoWindowClickListener infoWindowClickListener;
    GoogleMap.OnInfoWindowLongClickListener infoWindowLongClickListener;
    GoogleMap.OnInfoWindowCloseListener infoWindowCloseListener;
    /**
     * These lists are null when empty.
     */
    List<GoogleMap.OnCameraMoveStartedListener> cameraMoveStartedListeners;
    List<GoogleMap.OnCameraMoveListener> cameraMoveListeners;
    List<GoogleMap.OnCameraMoveCanceledListener> cameraMoveCanceledListeners;
    List<GoogleMap.OnCameraIdleListener> cameraIdleListeners;
    /**
     * Listener for the '{@link BuildingFoundListener}' event.
     * Used to notify the owner of this MapControl object
     * when a new building has been detected under the camera center
     */
    BuildingFoundListener buildingListener;
    /**
     * The currently selected location
     */
    MapLocation selectedLocation;
    /**
     * Flag to indicate when the map camera properties change.
     */
    boolean skipNextCameraEvent;
    /**
     * Only the latest search thread is kept; a new search interrupts the old one.
     */
    Thread searchThread;
    /**
     * Internal building outline cache polygon options. Checking the cache is faster than
     * creating the polygon options from scratch each time a building outline is shown
     */
    HashMap<String, PolygonOptions> outlineOptionsCache;
    /**
     * This is the building id of the current building outline
     */
    String outlineBuildingId;
    /**
     * This references the current building outline's floor index
     */
    int outlineFloorIndex;
    private double lastLatitude;
    private double lastLongitude;
    private int lastCameraMoveReason;
    private LatLng lastCameraTarget;
    private View watermarkView;
    /**
     * The GoogleMap object attached to this MapControl
     */
    GoogleMap googleMap;
    /**
     * The overlay of the floor currently shown; the cached overlays of other floors are hidden.
     */
    TileOverlay activeTileOverlay;
    /**
     * Resolved lazily from the default venue when null.
     */
    FolderEntry mapStyle;
    /**
     * A style given before the SDK was ready, used once by resolveMapStyle.
     */
    FolderEntry pendingMapStyle;
    /**
     * The floor selector used by the map control object to select floors
     */
    FloorSelector floorSelector;
    List<Building> buildingsInView;
    Building currentBuilding;
    Building previousBuilding;
    /**
     * Map container view.
     */
    View mapContainer;
    FloorUpdateListener floorUpdateListener;
    LoadingDataListener dataReadyListener;
    SdkStateListener sdkStateListener;
    MapLocation pendingLocation;
    PositionResult lastPosition;
    /**
     * Custom 'state' for the map control. internal use only.
     */
    int state = 0;
    /**
     * Only changeable before init.
     */
    int tileSize = 512;
    /**
     * Internal flag to determine if a marker was clicked.
     */
    boolean markerClicked = false;
    boolean tracking = false;
    private float lastZoom = 0.0f;
    long lastUpdateTime = 0L;
    LocationsReadyListener locationsListener;
    /**
     * Overwritten by every building detection.
     */
    Building closestBuilding;
    /**
     * Shows the selected location's info window once the camera is idle
     */
    final GoogleMap.OnCameraIdleListener selectionIdleListener;
    /**
     * Dynamic stroke color for building outline
     */
    int outlineStrokeColor;
    /**
     * Flag that determines if the building outline of the current building is displayed.
     */
    boolean buildingOutlineEnabled;
    /**
     * The zoom level from which the building outline is shown
     */
    int outlineZoomLevel;
    /**
     * The building outline idle listener used when popping the building outline in/out.
     */
    GoogleMap.OnCameraIdleListener outlineIdleListener;
    /**
     * MapControl's context. Could be an activity or a fragment
     */
    final WeakReference<Context> contextRef;
    List<MapLocation> activeLocations;
    /**
     * Only locations whose marker got a display rule are kept here.
     */
    List<MapLocation> searchResults;
    /**
     * Position marker displaying the user's own position on the map
     */
    UserPosition positionMarker;
    /**
     * Keyed by floor z index, with tileProviders below.
     */
    SparseArray<TileOverlay> tileOverlays;
    /**
     * Internal list of tile providers used by each tile overlay added for each floor
     */
    SparseArray<FloorTileProvider> tileProviders;
    boolean searchPending;
    String travelMode;
    /**
     * Rebuilt on each active location update outside search.
     */
    HashMap<String, MapLocation> locationsById;
    /**
     * Custom Markers' event listener.
     */
    HashMap<String, GoogleMap.OnMarkerClickListener> markerClickListeners;
    HashMap<String, Object> extras;
    HashMap<String, Float> floatValues;
    boolean showInfoWindowOnSearch;
    boolean destroyed;
    /**
     * Filter to be used when populating the floor selector.
     */
    FloorFilter floorSelectorType;
    /**
     * Object that removes/adds markers to the map according
     * to the current zoom level.
     */
    RuleManager displayRules;
    /**
     * Internal camera/marker/map event listeners
     */
    MapEventListeners cameraListener;
    /**
     * Detects when the user changes floor level and position updates.
     */
    PositionCallback floorListener;
    FileCache tileCacheHelper;


    /**
     * Constructor. Note that you will need to call one of the setGoogleMap methods
     * if you use this constructor before you can use the map.
     *
     * @param context Context associated with the activity that is containing this MapControl
     */
    public MapControl( Context context )
    {
        locationsListener = ( locations, error ) -> onLocationsReady( locations, error );
        closestBuilding = null;
        // A one-shot listener: after scheduling the info window of the selection, it unregisters
        // itself. selectLocation registers it again for each selection.
        selectionIdleListener = new GoogleMap.OnCameraIdleListener()
        {
            @Override
            public void onCameraIdle()
            {
                scheduleInfoWindow( MapControl.this.selectedLocation );
                MapControl.this.removeOnCameraIdleListener( MapControl.this.selectionIdleListener );
            }
        };
        // Alpha 200 of 255 makes the outline stroke partly transparent.
        outlineStrokeColor = Color.argb( 200, 67, 170, 160 );
        buildingOutlineEnabled = false;
        outlineZoomLevel = defaultOutlineZoomLevel;
        // Stored in a field because each evaluation of this::onZoomChanged creates a new object.
        // Removing a listener needs the very instance that was added.
        outlineIdleListener = this::onZoomChanged;

        // Held weakly so this object does not keep its Activity alive. Every use goes through
        // getContextOrNull and must handle null.
        contextRef = new WeakReference<>( context );

        SdkController.addMapControl( this );

        // A new instance starts as not synchronized, which init accepts.
        setState( STATE_DATA_NOT_SYNCHRONIZED );
        activeLocations = new ArrayList<>();
        searchResults = new ArrayList<>();
        positionMarker = new UserPosition();
        tileOverlays = new SparseArray<>();
        tileProviders = new SparseArray<>();
        searchPending = false;
        travelMode = "WALKING";
        locationsById = new HashMap<>();
        markerClickListeners = new HashMap<>();
        extras = new HashMap<>();
        floatValues = new HashMap<>();
        showInfoWindowOnSearch = false;                       // By default, no infowindows showing after a search
        destroyed = false;
        floorSelectorType = FloorFilter.ONLYCURRENTBUILDING;

        //
        // Display rules setup
        //

        displayRules = new RuleManager();
        // The "MY-LOCATION" rule exists from the start, so the lookup in drawUserPosition finds a
        // rule.
        displayRules.addRule( RuleSet.myLocationRule, true );

        //
        // Events listeners/listener wrappers
        //

        cameraListener = new MapEventListeners()
        {
            // The user's listeners run first, then the internal handler.
            @Override
            public void onCameraMoveStarted( final int rep )
            {
                // The list may be null, because the remove methods drop it once it is empty.
                List<GoogleMap.OnCameraMoveStartedListener> listeners = MapControl.this.cameraMoveStartedListeners;
                if ( listeners != null )
                {
                    for ( GoogleMap.OnCameraMoveStartedListener l: listeners )
                    {
                        if ( l != null )
                        {
                            l.onCameraMoveStarted( rep );
                        }
                    }
                }
                MapControl.this.onCameraChanged( EVENT_ID_CAMERA_MOVE_STARTED, rep );
            }

            @Override
            public void onCameraMove()
            {
                List<GoogleMap.OnCameraMoveListener> listeners = MapControl.this.cameraMoveListeners;
                if ( listeners != null )
                {
                    for ( GoogleMap.OnCameraMoveListener l: listeners )
                    {
                        if ( l != null )
                        {
                            l.onCameraMove();
                        }
                    }
                }
                MapControl.this.onCameraChanged( EVENT_ID_CAMERA_MOVE, 0 );
            }

            @Override
            public void onCameraMoveCanceled()
            {
                List<GoogleMap.OnCameraMoveCanceledListener> listeners = MapControl.this.cameraMoveCanceledListeners;
                if ( listeners != null )
                {
                    for ( GoogleMap.OnCameraMoveCanceledListener l: listeners )
                    {
                        if ( l != null )
                        {
                            l.onCameraMoveCanceled();
                        }
                    }
                }
                MapControl.this.onCameraChanged( EVENT_ID_CAMERA_MOVE_CANCELED, 0 );
            }

            @Override
            public void onCameraIdle()
            {
                List<GoogleMap.OnCameraIdleListener> listeners = MapControl.this.cameraIdleListeners;
                if ( listeners != null )
                {
                    for ( GoogleMap.OnCameraIdleListener l: new ArrayList<>( listeners ) )
                    {
                        if ( l != null )
                        {
                            l.onCameraIdle();
                        }
                    }
                }
                MapControl.this.onCameraChanged( EVENT_ID_CAMERA_IDLE, 0 );
            }

            @Override
            public boolean onMarkerClick( Marker pMarker )
            {
                Object tagObject = pMarker.getTag();
                if ( tagObject != null )
                {
                    // Tags are compared by reference, so only markers tagged with this exact
                    // constant take this path; an equal string built elsewhere does not. Returning
                    // true consumes the click. Google Maps then skips its default centering and
                    // info window, and markerClicked stays unset.
                    if ( tagObject == ROUTE_RENDERER_MARKER_TAG )
                    {
                        // Only for markers the route renderer has created,
                        // invoke its marker click handler, else go through as a normal marker
                        GoogleMap.OnMarkerClickListener l = MapControl.this.markerClickListeners.get( tagObject );
                        if ( l != null )
                        {
                            l.onMarkerClick( pMarker );
                        }
                        return true; // consume this event.. don't pass to other clients
                    }
                }

                // The default marker click moves the camera. This flag makes the next camera idle
                // or cancel skip the floor selector zoom update, the map extent update and the
                // location refresh. onCameraChanged resets it on that event.
                MapControl.this.markerClicked = true;
                GoogleMap.OnMarkerClickListener l = MapControl.this.markerClickListener;
                return ( l != null && l.onMarkerClick( pMarker ) );
            }

            @Override
            public void onInfoWindowClick( Marker pMarker )
            {
                GoogleMap.OnInfoWindowClickListener l = MapControl.this.infoWindowClickListener;
                if ( l != null )
                {
                    l.onInfoWindowClick( pMarker );
                }
            }

            @Override
            public void onInfoWindowLongClick( Marker pMarker )
            {
                GoogleMap.OnInfoWindowLongClickListener l = MapControl.this.infoWindowLongClickListener;
                if ( l != null )
                {
                    l.onInfoWindowLongClick( pMarker );
                }
            }

            @Override
            public void onInfoWindowClose( Marker pMarker )
            {
                // Closing any info window clears the selection, after the user's listener has run.
                GoogleMap.OnInfoWindowCloseListener l = MapControl.this.infoWindowCloseListener;
                if ( l != null )
                {
                    l.onInfoWindowClose( pMarker );
                }

                // Clear the selection
                MapControl.this.clearSelection();
            }

            @Override
            public void onMapClick( LatLng pLatlng )
            {
                GoogleMap.OnMapClickListener l = MapControl.this.mapClickListener;
                if ( l != null )
                {
                    l.onMapClick( pLatlng );
                }
            }
        };

        //
        // Pass-through listener, used by user floor change and position updates
        //

        floorListener = new PositionCallback()
        {
            @Override
            public void onPositionUpdate( PositionResult positionResult )
            {
                // Stored first, because drawUserPosition reads the bearing from lastPosition.
                lastPosition = positionResult;
                onPositionResult( positionResult );
            }

            @Override
            public void onPositioningStarted( PositionProvider positionProvider )
            {
            }

            @Override
            public void onPositionFailed( PositionProvider positionProvider )
            {
            }

            @Override
            public void onFloorSelected( int zIndex )
            {
                BuildingOverlay bolMap = new BuildingOverlay();
                bolMap.setZIndex( zIndex );

                // Tiles come first. Locations are refreshed only inside a building, then the
                // client is notified, markers are updated and the user position is redrawn.
                MapControl.this.showFloorTiles( zIndex );

                if ( currentBuilding != null )
                {
                    MapControl.this.refreshLocations();
                }

                // Notify client of the floor change.
                FloorUpdateListener l = MapControl.this.floorUpdateListener;
                if ( l != null )
                {
                    l.onFloorUpdate( MapControl.this.currentBuilding, zIndex );
                }

                // Update the markers state to show markers on the new floor and not on others.
                MapControl.this.updateFloorMarkers();

                // Refresh user position
                MapControl.this.refreshUserPosition();
            }
        };

        // Always 512 at construction. setTileSize can change it before init.
        tileSize = TILE_SIZE_X2;
        tileCacheHelper = new FileCache();
    }

    /**
     * Constructor, takes a Google Map Fragment and a GoogleMap object as argument.
     *
     * @param context     {@link Context} the context needed to instantiate the {@link MapControl} object.
     * @param mapFragment The {@link SupportMapFragment} from which the {@link GoogleMap} object is gotten from.
     * @param googleMap   The {@link GoogleMap} object on which the QuadaRix data will be rendered.
     * @deprecated Use {@link #MapControl(Context)} and then {@link #setGoogleMap(GoogleMap, View)} instead.
     */
    @Deprecated
    public MapControl( Context context, SupportMapFragment mapFragment, GoogleMap googleMap )
    {
        this( context );

        attachFragmentMap( googleMap, mapFragment );
    }

    @Deprecated
    private void attachFragmentMap( GoogleMap map, SupportMapFragment googleMapFragment )
    {
        attachGoogleMap( map );
        // mapContainer is later cast to ViewGroup to add and remove the floor selector and the
        // watermark.
        this.mapContainer = (ViewGroup) googleMapFragment.getView();
    }

    private void attachGoogleMap( GoogleMap map )
    {
        googleMap = map;

        try
        {
            Context context = getContextOrNull();
            if ( context != null )
            {
                // A missing style resource is tolerated; the map keeps its own style.
                googleMap.setMapStyle(
                        MapStyleOptions
                                .loadRawResourceStyle( context, MapStyleRes.misdk_map_style ) );
            }
        }
        catch ( Resources.NotFoundException e )
        {
            // fail gracefully... the map will show, but just not use the style.
        }

        // GoogleMap holds a single listener of each kind, so these replace any set earlier.
        // Clients register through MapControl instead.
        map.setOnCameraMoveStartedListener( cameraListener );
        map.setOnCameraMoveListener( cameraListener );
        map.setOnCameraMoveCanceledListener( cameraListener );
        map.setOnCameraIdleListener( cameraListener );
        map.setOnMarkerClickListener( cameraListener );
        map.setOnInfoWindowClickListener( cameraListener );
        map.setOnInfoWindowLongClickListener( cameraListener );
        map.setOnInfoWindowCloseListener( cameraListener );
        map.setOnMapClickListener( cameraListener );

        UiSettings uiSettings = map.getUiSettings();

        // Google's toolbar, indoor level picker, indoor maps and 3D buildings are turned off.
        // Floors are shown only through this SDK's tiles and floor selector.
        uiSettings.setMapToolbarEnabled( false );
        uiSettings.setIndoorLevelPickerEnabled( false );
        map.setIndoorEnabled( false );
        map.setBuildingsEnabled( false );
    }

    private void handleDisplayRulesResult( SdkError error )
    {
        // This is the last loading step. Only here does the state reach STATE_MAP and the listener
        // receive null.
        if ( error == null )
        {
            setState( STATE_MAP );
            notifyLoadingDataReady( (SdkError) null );
            return;
        }

        if ( Logger.isDebugMode() )
        {
            Logger.LogE( TAG, "ERROR: loadSolutionData() error: " + error.message );
        }

        setState( STATE_DATA_SYNC_FAILED );
        notifyLoadingDataReady( error );
    }

    /**
     * Same handling as handleSyncFinished, used when joining a sync already running.
     */
    private void handleSyncingResult( SdkError result )
    {
        if ( result == null )
        {
            onDataReady();
            return;
        }

        setState( STATE_DATA_SYNC_FAILED );
        notifyLoadingDataReady( result );
    }

    private void handleSyncFinished( SdkError result )
    {
        if ( result == null )
        {
            onDataReady();
            return;
        }

        setState( STATE_DATA_SYNC_FAILED );
        notifyLoadingDataReady( result );
    }

    /**
     * The state stays below STATE_MAP until the display rules finish. Camera events before that
     * are ignored by onCameraChanged.
     */
    private void onDataReady()
    {
        // The floor selector is only posted here, so it may not exist yet when the rules load.
        SdkController.addPositionListener( floorListener );

        scheduleWatermark();
        ensureFloorSelector();

        SdkController.refreshLocationMarkers();

        setupLocationDisplayRules( error -> handleDisplayRulesResult( error ) );
    }

    private Context getContextOrNull()
    {
        WeakReference<Context> ref = contextRef;
        if ( ref != null )
        {
            return ref.get();
        }
        return null;
    }

    /**
     * Every camera read clears skipNextCameraEvent and records the camera target.
     */
    private CameraPosition readCameraPosition()
    {
        skipNextCameraEvent = false;
        CameraPosition cp = googleMap.getCameraPosition();
        lastCameraTarget = cp.target;
        return cp;
    }

    private void scheduleWatermark()
    {
        Context appContext = getContextOrNull();
        if ( appContext == null )
        {
            return;
        }

        SolutionInfo2 solution = SdkController.getCurrentSolutionData();
        // Whitelabel solutions get no watermark.
        if ( solution != null && solution.isWhitelabel() )
        {
            return;
        }

        new Handler( appContext.getMainLooper() ).post( this::showWatermark );
    }

    private int getState()
    {
        synchronized ( stateLock )
        {
            return state;
        }
    }

    private boolean isInMapState()
    {
        int currentState = getState();
        // Any state past the four data states counts as map state, including NAVIGATION, SEARCH
        // and RENDER_ROUTE.
        return currentState != STATE_NOT_INITIALIZED &&
               currentState != STATE_DATA_NOT_SYNCHRONIZED &&
               currentState != STATE_DATA_SYNCHRONIZING &&
               currentState != STATE_DATA_SYNC_FAILED;
    }

    private void removeFloorSelector()
    {
        FloorSelector fs = floorSelector;
        if ( fs != null )
        {
            View container = mapContainer;
            if ( container != null )
            {
                // A selector that is not a ViewGroup makes the cast throw. That is caught and only
                // logged, and the selector is still detached and cleared.
                try
                {
                    ( (ViewGroup) container ).removeView( (ViewGroup) fs );
                }
                catch ( Exception e )
                {
                    if ( Logger.isDebugMode() )
                    {
                        Logger.Log( TAG, "setFloorSelector() - error removing the default floor selector: " +
                                         e.getMessage() );
                    }
                }
            }
            floorSelector.setOnFloorSelectedListener( null );
            floorSelector = null;
        }
    }

    private void ensureFloorSelector()
    {
        if ( floorSelector == null )
        {
            final Context context = getContextOrNull();
            if ( context != null )
            {
                // The built-in selector is created on the main looper. The null check runs before
                // the post.
                new Handler( context.getMainLooper() ).post( () -> showFloorSelectorOnUi() );
            }
        }
    }

    private SearchQuery getOrCreateQuery()
    {
        // Built once and then reused; callers change its floor, types and extent. Returns null
        // when no query exists yet and the context is gone.
        if ( buildingQuery == null && getContextOrNull() != null )
        {
            buildingQuery = new SearchQuery.Builder()
                    .setQueryMode( 0 )
                    .setOrderBy( "no_order" )
                    .setSortOrder( "not_sorted" )
                    .setLanguage( SdkController.getCurrentLanguage() )
                    .build();
        }

        return buildingQuery;
    }

    private void updateBuildingOutlineForFloor()
    {
        updateBuildingOutline( getCurrentBuilding(), getCurrentFloorIndex() );
    }

    private FolderEntry resolveMapStyle()
    {
        if ( mapStyle == null )
        {
            VenueManager venueManager = SdkController.getCurrentVenues();
            if ( venueManager != null )
            {
                Venue defaultVenue = venueManager.getDefaultVenue();
                if ( defaultVenue != null )
                {
                    // A pending style is used once. If the default venue rejects it, it is
                    // dropped, and the next call falls back to the venue's default style.
                    FolderEntry pending = pendingMapStyle;
                    if ( pending != null )
                    {
                        if ( defaultVenue.isMapStyleValid( pending ) )
                        {
                            mapStyle = pendingMapStyle;
                        }
                        pendingMapStyle = null;
                    }
                    else
                    {
                        mapStyle = defaultVenue.getDefaultMapStyle();
                    }
                }
            }
        }
        return mapStyle;
    }

    private void removeTileOverlays()
    {
        // Providers are released and overlays removed from the map. The next showFloorTiles builds
        // fresh ones with the current style.
        int count = tileProviders.size();
        while ( --count >= 0 )
        {
            FloorTileProvider tileProvider = tileProviders.valueAt( count );
            if ( tileProvider != null )
            {
                tileProvider.clearTileCache();
            }
        }

        int overlayCount = tileOverlays.size();
        while ( --overlayCount >= 0 )
        {
            TileOverlay tileOverlay = tileOverlays.valueAt( overlayCount );
            if ( tileOverlay != null )
            {
                tileOverlay.clearTileCache();
                tileOverlay.remove();
            }
        }
        tileProviders.clear();
        tileOverlays.clear();
    }

    private void refreshFloorOverlay()
    {
        showFloorTiles( getCurrentFloorIndex() );
    }

    private void clearVisibleLocations()
    {
        // Selection and search markers are cleared first. Setting STATE_MAP before
        // refreshLocations lets active locations load again.
        clearSelection();

        for ( MapLocation item: searchResults )
        {
            Marker mkr = item.getMarker();
            if ( mkr != null )
            {
                mkr.hideInfoWindow();
                mkr.setVisible( false );
            }
        }

        searchResults.clear();

        for ( MapLocation item: activeLocations )
        {
            if ( item.isVisible() )
            {
                item.setVisible( false );
            }
        }

        activeLocations.clear();
        setState( STATE_MAP );
        refreshLocations();
    }

    private void showFloorSelectorOnUi()
    {
        initFloorSelector( true );
    }

    /**
     * Call this method to add the given {@link LocationDisplayRule} to the internal set of display rules
     *
     * @param newDisplayRule the display rule which ought to be added
     * @param notify         the callback object to be notified of the result
     */
    public final void addDisplayRule( final LocationDisplayRule newDisplayRule, ResultCallback2 notify )
    {
        // A null rule returns without calling notify.
        if ( newDisplayRule == null )
        {
            return;
        }

        displayRules.addRule( newDisplayRule, true );
        if ( notify != null )
        {
            notify.onResultReady( null );
        }
    }

    /**
     * Call this method to add a list of {@link LocationDisplayRule} to the internal set of display rules
     *
     * @param displayRules   the list of display rules which ought to be added
     * @param cbInvokeHandle the callback object to be notified of the result
     */
    public final void addDisplayRules( List<LocationDisplayRule> displayRules, ResultCallback2 cbInvokeHandle )
    {
        if ( displayRules == null )
        {
            return;
        }
        RuleManager rmgr = this.displayRules;
        if ( displayRules != null && !displayRules.isEmpty() )
        {
            RuleSet rset = rmgr.getSecondaryRules();
            boolean refresh = false;
            if ( displayRules != null && !displayRules.isEmpty() )
            {
                boolean added = false;
                for ( LocationDisplayRule r: displayRules )
                {
                    // Rules without a name are skipped. The set is marked dirty and refreshed only
                    // when at least one rule was added.
                    String ruleName = r.getName();
                    if ( ruleName != null )
                    {
                        rset.rules.put( ruleName, r );
                        added = true;
                    }
                }
                if ( added )
                {
                    rset.dirty = true;
                    refresh = true;
                }
            }

            // Apply the state change to all already added rules
            if ( refresh )
            {
                rmgr.refresh();
            }
        }

        // The callback runs even when nothing was added, but not for a null list.
        if ( cbInvokeHandle != null )
        {
            cbInvokeHandle.onResultReady( null );
        }
    }

    /**
     * Adds an {@link GoogleMap.OnCameraIdleListener} to be notified when a new camera idle event is fired.
     *
     * @param pListener The listener
     */
    public final void addOnCameraIdleListener( GoogleMap.OnCameraIdleListener pListener )
    {
        if ( pListener == null ) return;
        if ( cameraIdleListeners == null ) cameraIdleListeners = new ArrayList<>();
        // Removing first prevents duplicates. Adding again moves the listener to the end of the
        // call order.
        cameraIdleListeners.remove( pListener );
        cameraIdleListeners.add( pListener );
    }

    /**
     * Adds an {@link GoogleMap.OnCameraMoveCanceledListener} to be notified when a camera move is canceled.
     *
     * @param pListener The listener
     */
    public final void addOnCameraMoveCanceledListener( GoogleMap.OnCameraMoveCanceledListener pListener )
    {
        if ( pListener == null ) return;
        if ( cameraMoveCanceledListeners == null ) cameraMoveCanceledListeners = new ArrayList<>();
        cameraMoveCanceledListeners.remove( pListener );
        cameraMoveCanceledListeners.add( pListener );
    }

    /**
     * Adds an {@link GoogleMap.OnCameraMoveListener} to be notified when a camera moves.
     *
     * @param pListener The listener
     */
    public final void addOnCameraMoveListener( GoogleMap.OnCameraMoveListener pListener )
    {
        if ( pListener == null ) return;
        if ( cameraMoveListeners == null ) cameraMoveListeners = new ArrayList<>();
        cameraMoveListeners.remove( pListener );
        cameraMoveListeners.add( pListener );
    }

    /**
     * Adds an {@link GoogleMap.OnCameraMoveStartedListener} to be notified when a camera begins moving.
     *
     * @param pListener The listener
     */
    public final void addOnCameraMoveStartedListener( GoogleMap.OnCameraMoveStartedListener pListener )
    {
        if ( pListener == null ) return;
        if ( cameraMoveStartedListeners == null ) cameraMoveStartedListeners = new ArrayList<>();
        cameraMoveStartedListeners.remove( pListener );
        cameraMoveStartedListeners.add( pListener );
    }

    /**
     * Clear the MapControl of MapLocation markers.
     */
    public final void clearMap()
    {
        // The context must be an Activity; runOnUiThread is used to reach the main thread.
        Context ctx = getContextOrNull();
        if ( ctx != null )
        {
            ( (Activity) ctx ).runOnUiThread( this::clearVisibleLocations );
        }
    }

    /**
     * Deselects selected locations.
     */
    public final void deSelectLocation()
    {
        clearSelection();
    }

    /**
     * Display a list of {@link MapLocation} as markers on the map.
     *
     * @param locationsCollection the List of {@link MapLocation} objects to be displayed on the map
     * @return true if the search results are being displayed
     */
    public final boolean displaySearchResults( List<MapLocation> locationsCollection )
    {
        return searchLocations( locationsCollection, true, 0, true, null, 0, null );
    }

    /**
     * Moves the camera to the given {@link MapLocation}, selects its floor and displays it as a search result.
     *
     * @param location the {@link MapLocation} object to be displayed on the map
     * @param animate  Whether the camera transition is animated or not.
     * @return false if the context is not available
     */
    @Deprecated
    public final boolean displaySingleLocation( final MapLocation location, final boolean animate )
    {
        Context appContext = getContextOrNull();
        if ( appContext != null && appContext.getMainLooper() != null )
        {
            // Returns true once posted, not once shown. The move runs 100 ms later on the main
            // looper.
            new Handler( appContext.getMainLooper() ).postDelayed(
                    () -> navigateToLocation( location, animate ),
                    100L );
            return true;
        }

        Logger.LogE( TAG, "applicationContext set to null" );
        return false;
    }

    /**
     * Does nothing without a map.
     */
    final void clearSelection()
    {
        if ( googleMap == null )
        {
            return;
        }

        MapLocation selection = this.selectedLocation;
        if ( selection != null )
        {
            Marker locationMarker = selection.getMarker();

            if ( locationMarker != null && locationMarker.isInfoWindowShown() )
            {
                locationMarker.hideInfoWindow();
            }

            // Refresh the view of the selected location if its display is affected by
            // the current zoom level
            LocationDisplayRule drule = selection.getDisplayRule();
            // The selected marker is redrawn only if its rule is visible and either the zoom
            // reaches the rule's on level or the location is visible.
            if ( drule != null && drule.isVisible() &&
                 ( readCameraPosition().zoom >= drule.getZoomLevelOn() || selection.isVisible() ) )
            {
                selection.updateView( googleMap, getCurrentFloorIndex() );
            }

            selectedLocation = null;
            // Removing the idle listener stops a pending camera idle from reopening the info
            // window.
            removeOnCameraIdleListener( selectionIdleListener );
        }
    }

    final void onZoomChanged()
    {
        // Pop out the building outline if there is one and we are below the outline zoom level
        if ( readCameraPosition().zoom < outlineZoomLevel )
        {
            Polygon pgon = outlinePolygon;
            if ( pgon != null )
            {
                pgon.remove();
                // With outlineShown false, updateBuildingOutline redraws the same building and
                // floor once zoomed back in.
                outlineShown = false;
            }
        }
        // Otherwise, ensure that the outline is properly added (if not already in place)
        else
        {
            updateBuildingOutlineForFloor();
        }
    }

    final void clearTileOverlaysAsync()
    {
        final Context activityOrFragment = getContextOrNull();
        if ( activityOrFragment != null && googleMap != null )
        {
            // Cleared at once, so showFloorTiles does not hide an overlay that is about to be
            // dropped. The overlays are removed and the current floor redrawn on the UI thread.
            activeTileOverlay = null;
            ( (Activity) activityOrFragment ).runOnUiThread( () -> {
                removeTileOverlays();
                refreshFloorOverlay();
            } );
        }
    }

    /**
     * Get all the MapLocations which are currently added to the GoogleMap object
     *
     * @return a List of MapLocations.
     */
    @Deprecated
    public final List<MapLocation> getActiveLocations()
    {
        // This is the live list, which updateActiveLocations clears and refills.
        return activeLocations;
    }

    /**
     * Get the building at the given position
     *
     * @param point the position
     * @return the building at the given position, or null
     */
    public final Building getBuilding( LatLng point )
    {
        BuildingCollection buildings = SdkController.getBuildings();
        if ( buildings != null && point != null )
        {
            return buildings.getBuilding( point );
        }
        return null;
    }

    /**
     * Get the {@link Building} object of the building currently displayed on the {@link GoogleMap} object
     *
     * @return the {@link Building} object of the building currently displayed by the {@link GoogleMap}
     */
    public final Building getCurrentBuilding()
    {
        return currentBuilding;
    }

    /**
     * Get the {@link BuildingOverlay} object of the current floor of the current building.
     *
     * @return the {@link BuildingOverlay} of the current floor, or null
     */
    public final BuildingOverlay getCurrentBuildingFloor()
    {
        if ( currentBuilding != null )
        {
            int currentIndex = getCurrentFloorIndex();
            return currentBuilding.getFloorByZIndex( currentIndex );
        }
        return null;
    }

    /**
     * Get the currently visible floor level.
     *
     * @return the currently selected floor level
     */
    public final int getCurrentFloorIndex()
    {
        FloorSelector fs = floorSelector;
        if ( fs == null )
        {
            // Floor 0 is reported while there is no floor selector.
            return 0;
        }
        return fs.getCurrentFloorIndex();
    }

    /**
     * @return The {@link UserPosition} marker object of this {@link MapControl}
     */
    public final UserPosition getCurrentPosition()
    {
        return positionMarker;
    }

    /**
     * Get the floor selector in use
     */
    public final FloorSelector getFloorSelector()
    {
        return floorSelector;
    }

    /**
     * Find a MapLocation by a given marker
     *
     * @param pMarker The marker associated with a location
     * @return returns the location which is associated with the marker
     */
    public final MapLocation getLocation( Marker pMarker )
    {
        if ( pMarker != null )
        {
            // Marker tags must be Strings; other tag types fail this cast.
            final String locationId = (String) pMarker.getTag();
            if ( !TextUtils.isEmpty( locationId ) )
            {
                final LocationDataSource ldsInstance = SdkController.getLocationsProvider();

                if ( ldsInstance != null )
                {
                    return ldsInstance.getLocationById( locationId );
                }
            }
        }
        return null;
    }

    /**
     * Access the current GoogleMap object that is attached to this MapControl object
     *
     * @return the current GoogleMap object
     */
    @Deprecated
    public final GoogleMap getMap()
    {
        if ( Logger.isDebugMode() )
        {
            Logger.Assert(
                    googleMap != null,
                    "Failed to create a GoogleMap object. This has to be available on " +
                    "the target platform for quadarix to work!" );
        }

        return googleMap;
    }

    /**
     * Get the map style in use
     */
    public final FolderEntry getMapStyle()
    {
        return resolveMapStyle();
    }

    /**
     * Get the map styles available in the default venue
     */
    public final List<FolderEntry> getMapStyles()
    {
        if ( SdkController.isReady() )
        {
            VenueManager venueManager = SdkController.getCurrentVenues();
            if ( venueManager != null )
            {
                Venue defaultVenue = venueManager.getDefaultVenue();
                if ( defaultVenue != null )
                {
                    return defaultVenue.getMapStyles();
                }
            }
        }
        // When the SDK is not ready, a new empty list is returned.
        return new ArrayList<>( 1 );
    }

    /**
     * Get the marker associated with the id of a specific {@link MapLocation}
     *
     * @param locationId the id used to associate a marker with a {@link MapLocation}
     * @return the {@link Marker} which is associated with a {@link MapLocation}
     */
    public final Marker getMarker( String locationId )
    {
        // Only active locations are searched; search results outside that list are not found.
        for ( MapLocation l: activeLocations )
        {
            if ( l.getId().equals( locationId ) )
            {
                return l.getMarker();
            }
        }
        return null;
    }

    /**
     * @return The {@link UserPosition} marker object of this {@link MapControl}
     */
    public final UserPosition getPositionMarker()
    {
        return positionMarker;
    }

    /**
     * @return the number of locations currently displayed as search results
     */
    public final int getSearchResultCount()
    {
        List<MapLocation> results = searchResults;
        if ( results != null )
        {
            return results.size();
        }
        return 0;
    }

    /**
     * Get all the MapLocations which are currently added to the GoogleMap object as a result of a search
     *
     * @return a List of MapLocations.
     */
    public final List<MapLocation> getSearchResults()
    {
        return searchResults;
    }

    /**
     * Initialize the {@link MapControl} object.
     * Fetch the QuadaRix data and update the UI.
     * <p>
     * Any initialization errors will be reported to the {@link LoadingDataListener} instance if one is provided,
     * using the {@link LoadingDataListener#onLoadingDataReady(SdkError)} callback.
     *
     * @param dataListener the dataListener to be notified of the result of this operation.
     */
    public final void init( LoadingDataListener dataListener )
    {
        int currentState = getState();
        // Only the three states before data is loaded accept init, so a retry after
        // STATE_DATA_SYNC_FAILED is allowed. A second call during sync or after data is ready
        // reports error 20 and keeps the earlier listener, because dataReadyListener is only
        // assigned after this check.
        if ( currentState != STATE_NOT_INITIALIZED &&
             currentState != STATE_DATA_NOT_SYNCHRONIZED &&
             currentState != STATE_DATA_SYNC_FAILED )
        {
            if ( Logger.isDebugMode() )
            {
                String stateName = "";
                switch ( currentState )
                {
                    case STATE_NOT_INITIALIZED:
                        stateName = "STATE_NOT_INITIALIZED";
                        break;
                    case STATE_DATA_NOT_SYNCHRONIZED:
                        stateName = "STATE_DATA_NOT_SYNCHRONIZED";
                        break;
                    case STATE_DATA_SYNCHRONIZING:
                        stateName = "STATE_DATA_SYNCHRONIZING";
                        break;
                    case STATE_DATA_SYNC_FAILED:
                        stateName = "STATE_DATA_SYNC_FAILED";
                        break;
                    case STATE_MAP:
                        stateName = "STATE_MAP";
                        break;
                    case STATE_NAVIGATION:
                        stateName = "STATE_NAVIGATION";
                        break;
                    case STATE_SEARCH:
                        stateName = "STATE_SEARCH";
                        break;
                    case STATE_RENDER_ROUTE:
                        stateName = "STATE_RENDER_ROUTE";
                        break;
                    default:
                        break;
                }
                Logger.Assert(
                        false,
                        TAG +
                        " MapControl.init() was called while in an invalid state: " +
                        stateName );
            }

            // The earlier dataReadyListener is kept; only this listener hears of the rejection.
            if ( dataListener != null )
            {
                dataListener.onLoadingDataReady( new SdkError(
                        20,
                        "MapControl.init() was called while in an invalid state" ) );
            }
            return;
        }

        // Stored before the SDK checks, so the errors below reach this listener.
        dataReadyListener = dataListener;

        if ( !SdkController.isInitialized() )
        {
            LoadingDataListener l = dataReadyListener;
            if ( l != null )
            {
                l.onLoadingDataReady( new SdkError(
                        20,
                        "MapControl.init() was called before calling " +
                        "QuadaRix.initialize() or after QuadaRix.onApplicationTerminate() was called" ) );
            }
            return;
        }

        boolean isReady = SdkController.isReady();
        boolean isSyncContent = SdkController.hasSynchronizeContentBeenCalled();
        boolean isSynching = SdkController.isSynchronizingContent();

        // There are three cases. If no sync is running and either none was ever requested or the
        // SDK is already ready, a new synchronization starts. If a sync is running, this joins it
        // through loadDataAsync. Otherwise (a sync was requested, none is running and the SDK is
        // not ready) this goes straight to onDataReady at the end.
        if ( !isSynching && ( !isSyncContent || isReady ) )
        {
            boolean isTerminated = SdkController.isTerminated();
            boolean contextIsValid = getContextOrNull() != null;
            boolean isDestroyed = destroyed;

            if ( !isTerminated && contextIsValid && !isDestroyed )
            {
                // The state is set before starting the sync, so a second init is rejected
                // meanwhile.
                setState( STATE_DATA_SYNCHRONIZING );

                // Clear tile overlays when syncing finishes
                SdkController.addSyncResultListener( this::clearTileOverlaysAsync );
                // Tile overlays are cleared when the sync completes, so tiles fetched before it
                // are not reused.
                SdkController.synchronizeContent( result -> MapControl.this.handleSyncFinished( result ) );
                return;
            }

            //
            // This MapControl object is in an invalid state, report it
            //

            List<SdkError> errors = new ArrayList<>();

            if ( isTerminated )
            {
                errors.add( new SdkError( 1000, "QuadaRix is terminating" ) );
            }

            if ( !contextIsValid )
            {
                errors.add( new SdkError( 1000, "MapControl context is null" ) );
            }

            if ( isDestroyed )
            {
                errors.add( new SdkError( 1000, "Container Activity/Fragment OnDestroy() was invoked" ) );
            }

            SdkError configuredError = !errors.isEmpty() ? new SdkError( 1000, errors ) : null;

            // The listener receives one error holding every reason that applied.
            setState( STATE_DATA_SYNC_FAILED );
            notifyLoadingDataReady( configuredError );
            return;
        }

        if ( isSynching )
        {
            setState( STATE_DATA_SYNCHRONIZING );

            // Clear tile overlays when syncing finishes
            if ( !SdkController.isSyncComplete() )
            {
                // The cache-clearing callback is added only while the running sync has not
                // completed.
                SdkController.addSyncResultListener( this::clearTileOverlaysAsync );
            }
            SdkController.loadDataAsync( result -> MapControl.this.handleSyncingResult( result ) );
            return;
        }

        // This path reports success only after the display rules are set up.
        onDataReady();
    }

    /**
     * @return true if the camera follows the user position
     */
    public final boolean isTrackingPosition()
    {
        return tracking;
    }

    /**
     * Checks to see if the user position marker is visible
     *
     * @return true if the user position marker is visible, otherwise false
     */
    public final boolean isUserPositionShown()
    {
        LocationFeature l = positionMarker;
        return l != null && l.isVisible();
    }

    /**
     * Notifies MapControl that its holding activity has been terminated.
     */
    public final void onDestroy()
    {
        // Mark the control as 'destroyed'
        destroyed = true;

        // destroyed was set first, so display rule and icon callbacks still in flight return
        // without touching the rules.
        dataReadyListener = null;
        floorUpdateListener = null;
        sdkStateListener = null;

        mapClickListener = null;
        markerClickListener = null;
        infoWindowClickListener = null;
        infoWindowLongClickListener = null;
        infoWindowCloseListener = null;
        cameraMoveStartedListeners = null;
        cameraMoveListeners = null;
        cameraMoveCanceledListeners = null;
        cameraIdleListeners = null;

        buildingListener = null;
        cameraListener = null;
        activeTileOverlay = null;

        mapStyle = null;
        pendingMapStyle = null;

        if ( tileOverlays != null )
        {
            tileOverlays.clear();
        }

        if ( tileProviders != null )
        {
            tileProviders.clear();
        }

        if ( markerClickListeners != null )
        {
            markerClickListeners.clear();
        }

        if ( extras != null )
        {
            extras.clear();
        }

        if ( locationsById != null )
        {
            locationsById.clear();
        }

        buildingsInView = null;
        RuleManager rmgr = displayRules;
        if ( rmgr != null )
        {
            rmgr.primaryRules.clear();
            RuleSet secondaryRules = rmgr.secondaryRules;
            if ( secondaryRules != null )
            {
                secondaryRules.clear();
            }
            rmgr.rules.clear();
            rmgr.rulesByName.clear();
            // The rule manager's zoom level is reset along with its rules.
            rmgr.zoomLevel = 13.f;
        }

        pendingLocation = null;
        tileCacheHelper = null;

        if ( activeLocations != null )
        {
            activeLocations.clear();
        }

        if ( searchResults != null )
        {
            searchResults.clear();
        }

        positionMarker = null;
        // This must come before mapContainer is cleared, because removing the selector view needs
        // the container.
        removeFloorSelector();
        currentBuilding = null;

        if ( mapContainer != null )
        {
            // The watermark is removed before the container reference is dropped.
            if ( watermarkView != null )
            {
                ( (ViewGroup) mapContainer ).removeView( watermarkView );
                watermarkView = null;
            }
            mapContainer = null;
        }

        SdkController.removePositionListener( floorListener );
        floorListener = null;

        SdkController.removeSyncResultListener( this::clearTileOverlaysAsync );

        SdkController.removeMapControl( this );

        if ( googleMap != null )
        {
            // clear removes every marker, polygon and overlay this control added to the map.
            googleMap.clear();
            googleMap = null;
        }

        // A later init passes the state check but then reports that the container was destroyed.
        setState( STATE_NOT_INITIALIZED );
    }

    /**
     * Update the view of all locations of this MapControl object
     * according to what the current display rules are
     */
    public final void refreshMap()
    {
        refreshLocations();
    }

    /**
     * Removes an OnCameraIdleListener previously added with addOnCameraIdleListener.
     *
     * @param pListener The listener
     */
    public final void removeOnCameraIdleListener( GoogleMap.OnCameraIdleListener pListener )
    {
        if ( pListener == null || cameraIdleListeners == null ) return;
        cameraIdleListeners.remove( pListener );
        // An empty list becomes null. The add method creates a new one and the event wrappers skip
        // null.
        if ( cameraIdleListeners.size() == 0 )
        {
            cameraIdleListeners = null;
        }
    }

    /**
     * Removes an OnCameraMoveCanceledListener previously added with addOnCameraMoveCanceledListener.
     *
     * @param pListener The listener
     */
    public final void removeOnCameraMoveCanceledListener( GoogleMap.OnCameraMoveCanceledListener pListener )
    {
        if ( pListener == null || cameraMoveCanceledListeners == null ) return;
        cameraMoveCanceledListeners.remove( pListener );
        if ( cameraMoveCanceledListeners.size() == 0 )
        {
            cameraMoveCanceledListeners = null;
        }
    }

    /**
     * Removes an OnCameraMoveListener previously added with addOnCameraMoveListener.
     *
     * @param pListener The listener
     */
    public final void removeOnCameraMoveListener( GoogleMap.OnCameraMoveListener pListener )
    {
        if ( pListener == null || cameraMoveListeners == null ) return;
        cameraMoveListeners.remove( pListener );
        if ( cameraMoveListeners.size() == 0 )
        {
            cameraMoveListeners = null;
        }
    }

    /**
     * Removes an OnCameraMoveStartedListener previously added with addOnCameraMoveStartedListener.
     *
     * @param pListener The listener
     */
    public final void removeOnCameraMoveStartedListener( GoogleMap.OnCameraMoveStartedListener pListener )
    {
        if ( pListener == null || cameraMoveStartedListeners == null ) return;
        cameraMoveStartedListeners.remove( pListener );
        if ( cameraMoveStartedListeners.size() == 0 )
        {
            cameraMoveStartedListeners = null;
        }
    }

    /**
     * Not implemented.
     */
    @Deprecated
    @Keep
    public final void reset()
    {
        if ( Logger.isDebugMode() )
        {
            Logger.Assert( false, "TO BE IMPLEMENTED" );
        }
    }

    /**
     * Moves the camera to the bounding box of the current venue
     */
    @Deprecated
    public final void selectCurrentVenue()
    {
        Context mapControlContext = getContextOrNull();

        VenueManager venueManager = SdkController.getCurrentVenues();

        if ( mapControlContext != null && venueManager != null )
        {
            Venue v = venueManager.getCurrentVenue();
            if ( v != null )
            {
                GoogleMap map = googleMap;
                if ( map != null )
                {
                    LatLngBounds cameraBBox = v.getLatLngBoundingBox();
                    // The padding comes from a dimension resource. The move is immediate, not
                    // animated.
                    int bboxPadding = mapControlContext.getResources().getDimensionPixelSize( DimenIds.misdk_camera_animate_bbox_padding );

                    if ( map != null && cameraBBox != null )
                    {
                        map.moveCamera(
                                CameraUpdateFactory.newLatLngBounds( cameraBBox, bboxPadding ) );
                    }
                    return;
                }
            }
            else
            {
                Logger.LogW( TAG, "Failed to find the current venue" );
            }
        }
    }

    /**
     * Select a new floor level for the map to be displayed on.
     *
     * @param floorZIndex a valid floor index
     */
    public final void selectFloor( int floorZIndex )
    {
        // An unknown floor index throws only in debug mode. In release builds the message is built
        // and dropped, and the floor is selected anyway.
        if ( !isFloorIndexValid( floorZIndex ) )
        {
            VenueManager venueManager = SdkController.getVenues();
            if ( venueManager != null )
            {
                // Each key maps to itself, so a floor name shared by several venues is listed
                // once.
                HashMap<String, String> permittedFloorNames = new HashMap<>();
                for ( Venue v: venueManager.getVenues() )
                {
                    // To filter out doubles
                    for ( String zLevel: v.getFloorNames().keySet() )
                    {
                        permittedFloorNames.put( zLevel, zLevel );
                    }
                }
                StringBuilder sb = new StringBuilder();
                sb.append( "Given floor Z index wasn't found in this solution. Valid values are: " );
                int count = 0;
                for ( String nm: permittedFloorNames.values() )
                {
                    if ( count++ > 0 )
                    {
                        sb.append( ", " );
                    }
                    sb.append( nm );
                }

                if ( Logger.isDebugMode() )
                {
                    throw new IllegalArgumentException( sb.toString() );
                }
            }
            else if ( Logger.isDebugMode() )
            {
                throw new IllegalArgumentException( "Given floor Z index wasn't found in this solution" );
            }
        }

        // The order matters. The selector is forced to the floor first, then the tiles, locations,
        // listener, markers and user position follow, and finally the building under the camera is
        // detected again.
        setFloorAndRefresh( floorZIndex, true );

        PositionCallback l = floorListener;
        if ( l != null )
        {
            l.onFloorSelected( floorZIndex );
        }

        updateFloorSelectorList( true );
    }

    /**
     * Select the given {@link MapLocation}, showing its info window and zooming to it if needed
     *
     * @param inLocation The MapLocation to show on the map
     */
    public final void selectLocation( final MapLocation inLocation )
    {
        selectLocation( inLocation, true, true, true );
    }

    /**
     * Make the map camera move to the venue with a given ID
     *
     * @param venueId the venue's ID
     */
    @Deprecated
    public final void selectVenue( String venueId )
    {
        VenueManager venueManager = SdkController.getCurrentVenues();
        if ( venueManager == null )
        {
            return;
        }

        Venue v = venueManager.getVenueById( venueId );
        if ( v != null )
        {
            GoogleMap map = googleMap;
            if ( map != null )
            {
                // Target changes, zoom stays; no animation.
                CameraHelper.updateCamera( map, readCameraPosition(), v.getPosition(), false );
                return;
            }
        }
        else
        {
            Logger.LogW( TAG, String.format( Locale.US, "Failed to locate venueId \"%s\"", venueId ) );
        }
    }

    /**
     * Set the stroke color used for drawing building outlines
     *
     * @param pColor The ARGB formatted color
     */
    public final void setBuildingOutlineStrokeColor( int pColor )
    {
        if ( pColor != outlineStrokeColor )
        {
            // The outline color is used by each cached polygon options, empty the cache.
            HashMap<String, PolygonOptions> cache = outlineOptionsCache;
            // Cached options hold the old stroke color. Clearing them and the remembered building
            // and floor makes the next outline update rebuild with the new color.
            if ( cache != null )
            {
                cache.clear();

                outlineBuildingId = null;
                outlineFloorIndex = Integer.MIN_VALUE;
            }
        }
        outlineStrokeColor = pColor;
    }

    /**
     * Set the cache scheme to be used for the floor map images
     *
     * @param scheme the cache scheme to be used, one of the TILE_CACHESCHEME_ values
     */
    public final void setCacheScheme( int scheme )
    {
        // The scheme is stored statically on FloorTileProvider, so it applies to every MapControl.
        // Values outside 0 to 3 are ignored.
        if ( scheme >= TILE_CACHESCHEME_NONE && scheme <= TILE_CACHESCHEME_OFFLINE )
        {
            FloorTileProvider.setCacheMode( scheme );
            return;
        }

        if ( Logger.isDebugMode() )
        {
            Logger.Log( TAG, "setCacheScheme() - Invalid cache scheme" );
        }
    }

    /**
     * Set the current position for the positioning marker
     *
     * @param point       the new position on the google map's canvas
     * @param probability the probability for that position being the correct one
     */
    public final void setCurrentPosition( GeoPoint2 point, double probability )
    {
        final Context activityOrFragment = getContextOrNull();
        if ( activityOrFragment == null )
        {
            return;
        }

        // The position is drawn on the UI thread, which requires an Activity context.
        if ( positionMarker != null && googleMap != null )
        {
            ( (Activity) activityOrFragment ).runOnUiThread( () -> applyUserPositionOnUi( point, probability ) );
        }
    }

    /**
     * @param uniformIconSize the new icon size to use for all markers (in dp)
     */
    public final void setDisplayRuleDefaultIconSize( int uniformIconSize )
    {
        RuleManager rmgr = this.displayRules;
        // The size applies to both the secondary and the primary rule sets.
        rmgr.getSecondaryRules().applyDensity( uniformIconSize );
        rmgr.primaryRules.applyDensity( uniformIconSize );
    }

    /**
     * @param defaultLabelMaxChars the default maximum number of characters to display for the label
     */
    public final void setDisplayRuleLabelDefaultMaxCharLength( int defaultLabelMaxChars )
    {
        RuleManager rmgr = this.displayRules;
        rmgr.getSecondaryRules().applyLabelVisibility( defaultLabelMaxChars );
        rmgr.primaryRules.applyLabelVisibility( defaultLabelMaxChars );
    }

    /**
     * Associate a custom {@link FloorSelector} with this {@link MapControl} object.
     *
     * @param fselector the instance of the {@link FloorSelector} to be used for displaying and managing floors
     */
    public final void setFloorSelector( FloorSelector fselector )
    {
        if ( fselector != null )
        {
            removeFloorSelector();
            floorSelector = fselector;
            floorSelector.setOnFloorSelectedListener( floorListener );
        }
        else if ( !( floorSelector instanceof MIMapFloorSelector ) )
        {
            // A null selector restores the built-in one, unless the built-in one is already in
            // use.
            removeFloorSelector();
            initFloorSelector( false );
        }

        updateFloorSelectorList( true );
    }

    /**
     * Set the {@link FloorFilter} that MapControl uses to fill up the floor selector list.<br>
     * Set to {@link FloorFilter#ONLYCURRENTBUILDING} by default.
     *
     * @param pFloorFilter floor filter to apply for populating the floor list of the default floor selector.
     */
    public final void setFloorSelectorType( FloorFilter pFloorFilter )
    {
        floorSelectorType = pFloorFilter;
    }

    /**
     * Attach a {@link GoogleMap} and the fragment holding it.
     *
     * @param googleMapInstance The GoogleMap which QuadaRix should use
     * @param googleMapFragment The fragment holding the map
     */
    @Deprecated
    public final void setGoogleMap( GoogleMap googleMapInstance, SupportMapFragment googleMapFragment )
    {
        // Only the first attach takes effect. Later calls are ignored until onDestroy clears both
        // the map and the container.
        if ( this.googleMap == null && this.mapContainer == null )
        {
            attachFragmentMap( googleMapInstance, googleMapFragment );

            if ( watermarkView == null )
            {
                scheduleWatermark();
            }
        }
    }

    /**
     * Sets a custom InfoWindow adapter.
     *
     * @param adapter the custom InfoWindow adapter
     */
    public final void setInfoWindowAdapter( GoogleMap.InfoWindowAdapter adapter )
    {
        GoogleMap map = googleMap;
        if ( map != null )
        {
            map.setInfoWindowAdapter( adapter );
        }
    }

    /**
     * Moves the camera to the given point, keeping zoom, tilt and bearing
     */
    @Deprecated
    public final void setMapPosition( GeoPoint2 point, boolean animate )
    {
        if ( googleMap != null && point != null )
        {
            CameraPosition camPos = readCameraPosition();
            // Only the target changes; zoom, tilt and bearing are kept.
            CameraPosition newPos = new CameraPosition.Builder()
                    .target( point.getLatLng() )
                    .zoom( camPos.zoom )
                    .tilt( camPos.tilt )
                    .bearing( camPos.bearing )
                    .build();
            if ( animate )
            {
                googleMap.animateCamera( CameraUpdateFactory.newCameraPosition( newPos ) );
                return;
            }
            googleMap.moveCamera( CameraUpdateFactory.newCameraPosition( newPos ) );
        }
    }

    /**
     * Set the map style used for the floor tiles. A null value selects the default venue's style.
     *
     * @param style the map style
     */
    public final void setMapStyle( FolderEntry style )
    {
        // Before the SDK is ready the style is only remembered. resolveMapStyle applies it later
        // if the default venue accepts it.
        if ( !SdkController.isReady() )
        {
            pendingMapStyle = style;
            return;
        }

        boolean applied = true;
        if ( style != null )
        {
            if ( !setMapStyleInternal( style ) )
            {
                if ( Logger.isDebugMode() )
                {
                    Logger.LogW( TAG, "setMapStyle() -> given MapStyle can't be set" );
                }
                applied = false;
            }
        }
        else
        {
            VenueManager venueManager = SdkController.getCurrentVenues();
            if ( venueManager != null )
            {
                Venue defaultVenue = venueManager.getDefaultVenue();
                if ( defaultVenue != null )
                {
                    if ( !setMapStyleInternal( defaultVenue.getDefaultMapStyle() ) )
                    {
                        if ( Logger.isDebugMode() )
                        {
                            Logger.LogW( TAG, "setMapStyle() -> default MapStyle can't be set" );
                        }
                        applied = false;
                    }
                }
                else
                {
                    applied = false;
                }
            }
            else
            {
                applied = false;
            }
        }

        // After a style change, the current floor's tiles are rebuilt on the UI thread.
        if ( applied )
        {
            Context context = getContextOrNull();
            if ( context != null && googleMap != null )
            {
                ( (Activity) context ).runOnUiThread( this::refreshFloorOverlay );
            }
        }
    }

    /**
     * Sets the zoom of the camera, keeping target, tilt and bearing
     */
    @Deprecated
    public final void setMapZoom( float zoom, boolean animate )
    {
        if ( googleMap == null )
        {
            return;
        }

        CameraPosition camPos = readCameraPosition();
        CameraPosition newPos = new CameraPosition.Builder()
                .target( camPos.target )
                .zoom( zoom )
                .tilt( camPos.tilt )
                .bearing( camPos.bearing )
                .build();
        if ( animate )
        {
            googleMap.animateCamera( CameraUpdateFactory.newCameraPosition( newPos ) );
            return;
        }
        googleMap.moveCamera( CameraUpdateFactory.newCameraPosition( newPos ) );
    }

    /**
     * Set a building detection listener
     *
     * @param listener The {@link BuildingFoundListener} used to notify the owner of the this MapControl
     *                 when a new building has been detected under the current cameras center position
     */
    public final void setOnCurrentBuildingChangedListener( BuildingFoundListener listener )
    {
        buildingListener = listener;
    }

    /**
     * Set a callback that will be invoked whenever a new floor level is selected
     *
     * @param callback The Callback implementation that should be invoked when the floor level changes
     */
    public final void setOnFloorUpdateListener( FloorUpdateListener callback )
    {
        floorUpdateListener = callback;
    }

    /**
     * Sets a callback that will be invoked when the map has been clicked.
     * Only one handler can be set
     *
     * @param listener The callback handler
     */
    public final void setOnMapClickListener( GoogleMap.OnMapClickListener listener )
    {
        mapClickListener = listener;
    }

    /**
     * Sets a callback that will be invoked when a marker has been clicked.
     * Only one handler can be set.
     *
     * @param listener The callback that will run
     */
    public final void setOnMarkerClickListener( GoogleMap.OnMarkerClickListener listener )
    {
        markerClickListener = listener;
    }

    /**
     * Sets a callback that will be invoked when an InfoWindow has been clicked.
     *
     * @param listener The callback that will run
     */
    public final void setOnMarkerInfoWindowClickListener( GoogleMap.OnInfoWindowClickListener listener )
    {
        infoWindowClickListener = listener;
    }

    /**
     * Sets a callback that will be invoked when an InfoWindow has been closed.
     *
     * @param listener The callback that will run
     */
    public final void setOnMarkerInfoWindowCloseListener( GoogleMap.OnInfoWindowCloseListener listener )
    {
        infoWindowCloseListener = listener;
    }

    /**
     * Sets a callback that will be invoked when an InfoWindow has been long-clicked.
     *
     * @param listener The callback that will run
     */
    public final void setOnMarkerInfoWindowLongClickListener( GoogleMap.OnInfoWindowLongClickListener listener )
    {
        infoWindowLongClickListener = listener;
    }

    /**
     * Set the zoom level from which the building outline is shown
     *
     * @param zoomLevel the zoom level
     */
    public final void setOutlineBuildingShowingZoomLevel( int zoomLevel )
    {
        outlineZoomLevel = zoomLevel;
    }

    /**
     * Animates the camera bearing, keeping target, zoom and tilt
     */
    @Deprecated
    public final void setRotation( float bearing )
    {
        if ( googleMap == null )
        {
            return;
        }

        CameraPosition camPos = readCameraPosition();
        CameraPosition newPos = new CameraPosition.Builder()
                .target( camPos.target )
                .zoom( camPos.zoom )
                .tilt( camPos.tilt )
                .bearing( bearing )
                .build();
        googleMap.animateCamera( CameraUpdateFactory.newCameraPosition( newPos ) );
    }

    /**
     * Set the size of the floor tiles. Must be invoked before calling {@link #init(LoadingDataListener)}
     *
     * @param size one of the TILE_SIZE_ values
     */
    public final void setTileSize( int size )
    {
        int currentState = getState();
        // Outside the three states before data is loaded, the call throws in debug mode and is
        // ignored in release builds.
        if ( currentState != STATE_NOT_INITIALIZED &&
             currentState != STATE_DATA_NOT_SYNCHRONIZED &&
             currentState != STATE_DATA_SYNC_FAILED )
        {
            if ( Logger.isDebugMode() )
            {
                throw new SdkException(
                        "Must be invoked BEFORE calling MapControl.init()" );
            }
        }
        else
        {
            if ( FloorTileProvider.isSupportedTileSize( size ) )
            {
                tileSize = size;
                return;
            }

            if ( Logger.isDebugMode() )
            {
                throw new IllegalArgumentException( "tileSize must be of any of the MapControl.FloorTileSize values" );
            }
        }
    }

    /**
     * @param drawableIconResId The id of the icon to be used when drawing the user marker
     * @deprecated use addDisplayRule() together with LocationDisplayRuleBuilder instead to set the user marker icon
     */
    @Deprecated
    public final void setUserLocationIcon( int drawableIconResId )
    {
        // RuleSet.myLocationRule is static, so this replaces the user icon rule for every
        // MapControl.
        RuleSet.myLocationRule =
                new LocationDisplayRule.LocationDisplayRuleBuilder( "MY-LOCATION" )
                        .setBitmapDrawableIcon( drawableIconResId, 20, 20 )
                        .setZoomLevelOn( 0.f )
                        .build();

        addDisplayRule( RuleSet.myLocationRule );
    }

    /**
     * Use the given display rule for the user position marker and show the marker
     *
     * @param rule the display rule
     */
    public final void setUserLocationIconFromDisplayRule( LocationDisplayRule rule )
    {
        if ( positionMarker == null )
        {
            return;
        }

        // The caller's rule is renamed in place to "MY-LOCATION". A null rule is not accepted.
        rule.setName( "MY-LOCATION" );
        RuleSet.myLocationRule = rule;
        addDisplayRule( RuleSet.myLocationRule );
        positionMarker.setDisplayRule( RuleSet.myLocationRule );
        positionMarker.setVisible( true );
    }

    /**
     * Enable or disable showing the current building's outline
     *
     * @param pEnabled if true the outline will be displayed
     */
    public final void showBuildingOutline( boolean pEnabled )
    {
        buildingOutlineEnabled = pEnabled;
        if ( pEnabled )
        {
            // This cache is used as creating new poly options for each building is costly
            if ( outlineOptionsCache == null )
            {
                // Created before the idle listener is registered, since updateBuildingOutline
                // reads it.
                outlineOptionsCache = new HashMap<>();
            }

            addOnCameraIdleListener( outlineIdleListener );
        }
        else
        {
            removeOnCameraIdleListener( outlineIdleListener );
        }

        // Force the next update to display the building's outline
        outlineBuildingId = null;
        // Integer.MIN_VALUE never matches a real remembered floor, so the next update draws again.
        outlineFloorIndex = Integer.MIN_VALUE;
    }

    /**
     * Use this method to set if the user position is to be displayed or not.
     *
     * @param doShow true to display the user position when it is valid
     */
    public final void showUserPosition( boolean doShow )
    {
        showUserPosition = doShow;
        refreshUserPosition();
    }

    /**
     * Make the {@link MapControl} start following your current position on the map.
     */
    @Deprecated
    public final void startTrackPosition()
    {
        tracking = true;

        Building building = currentBuilding;
        if ( building != null )
        {
            LocationFeature marker = positionMarker;
            // The floor follows the user only if the current building has the user's floor.
            if ( marker != null && building.hasFloorIndex( marker.getFloorIndex() ) )
            {
                setFloorAndRefresh( positionMarker.getFloorIndex(), false );
                updateFloorSelectorList( true );
            }
        }
    }

    /**
     * Stop following your current position on the map.
     */
    @Deprecated
    public final void stopTrackPosition()
    {
        tracking = false;
    }

    /**
     * Start or stop following the user position
     *
     * @param startTracking     true to start, false to stop
     * @param notImplementedYet not implemented
     * @return always true
     */
    public final boolean trackUserPosition( boolean startTracking, boolean notImplementedYet )
    {
        if ( Logger.isDebugMode() && notImplementedYet )
        {
            Logger.Assert( false, "NOT YET IMPLEMENTED" );
        }

        if ( startTracking )
        {
            startTrackPosition();
        }
        else
        {
            stopTrackPosition();
        }

        // Always true, whatever was requested.
        return true;
    }

    /**
     * Set the user position marker.
     *
     * @param result PositionResult object containing the new position for the marker.
     */
    public final void updatePosition( PositionResult result )
    {
        PositionCallback l = floorListener;

        // After onDestroy floorListener is null and updates are ignored; a null result is only
        // logged.
        if ( l != null )
        {
            if ( result == null )
            {
                Logger.LogW( TAG, "updatePosition(): positionResult is null" );
                return;
            }
            l.onPositionUpdate( result );
        }
    }

    /**
     * Display a list of {@link MapLocation} as markers on the map.
     *
     * @param locationsCollection the List of {@link MapLocation} objects to be displayed on the map
     * @param animate             Whether the camera transition should be animated or not.
     * @return true if the search results are being displayed
     */
    public final boolean displaySearchResults( List<MapLocation> locationsCollection, boolean animate )
    {
        return searchLocations( locationsCollection, animate, 0, true, null, 0, null );
    }

    /**
     * Select the given {@link MapLocation}, showing its info window
     *
     * @param inLocation     The MapLocation to show on the map
     * @param zoomToLocation Whether to zoom to the location if needed
     */
    public final void selectLocation( final MapLocation inLocation, boolean zoomToLocation )
    {
        selectLocation( inLocation, true, zoomToLocation, true );
    }

    /**
     * Call this method to add the given {@link LocationDisplayRule} to the internal set of display rules
     *
     * @param newDisplayRule the display rule which ought to be added
     */
    public final void addDisplayRule( final LocationDisplayRule newDisplayRule )
    {
        if ( newDisplayRule == null )
        {
            return;
        }

        addDisplayRule( newDisplayRule, null );
    }

    /**
     * Display a list of {@link MapLocation} as markers on the map.
     *
     * @param inputLocations List of {@link MapLocation} objects to be displayed on the map
     * @param animate        Whether the camera transition is animated or not.
     * @param padding        The padding in pixels around the markers. 0 uses the default padding.
     * @return true if the search results are being displayed
     */
    public final boolean displaySearchResults( List<MapLocation> inputLocations, boolean animate, int padding )
    {
        return searchLocations( inputLocations, animate, padding, true, null, 0, null );
    }

    /**
     * Select the given {@link MapLocation}, optionally showing its info window and zooming to it
     *
     * @param inLocation      The MapLocation to show on the map
     * @param animate         Whether the camera transition should be animated or not.
     * @param zoomToLocation  Whether to zoom to the location if needed
     * @param displayInfoWndw whether to display a MapLocation's InfoWindow when showing the location on the map
     */
    public final void selectLocation( final MapLocation inLocation, boolean animate, boolean zoomToLocation, boolean displayInfoWndw )
    {
        if ( googleMap == null )
        {
            return;
        }

        if ( inLocation == null )
        {
            if ( Logger.isDebugMode() )
            {
                Logger.LogW( TAG, "selectLocation(): location is NULL, nothing to select!" );
            }
            return;
        }

        // Set first, so the idle listener and the floor change below see this location.
        selectedLocation = inLocation;

        float curZoom = readCameraPosition().zoom;

        //
        // If we have a marker, ensure it is shown and open up the infowindow
        //
        Marker locationMarker = inLocation.getMarker();
        // The info window opens now, and again once the camera is idle.
        if ( displayInfoWndw && locationMarker != null )
        {
            locationMarker.setVisible( true );
            locationMarker.showInfoWindow();
        }

        LocationDisplayRule drule = displayRules.getRule( inLocation.getType() );

        //
        // Listen for camera change events
        //

        addOnCameraIdleListener( selectionIdleListener );

        //
        // Request to change floor to the location's floor
        //

        selectFloor( inLocation.getFloorIndex() );

        float cameraZoom;
        if ( drule != null )
        {
            cameraZoom = drule.getZoomLevelOn();
        }
        else
        {
            // Without a rule for the type, zoom 21 is the target level.
            cameraZoom = 21.0f;
        }

        // Comparing the raw float bits orders non-negative floats the same way as comparing their
        // values, and zoom levels are not negative. For example, zoom 17.5 has smaller bits than
        // 21.0, so the camera zooms in; at 21.0 or above it only recenters.
        if ( zoomToLocation && Float.floatToIntBits( curZoom ) < Float.floatToIntBits( cameraZoom ) )
        {
            CameraHelper.updateCameraZoom( googleMap, readCameraPosition(), inLocation.getPoint(), cameraZoom, animate );
            return;
        }
        CameraHelper.updateCamera( googleMap, readCameraPosition(), inLocation.getPoint(), animate );
    }

    private void applyBuildingChange( Building building )
    {
        boolean notifyChange = true;
        if ( building != null )
        {
            Building current = currentBuilding;
            // Building ids are compared ignoring case here. A building whose id differs only in
            // case counts as unchanged and does not refresh the floor selector.
            if ( current == null || !current.getId().equalsIgnoreCase( building.getId() ) )
            {
                setCurrentBuilding( building );
            }
            else
            {
                notifyChange = false;
            }
        }
        else if ( currentBuilding != null )
        {
            setCurrentBuilding( null );
        }
        else
        {
            notifyChange = false;
        }

        if ( notifyChange && floorSelector != null )
        {
            updateFloorSelectorList( false );
        }

        Building current = currentBuilding;
        // Holds only the current building, or null. ONLYBUILDINGSINVIEW populates the selector
        // from it.
        buildingsInView = current != null
                          ? Collections.singletonList( current )
                          : null;
    }

    private void applySelectedBuilding( Building building )
    {
        boolean delta = true;
        if ( building != null )
        {
            Building current = currentBuilding;
            if ( current == null || !current.getId().equalsIgnoreCase( building.getId() ) )
            {
                setCurrentBuilding( building );
            }
            else
            {
                delta = false;
            }
        }
        else if ( currentBuilding != null )
        {
            setCurrentBuilding( null );
        }
        else
        {
            delta = false;
        }

        if ( delta && floorSelector != null )
        {
            updateFloorSelectorList( false );
        }

        Building current = currentBuilding;
        buildingsInView = current != null
                          ? Collections.singletonList( current )
                          : null;
    }

    /**
     * Display and zoom into a list of {@link MapLocation} as markers on the map
     *
     * @param inputLocations List of {@link MapLocation} objects to be displayed on the map
     * @param animate        Whether the camera transition is animated or not.
     * @param cameraUpdate   the camera update to apply to the GoogleMap. If null, a <code>LatLngBounds</code> object will be calculated
     *                       to encompass all the locations.
     * @param duration       the duration, in milliseconds, for the camera animation.
     * @param callback       the callback to invoke when the camera animation finishes or is cancelled
     * @return true if the search results are being displayed
     */
    public final boolean displaySearchResults( List<MapLocation> inputLocations, boolean animate, CameraUpdate cameraUpdate, int duration, GoogleMap.CancelableCallback callback )
    {
        return searchLocations( inputLocations, animate, 0, true, cameraUpdate, duration, callback );
    }

    /**
     * Display a list of {@link MapLocation} as markers on the map.
     *
     * @param inputLocations  List of {@link MapLocation} objects to be displayed on the map
     * @param animate         Whether the camera transition is animated or not.
     * @param padding         The padding in pixels around the markers. 0 uses the default padding.
     * @param displayInfoWndw whether to display the InfoWindow when a single location is shown
     * @return true if the search results are being displayed
     */
    public final boolean displaySearchResults( List<MapLocation> inputLocations, boolean animate, int padding, boolean displayInfoWndw )
    {
        return searchLocations( inputLocations, animate, padding, displayInfoWndw, null, 0, null );
    }

    /**
     * Attach a {@link GoogleMap} and the {@link MapView} holding it.
     */
    @Deprecated
    public final void setGoogleMap( GoogleMap googleMapInstance, MapView googleMapView )
    {
        if ( this.googleMap == null && this.mapContainer == null )
        {
            attachGoogleMap( googleMapInstance );
            this.mapContainer = googleMapView;

            if ( watermarkView == null )
            {
                scheduleWatermark();
            }
        }
    }

    /**
     * Make the map camera move to the venue with a given ID, using the given zoom
     *
     * @param venueId the venue's ID
     * @param zoom    what zoom level to set for this venue.
     */
    @Deprecated
    public final void selectVenue( String venueId, float zoom )
    {
        VenueManager venueManager = SdkController.getCurrentVenues();
        if ( venueManager == null )
        {
            return;
        }

        Venue v = venueManager.getVenueById( venueId );
        if ( v != null )
        {
            GoogleMap map = googleMap;
            if ( map != null )
            {
                CameraHelper.updateCameraZoom( map, readCameraPosition(), v.getPosition(), zoom, false );
                return;
            }
        }
        else
        {
            Logger.LogW( TAG, String.format( Locale.US, "Failed to locate venueId \"%s\"", venueId ) );
        }
    }

    /**
     * @param drawableIconResId The id of the icon to be used when drawing the user marker
     * @deprecated use addDisplayRule() together with LocationDisplayRuleBuilder instead to set a tinted user marker icon
     */
    @Deprecated
    public final void setUserLocationIcon( int drawableIconResId, int argbTintColor, int iconWidth, int iconHeight )
    {
        RuleSet.myLocationRule =
                new LocationDisplayRule.LocationDisplayRuleBuilder( "MY-LOCATION" )
                        .setVectorDrawableIcon( drawableIconResId, iconWidth, iconHeight )
                        .setTint( argbTintColor )
                        .setZoomLevelOn( 0.f )
                        .build();

        addDisplayRule( RuleSet.myLocationRule );
    }

    private void applyUserPositionOnUi( GeoPoint2 position, double probability )
    {
        drawUserPosition( positionMarker, position, probability );
    }

    final void refreshUserPosition()
    {
        Context context = getContextOrNull();
        UserPosition currentPosition = getCurrentPosition();
        if ( context != null && googleMap != null )
        {
            ( (Activity) context ).runOnUiThread( () -> updateUserPosition( currentPosition ) );
        }
    }

    /**
     * Make the map camera move to the current venue, using the given zoom
     *
     * @param zoom what zoom level to set for the current venue.
     */
    @Deprecated
    public final void selectCurrentVenue( float zoom )
    {
        VenueManager venueManager = SdkController.getCurrentVenues();
        if ( venueManager == null )
        {
            return;
        }

        Venue v = venueManager.getCurrentVenue();
        if ( v != null )
        {
            GoogleMap map = googleMap;
            if ( map != null )
            {
                CameraHelper.updateCameraZoom( map, readCameraPosition(), v.getPosition(), zoom, false );
                return;
            }
        }
        else
        {
            Logger.LogW( TAG, "Failed to find the current venue" );
        }
    }

    /**
     * Attach a {@link GoogleMap} and its map container {@link View}, used as the container
     * when inserting the floor selector
     *
     * @param googleMapInstance  The GoogleMap which QuadaRix should use
     * @param googleMapContainer The map container view which has the googleMap attached
     */
    public final void setGoogleMap( GoogleMap googleMapInstance, View googleMapContainer )
    {
        if ( this.googleMap == null && this.mapContainer == null )
        {
            attachGoogleMap( googleMapInstance );
            this.mapContainer = googleMapContainer;

            if ( watermarkView == null )
            {
                scheduleWatermark();
            }
        }
    }

    /**
     * True only if some venue has a floor name that parses to this index.
     */
    private static boolean isFloorIndexValid( int prqIndex )
    {
        VenueManager vf = SdkController.getVenues();
        if ( vf != null )
        {
            for ( Venue vnu1: vf.getVenues() )
            {
                for ( String key: vnu1.getFloorNames().keySet() )
                {
                    // Floor names are map keys parsed as integers. A key that does not parse is
                    // treated as Integer.MIN_VALUE, so only a requested index of Integer.MIN_VALUE
                    // can match it.
                    int zIndex = Integer.MIN_VALUE;
                    try
                    {
                        zIndex = Integer.parseInt( key );
                    }
                    catch ( NumberFormatException e )
                    {
                        e.printStackTrace();
                    }

                    if ( prqIndex == zIndex )
                    {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Call this method to add a list of {@link LocationDisplayRule} to the internal set of display rules
     *
     * @param displayRules the list of display rules which ought to be added
     */
    public final void addDisplayRules( List<LocationDisplayRule> displayRules )
    {
        if ( displayRules == null )
        {
            return;
        }

        addDisplayRules( displayRules, null );
    }

    /**
     * Update the search result markers shown on the map,
     * by setting their visibility according to the
     * current floor index
     */
    final void updateFloorMarkers()
    {
        if ( !isInMapState() )
        {
            return;
        }

        List<MapLocation> results = searchResults;
        if ( results == null || floorSelector == null )
        {
            return;
        }

        if ( results.isEmpty() )
        {
            return;
        }

        int floorZIndex = getCurrentFloorIndex();

        // Same floor and not forced, so this only refreshes the building outline.
        setFloorAndRefresh( floorZIndex, false );

        // A single search result is always shown regardless of the current floor level
        if ( searchResults.size() != 1 )
        {
            for ( MapLocation item: searchResults )
            {
                if ( item != null )
                {
                    boolean isVisible = item.isVisible();
                    if ( item.getFloorIndex() == floorZIndex )
                    {
                        if ( !isVisible )
                        {
                            item.setVisible( true );
                        }
                        continue;
                    }
                    if ( isVisible )
                    {
                        item.setVisible( false );
                    }
                }
            }
            return;
        }

        // With exactly one result, its info window is reopened if the search asked for that.
        if ( showInfoWindowOnSearch )
        {
            Marker singleMarker = searchResults.get( 0 ).getMarker();
            if ( singleMarker != null && !singleMarker.isInfoWindowShown() )
            {
                singleMarker.showInfoWindow();
            }
        }
    }

    /**
     * Moves the camera to the given point with the given zoom, keeping tilt and bearing
     */
    @Deprecated
    public final void setMapPosition( GeoPoint2 point, float zoom, boolean animate )
    {
        if ( googleMap != null && point != null )
        {
            CameraPosition camPos = readCameraPosition();
            CameraPosition newPos = new CameraPosition.Builder()
                    .target( point.getLatLng() )
                    .tilt( camPos.tilt )
                    .zoom( zoom )
                    .bearing( camPos.bearing )
                    .build();
            if ( animate )
            {
                googleMap.animateCamera( CameraUpdateFactory.newCameraPosition( newPos ) );
                return;
            }
            googleMap.moveCamera( CameraUpdateFactory.newCameraPosition( newPos ) );
        }
    }

    /**
     * Returns early outside map state. The camera must be attached, since the zoom is read before
     * checking it.
     */
    private void loadFloorLocations( final int pKey )
    {
        if ( !isInMapState() )
        {
            return;
        }

        boolean hasGoogleMapCanvas = googleMap != null;
        float currentZoom = readCameraPosition().zoom;

        SearchQuery query = getOrCreateQuery();

        // Prepare the floor level search
        query.setFloorIndex( pKey );

        // Prepare the rule based subset search (visible markers search of the current floor level)
        if ( hasGoogleMapCanvas )
        {
            // Only types with a rule visible at the current zoom are searched.
            query.setTypes( displayRules.getVisibleRuleNames( currentZoom ) );
        }
        else
        {
            query.setTypes( displayRules.getVisibleRuleNames( 0.0f ) );
        }

        List<String> ruleSubset = query.getTypes();
        if ( ruleSubset != null && !ruleSubset.isEmpty() )
        {
            BoundingBox boundingBox = query.getMapExtend();
            // Locations are requested only when a map extent with a positive east-west width is
            // set. onCameraChanged sets that extent, so nothing loads before the first camera idle
            // or cancel in map state. An empty type list, for example at a zoom where no rule is
            // visible, also skips the request.
            if ( boundingBox != null && boundingBox.east - boundingBox.west > 9.999999960041972E-13 )
            {
                LocationDataSource ldf = SdkController.getLocationsProvider();
                if ( ldf != null )
                {
                    ldf.getLocationsAsync( buildingQuery, locationsListener );
                }
            }
        }
    }

    final void refreshLocations()
    {
        loadFloorLocations( getCurrentFloorIndex() );
    }

    private void notifyLoadingDataReady( SdkError pError )
    {
        LoadingDataListener l = dataReadyListener;
        if ( l != null )
        {
            l.onLoadingDataReady( pError );
        }
    }

    /**
     * Moves the camera to the given bounds
     */
    @Deprecated
    public final void setMapPosition( LatLngBounds bounds, boolean animate, int padding )
    {
        GoogleMap map = googleMap;
        if ( map != null && bounds != null )
        {
            if ( animate )
            {
                map.animateCamera( CameraUpdateFactory.newLatLngBounds( bounds, padding ) );
                return;
            }
            map.moveCamera( CameraUpdateFactory.newLatLngBounds( bounds, padding ) );
        }
    }

    private void setupLocationDisplayRules( ResultCallback2 callback )
    {
        final SolutionInfo2 solution = SdkController.getCurrentSolutionData();
        final List<MapLocation> activeLocations = SdkController.getLocations();
        // Rules can only be built when the solution has types and locations; otherwise error 20 is
        // reported.
        List<PoiType> activeTypes = ( solution != null )
                                    ? solution.types
                                    : null;

        if ( activeTypes != null && activeLocations != null )
        {
            RuleManager rmgr = displayRules;

            List<LocationDisplayRule> uniqueRules = new ArrayList<>();
            List<LocationDisplayRule> locationSpecificRules = new ArrayList<>();

            HashMap<String, LocationDisplayRule> rulesByType;
            if ( activeTypes.size() > 0 )
            {
                rulesByType = new HashMap<>( activeTypes.size() );
            }
            else
            {
                rulesByType = new HashMap<>();
            }

            // First create the display rules for the PoiTypes of the solution
            for ( PoiType type: activeTypes )
            {
                DisplayRule ruleOptions = type.getDisplayRule();
                String ruleName = type.getName();

                // Add a new rule for this type if necessary
                LocationDisplayRule drule = rmgr.getRule( ruleName );
                // Types that already have a rule keep it, and no new rule is built for them.
                if ( ruleOptions != null && drule == null )
                {
                    String label = ruleOptions.getLabel();
                    String iconUrl = ruleOptions.getIconUrl();

                    LocationDisplayRule.LocationDisplayRuleBuilder builder =
                            new LocationDisplayRule.LocationDisplayRuleBuilder( ruleName, (byte) 0 );

                    if ( iconUrl == null )
                    {
                        // Without an icon URL in the type's rule, the type's own icon is used.
                        iconUrl = type.getIcon();
                    }
                    builder.iconUrl = iconUrl;

                    LocationDisplayRule.LocationDisplayRuleBuilder configured =
                            builder.
                                    setZoomLevelOn( ruleOptions.getZoomFrom() ).
                                    setZoomLevelOff( ruleOptions.getZoomTo() ).
                                    setShowLabel( label != null ).
                                    setLabel( label ).
                                    setVisible( ruleOptions.isVisible() );

                    Float imageScale = ruleOptions.getImageScale();
                    if ( imageScale != null )
                    {
                        configured.setIconScale( imageScale );
                    }

                    Dimensions imageSize = ruleOptions.getImageSize();
                    if ( imageSize != null )
                    {
                        configured.setIconSize( imageSize.width, imageSize.height );
                    }

                    // The added display rule is the base display rule for locations of this type
                    LocationDisplayRule typeRule = configured.build();
                    uniqueRules.add( typeRule );

                    rulesByType.put( ruleName, typeRule );
                }
            }

            // Now go through the locations and add display rules for those that define one individually
            for ( MapLocation loc: activeLocations )
            {
                Object property = loc.getProperty( "displayRule" );

                if ( property != null )
                {
                    DisplayRule ruleOptions = (DisplayRule) property;

                    // Get the related PoiType as parent display rule
                    LocationDisplayRule parentRule = rulesByType.get( loc.getType() );
                    // Location-specific rules inherit from a type rule built in this pass.
                    // Locations whose type already had a rule are skipped.
                    if ( parentRule == null )
                    {
                        if ( Logger.isDebugMode() )
                        {
                            Logger.Assert( false );
                        }

                        continue;
                    }

                    LocationDisplayRule currentDRule = new LocationDisplayRule( loc.getId(), parentRule );

                    // Override icon if we have one (else just use parent type icon)
                    String typeIconUrl = ruleOptions.icon;
                    if ( typeIconUrl != null )
                    {
                        currentDRule.iconUrl = typeIconUrl;
                    }

                    Float imageScale = ruleOptions.imageScale;
                    if ( imageScale != null )
                    {
                        currentDRule.setIconScale2( imageScale.floatValue() );
                    }

                    Dimensions imageSize = ruleOptions.imageSize;
                    if ( imageSize != null )
                    {
                        currentDRule.setCustomSize( imageSize.width, imageSize.height );
                    }

                    String label = ruleOptions.label;
                    // An empty label removes the label. A null label keeps the parent's.
                    if ( label != null && label.length() > 0 )
                    {
                        currentDRule.setLabel2( label );
                    }
                    else if ( label != null )
                    {
                        currentDRule.setLabel2( null );
                    }

                    Boolean visibility = ruleOptions.visible;
                    if ( visibility != null )
                    {
                        currentDRule.setVisible2( visibility.booleanValue() );
                    }

                    Float zoomFrom = ruleOptions.zoomFrom;
                    if ( zoomFrom != null )
                    {
                        currentDRule.zoomLevelOn = zoomFrom;
                    }

                    Float zoomTo = ruleOptions.zoomTo;
                    if ( zoomTo != null )
                    {
                        currentDRule.zoomLevelOff = zoomTo;
                    }

                    locationSpecificRules.add( currentDRule );
                }
            }

            // Type rules come before location rules, so parents are added first.
            uniqueRules.addAll( locationSpecificRules );
            rulesByType.clear();

            if ( uniqueRules.size() == 0 && Logger.isDebugMode() )
            {
                Logger.LogW( TAG, "setupLocationDisplayRules: WARNING -> no displayrules to add" );
            }

            applyDisplayRules( uniqueRules, callback );
            return;
        }

        if ( Logger.isDebugMode() )
        {
            Logger.Assert( false, TAG + ".setupLocationDisplayRules: Error while checking the solution types (missing?)" );
        }
        if ( callback != null )
        {
            callback.onResultReady( new SdkError( 20, "Unknown internal error while reading solution data" ) );
        }
    }

    private void updateFloorSelectorList( boolean detectBuildingUnderCam )
    {
        BuildingCollection buildingsFacade = SdkController.getBuildings();
        if ( isInMapState() && buildingsFacade != null )
        {
            GoogleMap map = googleMap;
            if ( map != null )
            {
                if ( detectBuildingUnderCam )
                {
                    // Building detection is synchronous, so the current building is updated before
                    // the list is populated.
                    findBuildingAtCameraTarget(
                            map,
                            building -> MapControl.this.selectBuilding( building ) );
                }

                FloorSelector fs = floorSelector;
                if ( fs != null )
                {
                    if ( fs.isAutoPopulateEnabled() )
                    {
                        // ALLFLOORS lists floors from every building, ONLYCURRENTBUILDING from the
                        // current one, ONLYBUILDINGSINVIEW from buildingsInView.
                        switch ( floorSelectorType )
                        {
                            case ALLFLOORS:
                                floorSelector.populateList(
                                        currentBuilding,
                                        buildingsFacade.getCollection() );
                                break;

                            case ONLYCURRENTBUILDING:
                                floorSelector.populateList( currentBuilding );
                                break;

                            case ONLYBUILDINGSINVIEW:
                                floorSelector.populateList(
                                        currentBuilding,
                                        buildingsInView );
                                break;

                            default:
                                break;
                        }
                    }
                    // Keeps the shown floor and only refreshes the outline, unless automatic floor
                    // change moves it.
                    setFloorAndRefresh( getCurrentFloorIndex(), false );
                }
            }
        }
    }

    private void setState( int state )
    {
        synchronized ( stateLock )
        {
            this.state = state;
        }
    }

    /**
     * Unlike applyBuildingChange, this always calls setCurrentBuilding and does not repopulate the
     * selector itself.
     */
    private void selectBuilding( Building building )
    {
        setCurrentBuilding( building );
        buildingsInView = building != null ? Collections.singletonList( building ) : null;
    }

    private static void showMarkerInfoWindow( MapLocation location )
    {
        if ( location != null )
        {
            Marker marker = location.getMarker();

            if ( marker != null && !marker.isInfoWindowShown() )
            {
                marker.showInfoWindow();
            }
        }
    }

    /**
     * Existing primary rules are updated in place; unknown rules are added. Icons load afterwards.
     */
    private void applyDisplayRules( List<LocationDisplayRule> rulesToAdd, ResultCallback2 resultHandler )
    {
        RuleManager rmgr = displayRules;
        RuleSet primaryRules = rmgr.primaryRules;
        HashMap<String, LocationDisplayRule> delayedQueue = new HashMap<>();

        for ( LocationDisplayRule prqRule: rulesToAdd )
        {
            String prqRuleName = prqRule.getName();
            String prqIconUrl = prqRule.iconUrl;
            LocationDisplayRule drule = null;
            if ( prqRuleName != null )
            {
                LocationDisplayRule existing = primaryRules.rules.get( prqRuleName );
                if ( existing != null )
                {
                    drule = existing;
                }
            }

            if ( drule == null )
            {
                rmgr.addRule( prqRule, false );
                if ( prqIconUrl != null )
                {
                    // New rules are queued under their name, updated rules under their new icon
                    // URL. Later only the queued rules are read, to collect URLs and to match
                    // bitmaps.
                    delayedQueue.put( prqRuleName, prqRule );
                }
                continue;
            }

            // Update existing rule with the given rule options
            drule.zoomLevelOn = prqRule.getZoomLevelOn();
            drule.zoomLevelOff = prqRule.getZoomLevelOff();
            drule.setName( prqRuleName );
            if ( prqRule.getShowLabel() )
            {
                drule.setFlag( 1 );
            }
            else
            {
                drule.clearFlag( 1 );
            }

            String oldUrl = drule.iconUrl;
            // An existing rule is queued again only when its icon URL changes, compared ignoring
            // case. The same URL keeps the current bitmap.
            if ( prqIconUrl != null && ( oldUrl == null || !oldUrl.equalsIgnoreCase( prqIconUrl ) ) )
            {
                delayedQueue.put( prqIconUrl, drule );
            }
        }

        // If destroyed, the callback is never called.
        if ( destroyed )
        {
            return;
        }

        if ( !delayedQueue.isEmpty() )
        {
            List<String> imgUrls = new ArrayList<>();
            for ( Map.Entry<String, LocationDisplayRule> entry: delayedQueue.entrySet() )
            {
                String imagesKey = entry.getValue().iconUrl;
                if ( imagesKey != null && !imagesKey.isEmpty() )
                {
                    imgUrls.add( imagesKey );
                }
            }

            if ( destroyed )
            {
                return;
            }

            // All icons are requested in one call; the rules are updated when the bitmaps arrive.
            SdkController.getImageProviderInstance().loadImagesAsync(
                    imgUrls,
                    ( bitmapsData, mpError ) ->
                            MapControl.this.applyLoadedIcons( delayedQueue,
                                                              resultHandler,
                                                              bitmapsData,
                                                              mpError ) );
            return;
        }

        if ( Logger.isDebugMode() )
        {
            Logger.LogW( TAG, "No icons to load for the given display rules" );
        }

        // With no icons to load, success is reported at once.
        if ( resultHandler != null )
        {
            resultHandler.onResultReady( null );
        }
    }

    /**
     * Runs when the icon load finishes, possibly after onDestroy, which stops it.
     */
    private void applyLoadedIcons(
            final HashMap<String, LocationDisplayRule> delayedQueue,
            ResultCallback2 resultHandler,
            HashMap<String, BitmapResult> bitmapsData,
            SdkError mpError )
    {
        boolean isDestroyed = destroyed;
        if ( isDestroyed )
        {
            return;
        }

        boolean hadErrors = false;

        if ( bitmapsData != null )
        {
            if ( isDestroyed )
            {
                return;
            }

            for ( Map.Entry<String, LocationDisplayRule> entry: delayedQueue.entrySet() )
            {
                LocationDisplayRule icoDesc = entry.getValue();
                // Bitmaps are matched by the rule's icon URL. A URL with no entry in bitmapsData
                // marks the whole load as failed. An entry whose bitmap is null is only skipped
                // and does not.
                BitmapResult delayedRes = bitmapsData.get( icoDesc.iconUrl );
                if ( delayedRes != null )
                {
                    Bitmap bmap = delayedRes.getBitmap();
                    if ( bmap == null )
                    {
                        if ( Logger.isDebugMode() )
                        {
                            Logger.LogW( LocationDisplayRule.TAG, "setIcon: icon is NULL" );
                        }
                        continue;
                    }

                    // Both flags come from the rule. A custom size wins over autosize. Otherwise
                    // the icon is scaled to a square of the rule's own pixel size (autosize) or
                    // the converted default uniform size.
                    boolean autosize = ( icoDesc.flags & 0x40 ) != 0;
                    boolean custom = ( icoDesc.flags & 0x80 ) != 0;

                    // Size of the loaded bitmap
                    icoDesc.iconOffsetX = bmap.getWidth();
                    icoDesc.iconOffsetY = bmap.getHeight();

                    if ( custom )
                    {
                        int w = PixelUtils.getPixels( icoDesc.customSize.width );
                        int h = PixelUtils.getPixels( icoDesc.customSize.height );

                        // If the converted custom size equals the loaded bitmap's size, the bitmap
                        // is used as is. For example, a 48x48 bitmap with a converted custom size
                        // of 48x48 is not rescaled, while 48x48 against 64x32 is.
                        if ( w == icoDesc.iconOffsetX && h == icoDesc.iconOffsetY )
                        {
                            icoDesc.icon = bmap; // No resizing needed
                        }
                        else
                        {
                            icoDesc.icon = Bitmap.createScaledBitmap( bmap, w, h, true );
                        }
                    }
                    else
                    {
                        // Resize according to the uniform icon size setting
                        int pixelSize;
                        if ( autosize )
                        {
                            pixelSize = icoDesc.iconPixelSize;
                        }
                        else
                        {
                            pixelSize = PixelUtils.getPixels( LocationDisplayRule.defaultIconUniformSize );
                        }
                        icoDesc.icon = Bitmap.createScaledBitmap( bmap, pixelSize, pixelSize, true );
                    }

                    Bitmap scaled = icoDesc.icon;
                    if ( scaled != null )
                    {
                        icoDesc.iconWidth = scaled.getWidth();
                        icoDesc.iconHeight = icoDesc.icon.getHeight();
                    }
                    else
                    {
                        icoDesc.iconHeight = 0;
                        icoDesc.iconWidth = 0;
                    }

                    // The loaded bitmap replaces any resource icon and tint the rule had before.
                    icoDesc.clearFlag( 8 );
                    icoDesc.iconResourceId = Integer.MIN_VALUE;
                    icoDesc.iconTintColor = 0;
                    continue;
                }

                hadErrors = true;
            }

            if ( destroyed )
            {
                return;
            }
        }

        if ( resultHandler != null )
        {
            // An error is reported if no bitmaps arrived or any queued rule had none.
            resultHandler.onResultReady( bitmapsData != null && !hadErrors
                                         ? null
                                         : new SdkError( 4000, "MapControl: Error setting loading display rule icons" ) );
        }
    }

    /**
     * Shared handler for all four camera events. Nothing beyond the flag is done outside map
     * state.
     */
    final void onCameraChanged( int eventId, int reason )
    {
        boolean refreshMarkers = true;

        if ( eventId == EVENT_ID_CAMERA_MOVE_STARTED )
        {
            // It is set before the state check. In map state readCameraPosition clears it again a
            // few lines below, so it stays set only outside map state.
            skipNextCameraEvent = true;
        }

        if ( !isInMapState() )
        {
            return;
        }

        CameraPosition mapCamera = readCameraPosition();
        LatLng mapCameraPos = mapCamera.target;
        float currentZoom = mapCamera.zoom;
        double crntLatitude = mapCameraPos.latitude;
        double crntLongitude = mapCameraPos.longitude;

        boolean updateCurrentPos;
        boolean updateBuilding;

        // Only idle and cancel events detect buildings. MOVE_STARTED records the move reason and
        // position; MOVE records nothing.
        switch ( eventId )
        {
            case EVENT_ID_CAMERA_MOVE_STARTED:
            {
                lastCameraMoveReason = reason;
                updateCurrentPos = true;
                updateBuilding = false;
                break;
            }
            case EVENT_ID_CAMERA_MOVE:
            {
                updateCurrentPos = false;
                updateBuilding = false;
                break;
            }
            default:
            {
                updateCurrentPos = true;
                updateBuilding = true;
                break;
            }
        }

        if ( updateCurrentPos )
        {
            lastLatitude = crntLatitude;
            lastLongitude = crntLongitude;
        }

        LatLngBounds viewBounds = googleMap.getProjection().getVisibleRegion().latLngBounds;

        if ( updateBuilding )
        {
            VenueManager vf = SdkController.getCurrentVenues();
            if ( SdkController.getBuildings() != null && vf != null )
            {
                // This is the first of two building detections per idle or cancel. The second
                // below runs only when no marker was clicked and no search is shown.
                findBuildingAtCameraTarget( googleMap, building -> MapControl.this.applySelectedBuilding( building ) );
            }
        }

        boolean isSearching = getState() == STATE_SEARCH;

        // After a marker click, or for MOVE_STARTED and MOVE events, this whole block is skipped.
        // The building detection above still ran for idle and cancel events.
        if ( updateBuilding && !markerClicked )
        {
            FloorSelector floorSelect = getFloorSelector();
            if ( floorSelect != null )
            {
                floorSelect.onMapZoomLevelChanged( currentZoom );
            }

            // Active locations are not collected while search results are shown
            if ( !isSearching )
            {
                SearchQuery query = getOrCreateQuery();

                BoundingBox mapExtend = query.getMapExtend();
                if ( mapExtend != null )
                {
                    // The query's extent object is updated in place.
                    mapExtend.update( viewBounds );
                }
                else
                {
                    query.setMapExtend( new BoundingBox( viewBounds ) );
                }

                query.setTypes( displayRules.getVisibleRuleNames( currentZoom ) );

                VenueManager vf = SdkController.getCurrentVenues();
                BuildingCollection bf = SdkController.getBuildings();

                refreshLocations();

                if ( bf != null && vf != null )
                {
                    findBuildingAtCameraTarget( googleMap, building -> MapControl.this.applyBuildingChange( building ) );
                }
            }
        }
        else
        {
            markerClicked = false;
            // Floor markers are then refreshed on moves only while search results are shown. Idle
            // and cancel events without a marker click always refresh them below.
            refreshMarkers = isSearching;
        }

        lastZoom = currentZoom;

        //
        // Perform tile cache cleaning here
        //

        if ( FloorTileProvider.isCacheEnabled() && NetworkUtils.isOnline() )
        {
            // This runs for every camera event in map state, including each MOVE, while caching is
            // enabled and the device is online. It empties the cache of every floor overlay and
            // the shared FloorTileProvider cache.
            int size = tileOverlays.size();
            while ( --size >= 0 )
            {
                TileOverlay tileOverlay = tileOverlays.valueAt( size );
                if ( tileOverlay != null )
                {
                    tileOverlay.clearTileCache();
                }
            }

            FloorTileProvider.clearCache();
        }

        if ( refreshMarkers )
        {
            updateFloorMarkers();
        }
    }

    final void showWatermark()
    {
        Context appContext = getContextOrNull();
        if ( appContext == null )
        {
            return;
        }

        watermarkView = LayoutInflater
                .from( appContext )
                .inflate(
                        LayoutIds.misdk_control_watermark,
                        null,
                        false );

        ImageView wmarkView = (ImageView) watermarkView.findViewById( ViewIds.mp_watermark );
        // In right-to-left layouts the watermark is aligned to the start side.
        if ( appContext.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL )
        {
            wmarkView.setScaleType( ImageView.ScaleType.FIT_START );
        }

        View container = mapContainer;
        // Without a container the watermark is inflated but not attached.
        if ( container != null )
        {
            ( (ViewGroup) container ).addView( watermarkView );
        }
    }

    /**
     * positionResult must not be null; updatePosition filters null results.
     */
    final void onPositionResult( PositionResult positionResult )
    {
        final Context activityOrFragment = getContextOrNull();

        if ( activityOrFragment == null )
        {
            return;
        }

        if ( positionMarker != null && googleMap != null )
        {
            // Negative probabilities are clamped to 0.
            double probability = Math.max( 0.0, positionResult.getProbability() );

            GeoPoint2 markerPosition = positionResult.getPoint();
            if ( markerPosition != null )
            {
                // The floor is written into the result's own point as its z value before the point
                // is drawn.
                markerPosition.setZ( positionResult.getFloor() );
            }

            ( (Activity) activityOrFragment ).runOnUiThread(
                    () -> applyUserPosition( markerPosition, probability ) );
        }
    }

    private void applyUserPosition( GeoPoint2 position, double probability )
    {
        drawUserPosition( positionMarker, position, probability );
    }

    private void updateUserPosition( UserPosition userMarker )
    {
        if ( userMarker != null )
        {
            drawUserPosition( userMarker, userMarker.getPoint(), userMarker.getProbability() );
            return;
        }
        // After onDestroy positionMarker is null, and drawUserPosition returns at once.
        drawUserPosition( null, null, 1.0 );
    }

    /**
     * Update the user position marker to the given position
     *
     * @param userMarker   The user marker instance
     * @param pPosition    The new position of the user marker
     * @param pProbability The probability of the position being correct
     */
    private void drawUserPosition( UserPosition userMarker, GeoPoint2 pPosition, double pProbability )
    {
        if ( userMarker == null )
        {
            return;
        }

        boolean hasFloorIndex = true;
        // A latitude or longitude of exactly 0.0 counts as no position. A point on the equator or
        // the prime meridian is handled like a null point: the marker is not moved and it is
        // hidden.
        boolean isValidPosition = pPosition != null &&
                                  Double.compare( pPosition.getLng(), 0.0 ) != 0 &&
                                  Double.compare( pPosition.getLat(), 0.0 ) != 0;

        PositionResult pRes = lastPosition;
        Location loc = pRes != null
                       ? pRes.getAndroidLocation()
                       : null;
        float orientation = 0.0f;
        boolean hasBearing;
        if ( loc != null )
        {
            hasBearing = loc.hasBearing();
            if ( hasBearing )
            {
                orientation = loc.getBearing();
            }
        }
        else
        {
            hasBearing = false;
        }

        Marker marker = userMarker.getMarker();
        if ( marker == null )
        {
            // Initialize the positioning marker; the actual position is updated lower down
            userMarker.setType( "MY-LOCATION" );
            // A marker with no valid position is created at 0,0. It stays hidden there, since that
            // point is not a valid position.
            userMarker.setPosition( isValidPosition ? pPosition : new GeoPoint2( 0.0, 0.0 ) );
            userMarker.addToMap( googleMap, displayRules.getRule( "MY-LOCATION" ), false );

            marker = userMarker.getMarker();
            if ( marker != null )
            {
                marker.setFlat( true );
                marker.setAnchor( 0.5f, 0.5f );
            }
        }

        // The user marker is faded out when displaying a different floor than the user's floor
        int markerZIndex = userMarker.getFloorIndex();
        // Integer.MIN_VALUE means the user's floor is unknown; such a marker is never faded.
        if ( markerZIndex == Integer.MIN_VALUE )
        {
            hasFloorIndex = false;
        }

        int currentFloorIndex = getCurrentFloorIndex();
        if ( marker != null )
        {
            if ( hasFloorIndex && markerZIndex != currentFloorIndex )
            {
                // The marker is drawn at half opacity while another floor than the user's is
                // shown.
                marker.setAlpha( 0.5f );
            }
            else
            {
                marker.setAlpha( 1.0f );
            }

            // Rotation is taken from the last Android location's bearing. Without a bearing, the
            // previous rotation is kept.
            if ( hasBearing )
            {
                marker.setRotation( orientation );
            }
        }

        userMarker.setProbability( pProbability );
        if ( isValidPosition )
        {
            userMarker.animatePosition( pPosition );
        }

        // Both the showUserPosition switch and a valid point are needed to show the marker.
        if ( showUserPosition && isValidPosition )
        {
            userMarker.show();
        }
        else
        {
            userMarker.hide();
        }

        // While tracking, each valid update moves the camera to the user.
        if ( isValidPosition && tracking )
        {
            googleMap.animateCamera( CameraUpdateFactory.newLatLng( userMarker.getLatLng() ) );
        }
    }

    private void navigateToLocation( MapLocation location, boolean animated )
    {
        // The zoom to 19 is always animated. The animated flag applies only to the search result
        // camera move at the end.
        CameraHelper.updateCameraZoom( googleMap,
                                       readCameraPosition(),
                                       location.getPoint(),
                                       19.0f,
                                       true );

        // Ensure that the floor selector is pointing to the location's floor
        selectFloor( location.getFloorIndex() );

        displaySearchResults( Collections.singletonList( location ), animated );
    }

    /**
     * Returns false without a context, without a map, or when only nulls were given. True means
     * the search was started, not finished.
     */
    private boolean searchLocations(
            List<MapLocation> inputLocations,
            boolean animate,
            int padding,
            boolean displayInfoWndw,
            CameraUpdate callUpdate,
            int duration,
            GoogleMap.CancelableCallback callback )
    {
        if ( getContextOrNull() == null )
        {
            if ( Logger.isDebugMode() )
            {
                Logger.LogE( TAG, "displaySearchResults() - Context is null" );
            }
            return false;
        }

        if ( googleMap == null )
        {
            if ( Logger.isDebugMode() )
            {
                Logger.LogE( TAG, "displaySearchResults() - Google Map is null" );
            }
            return false;
        }

        // Remove any null references from the location collection
        int idx = 0, mx = inputLocations.size();
        // Nulls are removed in place from the caller's list, so a list that holds a null must be
        // modifiable. For example, with [A, null, B] the null at idx 1 is removed, idx steps back
        // to 0 and forward to 1, mx drops to 2, and B is checked next.
        while ( idx < mx )
        {
            if ( inputLocations.get( idx ) == null )
            {
                inputLocations.remove( idx );
                --idx;
                --mx;
            }
            ++idx;
        }

        if ( inputLocations.isEmpty() )
        {
            if ( Logger.isDebugMode() )
            {
                Logger.LogW( TAG, "displaySearchResults() - inputLocations collection is empty" );
            }
            return false;
        }

        showInfoWindowOnSearch = displayInfoWndw;
        // STATE_MAP is set before the search starts, so a previous search state does not block
        // anything meanwhile.
        setState( STATE_MAP );

        Thread previous = searchThread;
        // A running search thread is interrupted. A UI task it already posted still runs.
        if ( previous != null && previous.isAlive() )
        {
            searchThread.interrupt();
        }

        // The thread only posts the work to the UI thread, where markers and camera are changed.
        searchThread =
                new RunnableThread( () ->
                                            MapControl.this.runSearchOnUi( inputLocations,
                                                                           animate, padding,
                                                                           callUpdate,
                                                                           duration,
                                                                           callback ) );
        searchThread.start();
        return true;
    }

    private void showSearchResults(
            List<MapLocation> clonedList,
            CameraUpdate cameraUpdate,
            int padding,
            Context context,
            boolean animate,
            int duration,
            GoogleMap.CancelableCallback callback )
    {
        // Clear what is left from the previous search.
        for ( MapLocation onScreenLocation: searchResults )
        {
            if ( onScreenLocation != null && onScreenLocation.getMarker() != null )
            {
                onScreenLocation.getMarker().setVisible( false );
            }
        }

        // The old results are hidden and the selection cleared before the list is rebuilt.
        clearSelection();

        searchResults.clear();
        if ( clonedList.size() > 0 )
        {
            // From here on updateActiveLocations stops rebuilding active locations and
            // onCameraChanged stops collecting them. That lasts until clearMap or a new search
            // puts the state back to STATE_MAP.
            setState( STATE_SEARCH );

            // Hide the active locations while search results are shown
            dataLock.lock();
            // Active markers are hidden while holding the static dataLock, which all MapControl
            // instances share.
            for ( MapLocation item: activeLocations )
            {
                Marker marker = item.getMarker();
                if ( marker != null )
                {
                    marker.hideInfoWindow();
                    marker.setVisible( false );
                }
            }
            dataLock.unlock();

            GoogleMap map = googleMap;
            if ( map == null )
            {
                return;
            }

            RuleManager rMgr = displayRules;

            // Only show markers on the current floor index
            int floorZIndex = getCurrentFloorIndex();

            LatLngBounds.Builder builder = LatLngBounds.builder();

            for ( MapLocation loc1: clonedList )
            {
                builder.include( loc1.getLatLng() );

                String locationId = loc1.getId();

                // Each search results marker gets tagged with its location's id.
                Marker marker = loc1.getMarker();
                // New markers start hidden and are tagged with the location id, which getLocation
                // relies on.
                if ( marker == null )
                {
                    marker = map.addMarker(
                            new MarkerOptions().
                                    position( loc1.getLatLng() ).
                                    title( loc1.getName() ).
                                    visible( false ) );
                    marker.setTag( locationId );
                    loc1.setMarker( marker );
                }

                // Setup the display rule for this marker (if this location hasn't been set up yet)
                if ( !loc1.isMarkerSetup() )
                {
                    LocationDisplayRule dRule = rMgr.getRule( loc1.getType() );
                    if ( dRule != null )
                    {
                        MarkerIcons.applyDisplayRuleToMarker( dRule, marker, loc1 );
                        loc1.setMarkerAsSetup( true );
                    }
                }

                // A location whose type has no display rule gets no marker setup and is left out
                // of searchResults. Its point still widens the camera bounds built above.
                if ( loc1.isMarkerSetup() )
                {
                    // Only results on the current floor are visible. updateFloorMarkers toggles
                    // them when the floor changes.
                    marker.setVisible( floorZIndex == loc1.getFloorIndex() );
                    searchResults.add( loc1 );
                }
            }

            if ( googleMap != null )
            {
                // For multiple locations we create a LatLngBounds to fit
                if ( cameraUpdate == null )
                {
                    // A padding of 0 selects the padding from the dimension resource.
                    int boundsPadding = padding != 0
                                        ? padding
                                        : context.getResources().getDimensionPixelSize( DimenIds.misdk_camera_animate_bbox_padding );
                    cameraUpdate = CameraUpdateFactory.newLatLngBounds(
                            builder.build(),
                            boundsPadding );
                }

                if ( animate )
                {
                    // A duration of 0 leaves the animation length to Google Maps. The callback,
                    // when given, is passed along either way.
                    if ( duration == 0 && callback == null )
                    {
                        googleMap.animateCamera( cameraUpdate );
                        return;
                    }
                    if ( duration == 0 )
                    {
                        googleMap.animateCamera( cameraUpdate, callback );
                        return;
                    }
                    googleMap.animateCamera( cameraUpdate, duration, callback );
                    return;
                }
                googleMap.moveCamera( cameraUpdate );
            }
        }
    }

    private void updateActiveLocations( List<MapLocation> locations, ResultCallback3 handler )
    {
        // In search state the id map from the previous update is kept. The hide pass and the list
        // swap below still run with it.
        if ( getState() != STATE_SEARCH )
        {
            RuleManager rmgr = displayRules;
            locationsById.clear();
            HashMap<String, MapLocation> byId = locationsById;
            float zoom = readCameraPosition().zoom;
            int currentFloorIndex = getCurrentFloorIndex();
            GoogleMap map = googleMap;
            int size = locations.size();
            for ( int i = 0; i < size; i++ )
            {
                MapLocation loc = locations.get( i );
                if ( loc != null )
                {
                    String id = loc.getId();
                    LocationFeature baseLocation = (LocationFeature) loc;
                    int rFlags = baseLocation.rFlags;
                    if ( loc.getMarker() == null )
                    {
                        // Markers are created hidden; updateView decides visibility.
                        Marker marker = map.addMarker( new MarkerOptions().position( loc.getLatLng() ).title( loc.getName() )
                                                                          .visible( false ) );
                        marker.setTag( id );
                        loc.setMarker( marker );
                    }

                    String type = loc.getType();
                    // Any of the 0x5f bits in rFlags discards the cached rule. rFlags is reset to
                    // 0 further down, once this location has been processed.
                    LocationDisplayRule displayRule = loc.getDisplayRule();
                    // A pending refresh forces the display rule to be looked up again
                    if ( ( rFlags & 0x5f ) != 0 )
                    {
                        displayRule = null;
                    }
                    if ( displayRule == null )
                    {
                        // Rules named after the location id win. setupLocationDisplayRules names
                        // location-specific rules by id; without one, the rule for the location's
                        // type is used.
                        displayRule = rmgr.getRule( id );
                        if ( displayRule == null )
                        {
                            displayRule = rmgr.getRule( type );
                        }
                        loc.setDisplayRule( displayRule );
                    }

                    // The location is redrawn only if its rule is visible and either the zoom
                    // reaches the rule's on level or the location is already visible.
                    if ( displayRule != null && displayRule.isVisible() &&
                         ( zoom >= displayRule.getZoomLevelOn() || loc.isVisible() ) )
                    {
                        loc.updateView( map, currentFloorIndex );
                    }

                    if ( rFlags != 0 )
                    {
                        baseLocation.rFlags = 0;
                    }
                    byId.put( id, loc );
                }
            }
        }

        // Hide the previously active locations that are no longer active
        HashMap<String, MapLocation> byId = locationsById;
        List<MapLocation> previous = activeLocations;
        MapLocation selection = selectedLocation;
        if ( selection == null )
        {
            // With no selection, every previously active location missing from the new set is
            // hidden.
            for ( MapLocation loc: previous )
            {
                if ( loc != null && !byId.containsKey( loc.getId() ) && loc.isVisible() )
                {
                    loc.setVisible( false );
                }
            }
        }
        else
        {
            // The selected location stays visible even when it is no longer in the active set.
            for ( MapLocation loc: previous )
            {
                if ( !byId.containsKey( loc.getId() ) && loc.isVisible() && selection != loc )
                {
                    loc.setVisible( false );
                }
            }
        }

        // The new list replaces the old one entirely. Getters that handed out activeLocations see
        // the new contents.
        activeLocations.clear();
        activeLocations.addAll( locations );
        if ( handler != null )
        {
            handler.onResult();
        }
    }

    /**
     * Creates the built-in floor selector
     */
    private void initFloorSelector( boolean initAutoRefresh )
    {
        Context context = getContextOrNull();
        if ( context != null )
        {
            // The built-in selector gets floorListener, so its floor changes go through
            // onFloorSelected.
            floorSelector = new MIMapFloorSelector( context );
            floorSelector.setOnFloorSelectedListener( floorListener );

            View container = mapContainer;
            if ( container != null )
            {
                floorSelector.addToView( (ViewGroup) container );
            }

            if ( initAutoRefresh )
            {
                updateFloorSelectorList( true );
            }
        }
    }

    private void setFloorAndRefresh( int index, boolean forceRefresh )
    {
        FloorSelector fs = floorSelector;
        // The floor changes only when the selector allows automatic floor changes or the call is
        // forced, and only when the floor differs or the call is forced. For example,
        // setFloorAndRefresh(2, false) on floor 2 only updates the outline.
        if ( fs != null &&
             ( fs.isAutoFloorChangeEnabled() || forceRefresh ) &&
             ( floorSelector.getCurrentFloorIndex() != index || forceRefresh ) )
        {
            floorSelector.setFloor( index );
        }

        updateBuildingOutlineForFloor();
    }

    /**
     * Assigns a click listener to markers with the given marker's tag
     *
     * @param marker   the marker which ought to have the listener
     * @param listener the listener to invoke when a marker with that tag is clicked
     */
    final void registerMarkerClickListener( Marker marker, GoogleMap.OnMarkerClickListener listener )
    {
        Object markerTag = marker.getTag();
        if ( markerTag != null )
        {
            String key = (String) markerTag;

            // The newest listener replaces any previous one for the same tag
            if ( markerClickListeners.size() > 0 )
            {
                // The newest listener replaces any earlier one for the same tag. Markers sharing a
                // tag share one listener.
                markerClickListeners.remove( key );
            }
            markerClickListeners.put( key, listener );
        }
    }

    /**
     * Set the {@link Building} currently being displayed by the {@link GoogleMap} object.
     *
     * @param pBuilding The new building to be set
     */
    private void setCurrentBuilding( Building pBuilding )
    {
        previousBuilding = currentBuilding;

        // The listener fires only on a change: null to a building, a building to null, or a
        // different id. Setting the same building again, or null twice, does not notify.
        boolean isNewBuilding = pBuilding != null;
        boolean hasBuilding = previousBuilding != null;
        boolean otherBuilding = isNewBuilding && hasBuilding ? !pBuilding.getId().equals( previousBuilding.getId() ) : false;

        if ( isNewBuilding != hasBuilding || otherBuilding )
        {
            BuildingFoundListener l = buildingListener;
            if ( l != null )
            {
                l.onBuildingFoundAtCameraTargetListener( pBuilding );
            }
        }

        currentBuilding = pBuilding;
        updateBuildingOutlineForFloor();
    }

    /**
     * Informs the given listener of the building closest to the camera target of the given map
     *
     * @param map            a {@link GoogleMap} object reference
     * @param buildingFinder the listener to be notified
     */
    private void findBuildingAtCameraTarget( GoogleMap map, BuildingFoundListener buildingFinder )
    {
        if ( map == null )
        {
            buildingFinder.onBuildingFoundAtCameraTargetListener( null );
            return;
        }

        // Only buildings inside the visible region are considered, and the one closest to the
        // camera target is chosen. With none, the finder gets null. The callback runs
        // synchronously.
        LatLngBounds mapBounds = map.getProjection().getVisibleRegion().latLngBounds;
        LatLng viewCenterCoordinate = map.getCameraPosition().target;
        closestBuilding = null;

        BuildingCollection buildingsDataSource = SdkController.getBuildings();
        if ( buildingsDataSource != null )
        {
            List<Building> buildingsInBounds = buildingsDataSource.getBuildingsInBounds( mapBounds );
            if ( buildingsInBounds != null && !buildingsInBounds.isEmpty() )
            {
                closestBuilding = BuildingCollection.getBuildingClosestToCameraTarget( viewCenterCoordinate, buildingsInBounds );
            }
        }
        buildingFinder.onBuildingFoundAtCameraTargetListener( closestBuilding );
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
     * one, such as the main thread.
     */
    static void scheduleInfoWindow( MapLocation location )
    {
        // Delay the infoWindow display to ensure the marker is displayed when we show the InfoWindow.
        new Handler().postDelayed( () -> showMarkerInfoWindow( location ), 100L );
    }

    /**
     * Does nothing without a map; reads the camera zoom on each call.
     */
    private void updateBuildingOutline( Building pBuilding, final int pZIndex )
    {
        if ( googleMap == null )
        {
            return;
        }

        CameraPosition camPos = readCameraPosition();

        // An outline is drawn only when there is a building, outlines are enabled, and the camera
        // zoom is at or above outlineZoomLevel. Otherwise the remembered building and floor are
        // reset, so the next qualifying call draws again.
        if ( pBuilding != null && buildingOutlineEnabled && !( camPos.zoom < outlineZoomLevel ) )
        {
            String pid = pBuilding.getId();

            // If this is the already shown combination of building and floor - we don't need to do anything.
            if ( pid.equals( outlineBuildingId ) && pZIndex == outlineFloorIndex && outlineShown )
            {
                return;
            }

            // These are recorded before drawing. If the floor has no geometry nothing is drawn and
            // outlineShown stays false, so the next call for the same building and floor tries
            // again.
            outlineBuildingId = pid;
            outlineFloorIndex = pZIndex;

            Polygon pgon = outlinePolygon;
            if ( pgon != null )
            {
                // Remove the currently shown outline
                pgon.remove();
                outlineShown = false;
            }

            BuildingOverlay bol = pBuilding.getFloorByZIndex( pZIndex );
            if ( bol != null && bol.getGeometry() != null )
            {
                // The key joins the building id and the floor index as text. For example, building
                // "abc" on floor 10 gives "abc10".
                String cacheKey = pid + pZIndex;
                // The cache exists here because buildingOutlineEnabled is set only by
                // showBuildingOutline, which creates it first.
                PolygonOptions opts = outlineOptionsCache.get( pid + pZIndex );
                if ( opts == null )
                {
                    List<List<LatLng>> outlineLatLng = bol.getOutlineAsLatLngList();
                    if ( outlineLatLng != null && outlineLatLng.size() > 0 )
                    {
                        opts = new PolygonOptions();
                        opts.fillColor( Color.TRANSPARENT );
                        opts.strokeColor( outlineStrokeColor );
                        opts.zIndex( 9999.f ); // Extremely high zIndex value

                        int size = outlineLatLng.size();

                        // The first ring is the outer ring, the following ones are holes
                        opts.addAll( outlineLatLng.get( 0 ) );
                        if ( size > 1 )
                        {
                            for ( int count = 1; count < size; count++ )
                            {
                                opts.addHole( outlineLatLng.get( count ) );
                            }
                        }

                        outlineOptionsCache.put( cacheKey, opts );
                    }
                }

                if ( opts != null )
                {
                    outlinePolygon = googleMap.addPolygon( opts );
                    outlineShown = true;
                }
            }
            return;
        }

        outlineBuildingId = null;
        outlineFloorIndex = Integer.MIN_VALUE;
    }

    /**
     * Returns false when the style is already set or the default venue rejects it.
     */
    private boolean setMapStyleInternal( FolderEntry style )
    {
        FolderEntry crntStyle = this.mapStyle;
        // Setting the style already in use returns false, so setMapStyle logs it as not applied
        // and the floor tiles are not refreshed.
        if ( crntStyle != null && crntStyle.equals( style ) )
        {
            return false;
        }

        VenueManager venueMgr = SdkController.getCurrentVenues();
        Venue dvenue;
        boolean isValidStyle;
        if ( venueMgr != null && ( dvenue = venueMgr.getDefaultVenue() ) != null )
        {
            isValidStyle = dvenue.isMapStyleValid( style );
        }
        else
        {
            isValidStyle = false;
        }

        if ( isValidStyle )
        {
            // Tile overlays are removed on the UI thread, so the next showFloorTiles uses the new
            // style.
            this.mapStyle = style;

            Context activityOrFragment = getContextOrNull();
            if ( activityOrFragment != null && googleMap != null )
            {
                // Invalidate the shown tile overlays, so the new style is used
                activeTileOverlay = null;
                if ( tileOverlays != null )
                {
                    ( (Activity) activityOrFragment ).runOnUiThread( this::removeTileOverlays );
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Display the floor tiles of a certain floor level on the GoogleMap canvas object
     *
     * @param floorZIndex the floor level as an integer value
     */
    final void showFloorTiles( int floorZIndex )
    {
        // One overlay per floor is kept. Switching floors hides the active one and reuses a cached
        // overlay when the floor has one.
        TileOverlay oldOverlay = activeTileOverlay;
        if ( oldOverlay != null )
        {
            oldOverlay.setVisible( false );
        }

        TileOverlay cached = tileOverlays.get( floorZIndex );
        if ( cached != null )
        {
            activeTileOverlay = cached;
            activeTileOverlay.setVisible( true );
            return;
        }

        VenueManager venueManager = SdkController.getCurrentVenues();
        if ( venueManager != null && googleMap != null )
        {
            Venue venue = venueManager.getDefaultVenue();
            if ( venue != null )
            {
                FolderEntry style = resolveMapStyle();

                // New overlays take the style and tile size current at creation. A later change
                // takes effect only after the overlays are cleared.
                FloorTileProvider tileProvider = new FloorTileProvider( venue, style, floorZIndex, tileSize );

                TileOverlayOptions options = new TileOverlayOptions().
                        tileProvider( tileProvider ).
                        fadeIn( false ).
                        visible( true );

                activeTileOverlay = googleMap.addTileOverlay( options );
                tileOverlays.put( floorZIndex, activeTileOverlay );
                tileProviders.put( floorZIndex, tileProvider );
            }
        }
    }

    private void onLocationsReady( List<MapLocation> locations, SdkError error )
    {
        // Errors and null results are ignored; the previous active locations stay.
        if ( locations != null )
        {
            final Context activityOrFragment = getContextOrNull();
            if ( activityOrFragment != null )
            {
                ( (Activity) activityOrFragment ).runOnUiThread(
                        () -> MapControl.this.updateActiveLocations( locations, (ResultCallback3) null ) );
            }
        }
    }

    private void runSearchOnUi(
            List<MapLocation> originalList,
            boolean animate,
            int padding,
            CameraUpdate cameraUpdate,
            int duration,
            GoogleMap.CancelableCallback callback )
    {
        final Context activityOrFragment = getContextOrNull();
        // Runs on the search thread and hands the work to the UI thread.
        if ( activityOrFragment != null )
        {
            ( (Activity) activityOrFragment ).runOnUiThread(
                    () ->
                            MapControl.this.showSearchResults( originalList,
                                                               cameraUpdate,
                                                               padding,
                                                               activityOrFragment,
                                                               animate,
                                                               duration,
                                                               callback ) );
        }
    }

    /**
     * Called when the activity is informed that we are running out of RAM.
     */
    public final void onLowMemory()
    {
    }

    /**
     * Notifies MapControl that its holding activity is pausing its execution.
     */
    public final void onPause()
    {
    }

    /**
     * Instruct the MapControl to restore its state from the given Bundle.
     *
     * @param savedState the Bundle where the saved state is stored
     */
    public final void onRestoreInstanceState( Bundle savedState )
    {
    }

    /**
     * Notifies MapControl that its holding activity is resuming its execution.
     */
    public final void onResume()
    {
    }

    /**
     * Instruct the MapControl to save its state into the given Bundle.
     *
     * @param savedState the Bundle to be stored to the savedInstanceState
     */
    public final void onSaveInstanceState( Bundle savedState )
    {
    }

    /**
     * Notifies MapControl that its holding activity is starting.
     */
    public final void onStart()
    {
    }

    /**
     * Notifies MapControl that its holding activity is stopping its execution.
     */
    public final void onStop()
    {
    }
}
