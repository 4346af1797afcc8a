/*
 * Holds how one map item is drawn: its icon, label, visibility, zoom ranges for the item and its
 * label, and image size and scale. The values come either from JSON through the Gson names or from
 * the constructors. Each numeric and flag getter fills a null field with a default on its first
 * call and stores it, so later reads see that default: zoom from 0, zoom to 24, a label zoom range
 * that follows the item zoom range, scale 1 and visible false. An empty label counts as no label,
 * so showLabel depends only on the label being non-null.
 */
package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

public class DisplayRule implements Tagged {

    private static final boolean FIX_DAMN_LABEL = true;

    @SuppressWarnings("WeakerAccess")
    @SerializedName("icon")
    public String icon;

    @SerializedName("label")
    public String label;

    @SerializedName("visible")
    public Boolean visible;

    @SerializedName("zoomFrom")
    public Float zoomFrom;

    @SerializedName("zoomTo")
    public Float zoomTo;

    @SerializedName("labelZoomFrom")
    public Float labelZoomFrom;

    @SerializedName("labelZoomTo")
    public Float labelZoomTo;

    @SerializedName("imageSize")
    public Dimensions imageSize;

    @SerializedName("imageScale")
    public Float imageScale;

    public DisplayRule(String icon, String label, boolean visible, float zoomFrom, float zoomTo) {
        this(icon, label, visible, zoomFrom, zoomTo, null, null, null, null);
    }

    public DisplayRule(String icon, String label, boolean visible, float zoomFrom, float zoomTo, Float labelZoomFrom, Float labelZoomTo, Dimensions imageSize, Float imageScale) {
        this.icon       = icon;
        // An empty label is stored as null and a null label passes through, so after construction
        // the label is either null or non-empty.
        this.label      = (label != null && label.isEmpty()) ? null : label;
        this.visible    = visible;
        this.zoomFrom   = zoomFrom;
        this.zoomTo     = zoomTo;

        if (Logger.isDebugMode()) {
            if( FIX_DAMN_LABEL && this.label != null && this.label.length()==0 )
                Logger.Assert(false, "DisplayRule: LABEL MUST BE EITHER NULL OR HAVE SOME CONTENT. CAN'T BE AN EMPTY STRING!!!");
        }

        this.labelZoomFrom = labelZoomFrom;
        this.labelZoomTo = labelZoomTo;
        this.imageSize = imageSize;
        this.imageScale = imageScale;
    }

    public String getIconUrl() {
        return icon;
    }

    public float getImageScale() {
        if(imageScale == null) {
            imageScale = 1f;
        }

        return imageScale;
    }

    public Dimensions getImageSize() {
        return imageSize;
    }

    /**
     * The fields are public and Gson can fill them without running the constructor, so an empty
     * label read from JSON is cleared here when it is first read.
     */
    public String getLabel() {
        if( FIX_DAMN_LABEL && this.label != null && this.label.length()==0 ) {
            this.label = null;
        }

        return label;
    }

    /**
     * Falls back to getZoomFrom, which itself defaults to 0, so a rule with no zoom values gives a
     * label range of 0 to 24.
     */
    public float getLabelZoomFrom() {
        if(labelZoomFrom == null){
            labelZoomFrom = getZoomFrom();
        }

        return labelZoomFrom;
    }

    public float getLabelZoomTo() {
        if(labelZoomTo == null){
            labelZoomTo = getZoomTo();
        }

        return labelZoomTo;
    }

    public float getZoomFrom() {
        if(zoomFrom == null){
            zoomFrom = 0f;
        }

        return zoomFrom;
    }

    public float getZoomTo() {
        if(zoomTo == null){
            zoomTo = 24f;
        }
        return zoomTo;
    }

    public boolean isVisible() {
        if(visible == null){
            visible = false;
        }
        return visible;
    }


    public boolean showLabel() {
        if( FIX_DAMN_LABEL && this.label != null && this.label.length()==0 ) {
            this.label = null;
        }

        if(Logger.isDebugMode()) {
            if (this.label != null && this.label.length()==0 ) {
                    Logger.Assert(false, "DisplayRule: LABEL MUST BE EITHER NULL OR HAVE SOME CONTENT. CAN'T BE AN EMPTY STRING!!!");
            }
        }
        return (this.label != null);
    }
}
