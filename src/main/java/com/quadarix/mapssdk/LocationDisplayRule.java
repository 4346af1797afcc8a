package com.quadarix.mapssdk;

import android.graphics.Bitmap;
import android.text.TextUtils;

/**
 * Used to describe how a POI marker should be displayed. The locationDisplayRule is used to
 * set up how a POI should behave and how it should appear according to zoom 
 * level changes.
 * <p>
 * The LocationDisplayRule Object has the following functionality:
 * <p> - Control object visibility for a given zoom level.
 * <p> - Control label visibility by zoom level.
 * <p> - Display a label for an object.
 */
public final class LocationDisplayRule {
    static final String TAG = "a3";
    public static final int DEFAULT_ICON_UNIFORM_SIZE = 20;

    private String name = "";
    float zoomLevelOn = 0;
    float zoomLevelOff = 24; 

    Bitmap icon = null;
    String iconUrl = null;

    private String poiTypeDisplayRuleLabel = DEFAULT_POI_LABEL_TEMPLATE;
    /**
     * Starts visible with IS_SELECTED clear, so a rule from the default constructor shows no
     * label.
     */
    int flags = IS_VISIBLE;
    
    /**
     * Integer.MIN_VALUE stands for "no resource id".
     */
    int iconResourceId = Integer.MIN_VALUE;
    int iconTintColor = 0;

    int iconSize;
    /**
     * The marker size and anchor fields are written only by MarkerIcons.applyDisplayRuleToMarker.
     * No constructor sets or copies them.
     */
    float markerWidth;
    float markerHeight;
    float anchorX;
    float anchorY;

    /**
     * The uniform icon size in pixels.
     */
    int iconPixelSize;

    /**
     * The height of the icon.
     * <p> By default, this is set by {@link #iconSize} using {@link PixelUtils#getPixels(int)}
     * unless the user specifies otherwise using {@link LocationDisplayRuleBuilder#setIcon(Bitmap, int, int)}
     */
    int iconHeight;

    /**
     * The width of the icon.
     * <p> By default, this is set by {@link #iconSize} using {@link PixelUtils#getPixels(int)}
     * unless the user specifies otherwise using {@link LocationDisplayRuleBuilder#setIcon(Bitmap, int, int)}
     */
    int iconWidth;

    /**
     * The scale factor to be applied to the icon.
     * Default is 1.0 and can be changed using {@link LocationDisplayRuleBuilder#setIconScale(float)}
     */
    private float iconScale = 1.0f;

    int iconOffsetX;
    int iconOffsetY;

    Dimensions customSize;

    /**
     * 0 means no truncation in MarkerIcons. The builder constructor replaces 0 with
     * defaultLabelMaxCharLength.
     */
    int labelMaxCharLength;
    /**
     * These are process-wide defaults, read only when a rule is constructed. Changing them later
     * does not affect existing rules.
     */
    static int defaultLabelMaxCharLength;
    static int defaultIconUniformSize = DEFAULT_ICON_UNIFORM_SIZE;

    private float labelZoomFrom;
    private float labelZoomTo;

    public static final String DEFAULT_POI_LABEL_TEMPLATE = "{{name}}";

    public static final float DEFAULT_MAX_ZOOM = 24f;
    public static final float DEFAULT_MIN_ZOOM = 0f;
    
    /**
     * IS_SELECTED and HAS_LABEL share the value 0x1, so setting or clearing one also changes the
     * other.
     */
    private static final int IS_SELECTED = 0x00000001;      // Label is shown
    private static final int IS_VISIBLE = 0x00000002;       // Visibility flag
    /**
     * IS_BDRAWABLE is set for both bitmap and vector resources; IS_VDRAWABLE is added only for
     * vector ones.
     */
    static final int IS_BDRAWABLE = 0x00000004;     // Icon is a drawable resource
    static final int IS_VDRAWABLE = 0x00000008;     // Drawable resource is a vector drawable
    static final int IS_CUSTOMSIZE = 0x00000080;
    static final int IS_ICONSIZE = 0x00000040;
    static final int HAS_ICON_SCALE = 0x00000100;

    static final int HAS_LABEL = 0x00000001;        // Controls label visibility
    static final int HAS_LABEL_ZOOM = 0x00000010;   // Controls label zoom visibilty
    private static final int HAS_LABEL_ZOOM_TO = 0x00000020;
    /**
     * True when either a uniform or a custom size bit is set.
     */
    static final int HAS_CUSTOM_SIZE = IS_CUSTOMSIZE | IS_ICONSIZE;

    /**
     * Returns the location's name, or null when the location is null.
     */
    public static String getLabelContent(MapLocation mapLocation) {
        if (mapLocation != null) {
            return mapLocation.getName();
        }
        return null;
    }

    final void setVisible2(boolean visible) {
        if (visible) {
            setFlag(IS_VISIBLE);
        } else {
            clearFlag(IS_VISIBLE);
        }
    }

    /**
     * The label is trimmed. A blank label becomes null and turns the label off; any other label
     * turns it on.
     */
    final void setLabel2(String label) {
        if(label != null)
            label = label.trim();
        if(label != null && label.length() <= 0)
            label = null;
        poiTypeDisplayRuleLabel = label;
        if(label != null) {
            setFlag(IS_SELECTED);
        } else {
            clearFlag(IS_SELECTED);
        }
    }

    final void setFlag(int flag) {
        flags |= flag;
    }

    final void clearFlag(int flag) {
        flags &= ~flag;
    }

    /**
     * @return The icon bitmap
     */
    public final Bitmap getIcon() {
        return icon;
    }

    /**
     * @return the height of the label icon
     */
    public final int getIconHeight() {
        return iconHeight;
    }

    /**
     * @return the resource id of the icon
     */
    public final int getIconResourceId() {
        return iconResourceId;
    }

    /**
     * @return the tint color of the icon
     */
    public final int getIconTintColor() {
        return iconTintColor;
    }

    /**
     * @return the width of the label icon
     */
    public final int getIconWidth() {
        return iconWidth;
    }

    /**
     * @return max label length value
     */
    public final int getLabelMaxCharLength() {
        return labelMaxCharLength;
    }

    /**
     * @return label min zoom level
     */
    public final float getLabelZoomFrom() {
        // Returns 0 unless setLabelZoomFrom set HAS_LABEL_ZOOM, even if labelZoomFrom holds
        // another value.
        if ((flags & HAS_LABEL_ZOOM) != 0) {
            return labelZoomFrom;
        }
        return DEFAULT_MIN_ZOOM;
    }

    /**
     * @return label max zoom level
     */
    public final float getLabelZoomTo() {
        // Returns 24 unless setLabelZoomTo set HAS_LABEL_ZOOM_TO.
        if ((flags & HAS_LABEL_ZOOM_TO) != 0) {
            return labelZoomTo;
        }
        return DEFAULT_MAX_ZOOM;
    }

    /**
     * Return the name of the LocationDisplayRule
     * @return rule name
     */
    public final String getName() {
        return name;
    }

    /**
     * Gets the label to display on the per-poi level if the "showLabel" flag is true.
     * <p> The {{name}} and {{roomId}} tokens in the string are replaced by the name and room id
     * of the {@link MapLocation}.
     * <p> The default value is {@link #DEFAULT_POI_LABEL_TEMPLATE}
     */
    public final String getPoiTypeDisplayRuleLabel() {
        return poiTypeDisplayRuleLabel;
    }

    /**
     *
     * @return true if the label should be rendered, false otherwise.
     */
    public final boolean getShowLabel() {
        return (flags & IS_SELECTED) != 0;
    }

    /**
     * @return zoom level value, above which the POI is hidden
     */
    public final float getZoomLevelOff() {
        return zoomLevelOff;
    }

    /**
     * @return zoom level value, below which the POI is hidden
     */
    public final float getZoomLevelOn() {
        return zoomLevelOn;
    }

    /**
     * True if either IS_CUSTOMSIZE or IS_ICONSIZE is set.
     */
    public final boolean hasCustomSizeSet() {
        return (flags & HAS_CUSTOM_SIZE) != 0;
    }

    public final boolean isIconAVectorDrawable() {
        return (flags & IS_VDRAWABLE) != 0;
    }

    /**
     * Gets a value indicating whether the label should be shown for the poi.
     *
     * @return True if a label should be displayed, else false.
     */
    public final boolean isShowLabel() {
        // Reads the same bit as getShowLabel and HAS_LABEL.
        return (flags & IS_SELECTED) != 0;
    }

    public final boolean isVisible() {
        return (flags & IS_VISIBLE) != 0;
    }

    /**
     * Indicate whether this object should be visible at the given zoomLevel on the Map.
     * @param zoomLevel the Map camera zoom level
     * @return true if it should be displayed, else false
     */
    public final boolean show(float zoomLevel) {
        // Both ends are inclusive. If zoomLevelOn is above zoomLevelOff, for example 18 and 16, no
        // zoom level shows the POI.
        return (zoomLevel >= zoomLevelOn) && (zoomLevel <= zoomLevelOff);
    }

    @Override
    public final String toString() {
        return super.toString();
    }

    final void setName(String name) {
        // The name is trimmed; a null name throws NullPointerException.
        this.name = "" + name.trim();
    }

    /**
     * This constructor copies the arguments of the new object from the given rule.
     * The name of the copy gets a {@link System#nanoTime()} suffix.
     * @param locRule rule to copy
     */
    @Deprecated
    public LocationDisplayRule(LocationDisplayRule locRule) {
        this();
        // For example, "room" becomes "room" followed by the current nanoTime digits, so two
        // copies rarely share a name.
        this.name = locRule.getName() + System.nanoTime();
        this.zoomLevelOn = locRule.getZoomLevelOn();
        this.zoomLevelOff = locRule.getZoomLevelOff();
        this.icon = locRule.getIcon();
        this.iconUrl = locRule.iconUrl;
        this.poiTypeDisplayRuleLabel = locRule.poiTypeDisplayRuleLabel;
        this.flags = locRule.flags;
        this.iconResourceId = locRule.iconResourceId;
        this.iconTintColor = locRule.getIconTintColor();
        this.iconSize = locRule.iconSize;
        this.iconPixelSize = locRule.iconPixelSize;
        this.iconWidth = locRule.iconWidth;
        this.iconHeight = locRule.iconHeight;
        this.iconScale = locRule.iconScale;
        this.labelMaxCharLength = locRule.getLabelMaxCharLength();

        if (Logger.isDebugMode()) {
            validateZoomLevels();
        }
    }

    /**
     * Called only in debug mode. In release builds zoomLevelOn may exceed zoomLevelOff without any
     * check.
     */
    private void validateZoomLevels() {
        boolean validZoom = zoomLevelOn <= zoomLevelOff;
        Logger.Assert(validZoom, "ZoomLevelOn can't be smaller than ZoomLevelOff: zOn=" + zoomLevelOn + ", zOff=" + zoomLevelOff);
    }

    /**
     * This constructor copies the arguments of the new object from the local object *except the name*,
     * the name is set as the parameter provided.
     * @param name the rule name
     * @param locRule rule to copy
     */
    public LocationDisplayRule(String name, LocationDisplayRule locRule) {
        this();
        // A blank name is rejected only in debug mode. A null name throws NullPointerException at
        // trim in either mode.
        if (Logger.isDebugMode() && name.trim().length() == 0) {
            throw new IllegalArgumentException("LocationDisplayRule.Builder() Error: provided name can't be an empty string");
        }
        this.name = "" + name.trim();
        this.zoomLevelOn = locRule.zoomLevelOn;
        this.zoomLevelOff = locRule.zoomLevelOff;
        this.icon = locRule.icon;
        this.iconUrl = locRule.iconUrl;
        this.poiTypeDisplayRuleLabel = locRule.poiTypeDisplayRuleLabel;
        this.flags = locRule.flags;
        this.iconResourceId = locRule.iconResourceId;
        this.iconTintColor = locRule.iconTintColor;
        this.iconSize = locRule.iconSize;
        this.iconPixelSize = locRule.iconPixelSize;
        this.iconWidth = locRule.iconWidth;
        this.iconHeight = locRule.iconHeight;
        this.customSize = locRule.customSize;
        this.iconScale = locRule.iconScale;
        this.labelMaxCharLength = locRule.labelMaxCharLength;
        this.labelZoomFrom = locRule.labelZoomFrom;
        this.labelZoomTo = locRule.labelZoomTo;

        if (Logger.isDebugMode()) {
            validateZoomLevels();
        }
    }

    /**
     *
     * Creates a custom Size for the icon. Sets {@code customSize.width} as {@code width}
     * and {@code customSize.height} as {@code height}
     */
    final void setCustomSize(float width, float height) {
        setFlag(IS_CUSTOMSIZE);
        customSize = new Dimensions();
        customSize.width = (int) width;
        customSize.height = (int) height;

        // To set custom size we are internally using icon width and height to fit the icon size according to given width and height
        iconWidth = PixelUtils.getPixels(width);
        iconHeight = PixelUtils.getPixels(height);

        // Clear the uniform icon size
        iconPixelSize = 0;
        iconSize = 0;
    }

    static void setDefaultLabelMaxCharLength(int maxCharLength) {
        defaultLabelMaxCharLength = maxCharLength;
    }

    /**
     * Sets the scale factor for the icon.
     *
     * @param iconScale the float value by which to scale the icon
     */
    final void setIconScale2(float iconScale) {
        setFlag(HAS_ICON_SCALE);
        this.iconScale = iconScale;
    }

    static void setDefaultIconUniformSize(int iconUniformSize) {
        // Zero or negative values fall back to 20.
        defaultIconUniformSize = iconUniformSize > 0 ? iconUniformSize : DEFAULT_ICON_UNIFORM_SIZE;
    }
    
    /**
     * Copies the builder's values. For the icon size, the order of steps decides which size wins.
     */
    public LocationDisplayRule(LocationDisplayRuleBuilder builder) {
        this();
        this.name = builder.name;
        this.zoomLevelOn = builder.zoomLevelOn;
        this.zoomLevelOff = builder.zoomLevelOff;

        this.icon = builder.icon;
        this.iconUrl = builder.iconUrl;
        this.poiTypeDisplayRuleLabel = builder.label;
        this.flags = builder.flags;
        this.iconResourceId = builder.iconResourceId > Integer.MIN_VALUE ? builder.iconResourceId : Integer.MIN_VALUE;
        this.iconTintColor = builder.tintColor;     

        boolean hasIconSize = (flags & IS_ICONSIZE) != 0;
        boolean hasCustomSize = (flags & IS_CUSTOMSIZE) != 0;

        /*
            if hasIconSize is set then user has set a new size using setIconSize()
            else keep the default icon size set in the default constructor.
         */
        if (hasIconSize) {
            this.iconSize = builder.iconSize;
            iconPixelSize = PixelUtils.getPixels(iconSize);
            iconHeight = iconPixelSize;
            iconWidth = iconPixelSize;
            // Setting iconWidth, iconHeight = iconPixelSize makes it a square. In case user wants to set a custom size, this is reset below
        }
        if (hasCustomSize) {
            this.iconWidth = builder.iconWidth;
            this.iconHeight = builder.iconHeight;
        }

        // Copied unconditionally. A builder that never called setIconScale passes 0, not 1.0.
        this.iconScale = builder.iconScale;

        this.labelMaxCharLength = builder.labelMaxCharLength;
        // 0 means "use the process default", taken at construction time.
        if(this.labelMaxCharLength == 0)
            this.labelMaxCharLength = defaultLabelMaxCharLength;

        this.labelZoomFrom = builder.labelZoomFrom;
        this.labelZoomTo = builder.labelZoomTo;

        if (Logger.isDebugMode()) {
            validateZoomLevels();
        }
    }

    /**
     * Gives a square icon, defaultIconUniformSize converted by PixelUtils.getPixels, with the
     * {{name}} template and only IS_VISIBLE set.
     */
    public LocationDisplayRule() {
        iconSize = defaultIconUniformSize;
        iconPixelSize = PixelUtils.getPixels(iconSize);
        iconHeight = iconPixelSize;
        iconWidth = iconPixelSize;
    }

    /**
     * Builder pattern for creating a LocationDisplayRule object
     */
    public static final class LocationDisplayRuleBuilder {
        float zoomLevelOn = DEFAULT_MIN_ZOOM;
        float zoomLevelOff = DEFAULT_MAX_ZOOM;

        String iconUrl;
        Bitmap icon;
        int iconResourceId = Integer.MIN_VALUE;
        int tintColor;

        int iconSize;
        float iconScale;

        final String name;
        String label = DEFAULT_POI_LABEL_TEMPLATE;
        /**
         * Set in the constructor to IS_VISIBLE | HAS_LABEL. Because HAS_LABEL is IS_SELECTED,
         * labels are shown by default.
         */
        int flags;

        int labelMaxCharLength;
        float labelZoomFrom;
        float labelZoomTo;

        int iconWidth;
        int iconHeight;
        boolean labelEllipsis;
        boolean isCopy;
        TextUtils.TruncateAt ellipsize;

        private void setFlag(int flag) {
            flags |= flag;
        }

        private void clearFlag(int flag) {
            flags &= ~flag;
        }

        public final LocationDisplayRuleBuilder addLabelEllipsis(boolean addEllips) {
            labelEllipsis = addEllips;
            return this;
        }

        public final LocationDisplayRule build() {
            // HAS_LABEL is IS_SELECTED, so a null label turns showLabel off even after
            // setShowLabel(true). This check runs at build time, so a null label overrides
            // setShowLabel no matter which was called first.
            if (label == null) {
                clearFlag(HAS_LABEL);
            }
            return new LocationDisplayRule(this);
        }

        public final LocationDisplayRuleBuilder setBitmapDrawableIcon(int id) {
            this.iconResourceId = id;
            setFlag(IS_BDRAWABLE);
            clearFlag(IS_VDRAWABLE);
            return this;
        }

        public final LocationDisplayRuleBuilder setEllipsize(TextUtils.TruncateAt ellipsize) {
            this.ellipsize = ellipsize;
            return this;
        }

        /**
         * Clears the resource bits so the Bitmap is used, and drops any custom size. IS_ICONSIZE
         * is left as it was.
         */
        public final LocationDisplayRuleBuilder setIcon(Bitmap icon) {
            this.icon = icon;
            clearFlag(IS_BDRAWABLE | IS_VDRAWABLE | IS_CUSTOMSIZE);
            return this;
        }

        /**
         * Set the scale of the icon
         */
        public final LocationDisplayRuleBuilder setIconScale(float iconScale) {
            setFlag(HAS_ICON_SCALE);
            this.iconScale = iconScale;
            return this;
        }

        /**
         * Set a uniform size for the icon.
         * <p>It is assumed that the icon is square, that is, its width = height
         * @param iconSize int iconSize : Set a uniform size of the icon. This size is used for both width and height. This essentially creates a square icon
         */
        public final LocationDisplayRuleBuilder setIconSize(int iconSize) {
            // Only records the raw size; the rule constructor converts it to pixels.
            setFlag(IS_ICONSIZE);

            this.iconSize = iconSize;
            return this;
        }

        /**
         * Set the label of the LocationDisplayRule
         * @param label String
         * @return LocationDisplayRuleBuilder
         */
        public final LocationDisplayRuleBuilder setLabel(String label) {
            if(label != null)
                label = label.trim();
            if(label != null && label.length() <= 0)
                label = null;
            this.label = label;
            return this;
        }

        /**
         * Set the maximum character length of the label. A value other than 0 overrides the
         * default maximum character length
         * @param max_char int - maximum character length value
         */
        public final LocationDisplayRuleBuilder setLabelMaxCharLength(int max_char) {
            labelMaxCharLength = max_char;
            return this;
        }

        /**
         * Set the min zoom level of the label
         * @param zoomLevel float - zoom level
         * @return LocationDisplayRuleBuilder
         */
        public final LocationDisplayRuleBuilder setLabelZoomFrom(float zoomLevel) {
            labelZoomFrom = zoomLevel;
            setFlag(HAS_LABEL_ZOOM);
            return this;
        }

        /**
         * Set the max zoom level of the label
         * @param zoonLevel float - zoom level
         * @return LocationDisplayRuleBuilder
         */
        public final LocationDisplayRuleBuilder setLabelZoomTo(float zoonLevel) {
            labelZoomTo = zoonLevel;
            setFlag(HAS_LABEL_ZOOM_TO);
            return this;
        }

        /**
         * Define the size of the POI marker for this LocationDisplayRule.
         * @param size int size
         */
        @Deprecated
        public final LocationDisplayRuleBuilder setPOISize(int size) {
            // Sets no flag. The size reaches the rule only if IS_ICONSIZE is already set, and the
            // zeroed width and height only if IS_CUSTOMSIZE is.
            this.iconSize = size;
            iconHeight = 0;
            iconWidth = 0;
            return this;
        }

        /**
         * Set the label of the LocationDisplayRule
         * @param label String
         */
        @Deprecated
        public final LocationDisplayRuleBuilder setPoiTypeDisplayRuleLabel(String label) {
            return setLabel(label);
        }

        /**
         * Specify whether a label should show on the Map.
         *
         * @see #setLabel(String)
         * @see #setLabelMaxCharLength(int)
         */
        public final LocationDisplayRuleBuilder setShowLabel(boolean showLabel) {
            if(showLabel)
                setFlag(IS_SELECTED);
            else
                clearFlag(IS_SELECTED);
            return this;
        }

        /**
         * Set a tint color for the icon bitmap
         * @param color int
         */
        public final LocationDisplayRuleBuilder setTint(int color) {
            this.tintColor = color;
            return this;
        }

        public final LocationDisplayRuleBuilder setVectorDrawableIcon(int id) {
            this.iconResourceId = id;
            setFlag(IS_BDRAWABLE | IS_VDRAWABLE);
            return this;
        }
        
        public final LocationDisplayRuleBuilder setVisible(boolean visible) {
            if (visible) {
                setFlag(IS_VISIBLE);
            } else {
                clearFlag(IS_VISIBLE);
            }
            return this;
        }

        /**
         * Set the zoom level off
         * @param zoomLevel  float
         */
        public final LocationDisplayRuleBuilder setZoomLevelOff(float zoomLevel) {
            this.zoomLevelOff = zoomLevel;
            return this;
        }

        /**
         * Set the zoom level on
         * @param zoomLevel float
         */
        public final LocationDisplayRuleBuilder setZoomLevelOn(float zoomLevel) {
            this.zoomLevelOn = zoomLevel;
            return this;
        }

        @Override
        public final String toString() {
            return super.toString();
        }

        /**
         * The byte argument only selects this overload; it marks the builder as a copy.
         */
        LocationDisplayRuleBuilder(String name, byte b) {
            this(name);
            isCopy = true;
        }

        public LocationDisplayRuleBuilder(String name){
            if (Logger.isDebugMode() && name.trim().length() == 0) {
                throw new IllegalArgumentException("LocationDisplayRule.Builder() Error: provided name can't be an empty string");
            }
            flags = IS_VISIBLE | HAS_LABEL;

            this.name = ""+name.trim();
        }

        /**
         * Define the icon of the POI marker for this LocationDisplayRule.
         */
        @Deprecated
        public final LocationDisplayRuleBuilder setIcon(int id) {
            iconResourceId = id;
            setFlag(IS_BDRAWABLE);
            clearFlag(IS_VDRAWABLE);
            return this;
        }

        /**
         * Define the icon resource id and its size of the POI marker for this LocationDisplayRule.
         */
        @Deprecated
        public final LocationDisplayRuleBuilder setIcon(int id, int width, int height) {
            iconResourceId = id;
            // Converted to pixels here, at call time.
            iconWidth = PixelUtils.getPixels(width);
            iconHeight = PixelUtils.getPixels(height);

            // Setting these to zero makes it so that new custom size remains as is is not scaled
            iconSize = 0;
            // Also sets IS_VDRAWABLE, so the rule reports a vector drawable.
            setFlag(IS_BDRAWABLE | IS_VDRAWABLE | IS_CUSTOMSIZE);
            return this;
        }

        /**
         * Define the icon size of the POI marker for this LocationDisplayRule.
         */
        public final LocationDisplayRuleBuilder setIconSize(float width, float height) {

            // IS_ICONSIZE is left as it was. The rule constructor applies this custom size after
            // any uniform size, so this one wins.
            setFlag(IS_CUSTOMSIZE);

            // Custom size maintains it own values width and height. It is internally using iconWidth and iconHeight to set custom size
            iconWidth = PixelUtils.getPixels(width);
            iconHeight = PixelUtils.getPixels(height);

            // so that we don't scale our custom size when applying
            iconSize = 0;

            return this;
        }

        /**
         * Describes the vector drawable icon resource id and its size of the POI.
         * @param id int - Resource id of the icon
         * @param width int - The width of the POI marker
         * @param height int - The height of the POI marker
         */
        public final LocationDisplayRuleBuilder setVectorDrawableIcon(int id, int width, int height) {
            iconResourceId = id;
            iconWidth = PixelUtils.getPixels(width);
            iconHeight = PixelUtils.getPixels(height);

            // Custom size in pixels, marked as a vector resource.
            setFlag(IS_BDRAWABLE | IS_VDRAWABLE | IS_CUSTOMSIZE);
            return this;
        }

        /**
         * Sets the icon resource id and its size of the POI marker for this LocationDisplayRule.
         * @param id int - resource id of the icon
         * @param width int - The width of the POI marker
         * @param height int - The height of the POI marker
         */
        public final LocationDisplayRuleBuilder setBitmapDrawableIcon(int id, int width, int height) {
            iconResourceId = id;
            iconWidth = PixelUtils.getPixels(width);
            iconHeight = PixelUtils.getPixels(height);

            // Custom size, marked as a non-vector resource.
            setFlag(IS_BDRAWABLE | IS_CUSTOMSIZE);
            clearFlag(IS_VDRAWABLE);
            return this;
        }

        /**
         * Define the icon and its size of the POI marker for this LocationDisplayRule.
         * The width and height are converted to pixels using PixelUtils.getPixels
         * @param icon Bitmap
         * @param width int  - width of the POI
         * @param height int  - height of the POI
         */
        public final LocationDisplayRuleBuilder setIcon(Bitmap icon, int width, int height) {
            this.icon = icon;

            this.iconWidth = PixelUtils.getPixels(width);
            this.iconHeight = PixelUtils.getPixels(height);

            setFlag(IS_CUSTOMSIZE);
            // Clears the resource bits so MarkerIcons scales this Bitmap to the given size.
            clearFlag(IS_VDRAWABLE | IS_BDRAWABLE);
            return this;
        }

    }
    
}
