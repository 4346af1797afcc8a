package com.quadarix.mapssdk;

import java.util.List;
import java.util.Locale;

/**
 * A query object that can be submitted to a Solution for search results
 */
@SuppressWarnings("unused")
public final class SearchQuery {
    public static final String BUILDING = "building";
    public static final String FLOOR = "floor";
    public static final String VENUE = "venue";
    public static final String NAME = "name";
    public static final String TYPE = "type";
    public static final String RELEVANCE = "relevance";
    public static final String ROOM_ID = "roomid";
    public static final String ASC = "asc";
    public static final String DESC = "desc";
    /**
     * NOT_SORTED and NO_ORDER are the builder's defaults for sortOrder and orderBy.
     */
    public static final String NOT_SORTED = "not_sorted";
    public static final String NO_ORDER = "no_order";
    /**
     * The three *_ALL constants are the same string, so a stored "all" cannot be traced back to
     * one constant. Venue and building default to it.
     */
    public static final String VENUE_ALL = "all";
    public static final String FLOOR_ALL = "all";
    public static final String BUILDING_ALL = "all";
    /**
     * Query modes are plain ints from 0 to 3. Neither the builder nor the query checks the value,
     * and the default is MODE_PREFER_OFFLINE.
     */
    public static final int MODE_PREFER_OFFLINE = 0;
    public static final int MODE_PREFER_ONLINE = 1;
    public static final int MODE_ONLY_ONLINE = 2;
    public static final int MODE_ONLY_OFFLINE = 3;
    final static String TAG = "b3";
    /**
     * A list of category names.
     */
    private List<String> categories;
    /**
     * A list of type names.
     */
    private List<String> types;
    /**
     * A bounding box for the map extent.
     */
    private BoundingBox mapExtend;
    /**
     * A point to search near.
     */
    private GeoPoint2 near;
    /**
     * The id of the wanted location
     */
    private String locationId;
    /**
     * The search word or words
     */
    private String query;
    /**
     * The maximum number of results that will be returned
     */
    private int maxResults;
    /**
     * The search radius around the "near" point.
     */
    private int radius;
    /**
     * A floor index.
     */
    private int floorIndex;
    /**
     * @deprecated Replaced with "floorIndex"
     */
    @Deprecated
    private int floor;
    /**
     * A venue name to search within.
     */
    private String venue;
    /**
     * A building name to search within.
     */
    private String building;
    /**
     * The field to order the search results by.
     */
    private String orderBy;
    /**
     * The sort order to use when ordering the search result.
     */
    private String sortOrder;
    /**
     * A zoom level for a map
     */
    private float zoomLevel;
    /**
     * Whether to include results from outside the solution area
     */
    private boolean includeOutsidePOI;
    /**
     * A language code.
     */
    private String language;

    /**
     * A Locale object, specifying language
     */
    private Locale locale;

    /**
     * A query mode for this query. Possible values: MODE_PREFER_OFFLINE, MODE_PREFER_ONLINE, MODE_ONLY_ONLINE, MODE_ONLY_OFFLINE
     */
    private int queryMode;
    /**
     * data_sync mode query
     */
    private boolean dataSync;

    /**
     * Takes the builder's fields by reference. The category and type lists are shared, so later
     * changes to them show up in this query. Unset numbers hold sentinels: Integer.MIN_VALUE for
     * floor, radius and maxResults, Integer.MAX_VALUE for floorIndex, and -1 for zoomLevel.
     */
    public SearchQuery(SearchQuery.Builder builder) {
        this.locale = builder.locale;
        this.language = builder.language;
        this.locationId = builder.locationId;
        this.floorIndex = builder.floorIndex;
        this.zoomLevel = builder.zoomLevel;
        this.queryMode = builder.queryMode;
        this.categories = builder.categories;
        this.types = builder.types;
        this.mapExtend = builder.mapExtend;
        this.near = builder.near;
        this.query = builder.query;
        this.maxResults = builder.maxResults;
        this.radius = builder.radius;
        this.floor = builder.floor;
        this.venue = builder.venue;
        this.orderBy = builder.orderBy;
        this.sortOrder = builder.sortOrder;
        this.building = builder.building;
        this.includeOutsidePOI = builder.includeOutsidePOI;
        this.dataSync = builder.dataSync;
    }


    /**
     * @return Building name
     */
    public final String getBuilding() {
        return building;
    }


    /**
     * @return List of strings containing category names
     */
    public final List<String> getCategories() {
        return categories;
    }


    /**
     * @return floor index of the selected floor
     * @deprecated Replaced with getFloorIndex()
     */
    @Deprecated
    public final int getFloor() {
        return floor;
    }


    /**
     * @return Integer containing Floorindex
     */
    public final int getFloorIndex() {
        return floorIndex;
    }


    /**
     * @return Language
     */
    public final String getLanguage() {
        return language;
    }


    /**
     * @return Locale information
     */
    @Deprecated
    public final Locale getLocale() {
        return locale;
    }


    /**
     * @return Location ID
     */
    public final String getLocationId() {
        return locationId;
    }


    /**
     * @return BoundingBox
     */
    public final BoundingBox getMapExtend() {
        return mapExtend;
    }


    /**
     * @return Maximum results
     */
    public final int getMaxResults() {
        return maxResults;
    }


    /**
     * @return Near point
     */
    public final GeoPoint2 getNear() {
        return near;
    }


    /**
     * @return Order by information
     */
    public final String getOrderBy() {
        return orderBy;
    }


    /**
     * @return Query string
     */
    public final String getQuery() {
        return query;
    }


    /**
     * @return Query mode (MODE_PREFER_OFFLINE || MODE_PREFER_ONLINE || MODE_ONLY_ONLINE || MODE_ONLY_OFFLINE)
     */
    public final int getQueryMode() {
        return queryMode;
    }


    /**
     * @return Search Radius - around the "near" point
     */
    public final int getRadius() {
        return radius;
    }


    /**
     * @return Sort order
     */
    public final String getSortOrder() {
        return sortOrder;
    }


    /**
     * @return List of strings containing type names
     */
    public final List<String> getTypes() {
        return types;
    }


    /**
     * @return Venue Name
     */
    public final String getVenue() {
        return venue;
    }


    /**
     * @return Zoom level
     */
    public final float getZoomLevel() {
        return zoomLevel;
    }


    /**
     * @return Whether to include results from outside the solution area
     */
    public final boolean isIncludeOutsidePOI() {
        return includeOutsidePOI;
    }


    /**
     * @param floor Selects which floor should be used
     * @deprecated Replaced by setFloorIndex
     */
    @Deprecated
    public final void setFloor(int floor) {
        this.floor = floor;
    }


    /**
     * @param floorIndex Selects which floor should be used
     */
    public final void setFloorIndex(int floorIndex) {
        this.floorIndex = floorIndex;
    }


    /**
     * @param mapExtend Setting a Bounding Box
     */
    public final void setMapExtend(BoundingBox mapExtend) {
        this.mapExtend = mapExtend;
    }


    /**
     * @param query The search parameter
     */
    public final void setQuery(String query) {
        // Unlike Builder.setQuery, this stores the text as given, with no lowercasing and no comma
        // or whitespace cleanup.
        this.query = query;
    }


    /**
     * @param types A list of type names
     */
    public final void setTypes(List<String> types) {
        this.types = types;
    }


    /**
     * Lists the parameters only in debug mode. maxResults and radius are left out at
     * Integer.MIN_VALUE, and floorIndex at Integer.MAX_VALUE. Venue, orderBy, sortOrder and
     * building always print, as "null" when unset. The query text, floor, zoom level, mode,
     * language, locale, location id and flags never appear.
     */
    @Override
    public final String toString() {
        if (Logger.isDebugMode()) {
            final char EOL = '\n';
            StringBuilder searchParameters = new StringBuilder();

            if (this.categories != null) {
                searchParameters.append("- categories: ").append(this.categories).append(EOL);
            }
            if (this.types != null) {
                searchParameters.append("- types: ").append(this.types).append(EOL);
            }
            if (this.mapExtend != null) {
                searchParameters.append("- mapextend: ").append(this.mapExtend.toUrlValue()).append(EOL);
            }
            if (this.near != null) {
                searchParameters.append("- near: ").append(this.near.getCoordinatesAsString()).append(EOL);
            }
            if (this.maxResults != Integer.MIN_VALUE) {
                searchParameters.append("- max: ").append(this.maxResults).append(EOL);
            }
            if (this.radius != Integer.MIN_VALUE) {
                searchParameters.append("- radius: ").append(this.radius).append(EOL);
            }
            if (this.floorIndex != Integer.MAX_VALUE) {
                searchParameters.append("- floorIndex: ").append(this.floorIndex).append(EOL);
            }
            searchParameters.append("- venue: ").append(this.venue).append(EOL);
            searchParameters.append("- orderBy: ").append(this.orderBy).append(EOL);
            searchParameters.append("- sortOrder: ").append(this.sortOrder).append(EOL);
            searchParameters.append("- building: ").append(this.building);

            return searchParameters.toString();
        } else {
            return super.toString();
        }
    }


    /**
     * @return Whether the dataSync mode query
     */
    public final boolean isDataSync() {
        return dataSync;
    }

    @SuppressWarnings({"unused", "UnusedReturnValue"})
    public static class Builder {
        // The sentinel defaults here are what toString and the query's getters report when a value
        // was never set.
        @Deprecated
        int floor = Integer.MIN_VALUE;
        String venue = VENUE_ALL;
        String building = BUILDING_ALL;
        String orderBy = NO_ORDER;
        String sortOrder = NOT_SORTED;
        List<String> categories;
        List<String> types;
        BoundingBox mapExtend;
        GeoPoint2 near;
        String query;
        int radius = Integer.MIN_VALUE;
        int maxResults = Integer.MIN_VALUE;
        int floorIndex = Integer.MAX_VALUE;
        float zoomLevel = -1.0f;
        boolean includeOutsidePOI = true;
        String language;
        Locale locale;
        int queryMode = SearchQuery.MODE_PREFER_OFFLINE;
        String locationId;
        boolean dataSync = false;

        // Each call builds a new query from the builder's current fields. Queries built from one
        // builder share its lists.
        public SearchQuery build() {
            return new SearchQuery(this);
        }


        public Builder setBuilding(String building) {
            this.building = building;
            return this;
        }


        public Builder setCategories(List<String> categories) {
            this.categories = categories;
            return this;
        }

        public Builder setDataSync(boolean dataSync) {
            this.dataSync = dataSync;
            return this;
        }


        /**
         * @deprecated Replaced with FloorIndex
         */
        @Deprecated
        public Builder setFloor(int floor) {
            this.floor = floor;
            return this;
        }


        public Builder setFloorIndex(int floorIndex) {
            this.floorIndex = floorIndex;
            return this;
        }


        public Builder setIncludeOutsidePOI(boolean includeOutsidePOI) {
            this.includeOutsidePOI = includeOutsidePOI;
            return this;
        }


        public Builder setLanguage(String language) {
            this.language = language;
            return this;
        }


        // Locale and language are stored separately, and setting one does not fill in the other.
        @Deprecated
        public Builder setLocale(Locale locale) {
            this.locale = locale;
            return this;
        }


        public Builder setLocationId(String locationId) {
            this.locationId = locationId;
            return this;
        }


        public Builder setMapExtend(BoundingBox mapExtend) {
            this.mapExtend = mapExtend;
            return this;
        }


        public Builder setMaxResults(int maxResults) {
            this.maxResults = maxResults;
            return this;
        }


        public Builder setNear(GeoPoint2 near) {
            this.near = near;
            return this;
        }


        public Builder setOrderBy(String orderBy) {
            this.orderBy = orderBy;
            return this;
        }


        // Null keeps the previous query. For example, "  Coffee, Shop\t\tBar " becomes "coffee
        // shop bar", and a single tab also becomes a space. Input that is blank becomes "", not
        // null. Locale.ROOT keeps lowercasing the same whatever the device locale.
        public Builder setQuery(String q) {
            if (q != null) {
                // Lowercase, turn commas into spaces and collapse runs of whitespace or tabs into a single space.
                this.query = q.trim().toLowerCase(Locale.ROOT)
                        .replace(",", " ")
                        .replaceAll("\\s{2,}|\\t+", " ")
                        .trim();
            }

            return this;
        }


        // Accepts any int, though only the MODE_* values 0 to 3 are defined.
        public Builder setQueryMode(int queryModeValue) {
            this.queryMode = queryModeValue;
            return this;
        }

        public Builder setRadius(int radius) {
            this.radius = radius;
            return this;
        }

        public Builder setSortOrder(String sortOrder) {
            this.sortOrder = sortOrder;
            return this;
        }


        public Builder setTypes(List<String> types) {
            this.types = types;
            return this;
        }


        public Builder setVenue(String venue) {
            this.venue = venue;
            return this;
        }


        public Builder setZoomLevel(float zoom) {
            this.zoomLevel = zoom;
            return this;
        }

    }

}
