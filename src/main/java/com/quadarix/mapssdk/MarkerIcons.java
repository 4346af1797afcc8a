/*
 * Turns a LocationDisplayRule and a MapLocation into the image and anchor of a Google Maps Marker.
 * applyDisplayRuleToMarker decides whether the rule yields an icon, a label or both, builds the
 * label from the rule's template, and takes the icon either from the rule's Bitmap (scaled to the
 * rule's size) or from a drawable resource rendered by createIconBitmap. Icon and label are
 * combined through LabelRenderer. The resulting marker size and anchor are written back into the
 * rule's fields, so the rule carries state from the last marker it was applied to.
 */
package com.quadarix.mapssdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;

import java.util.regex.Matcher;

/**
 * Helper class for creating marker icons from LocationDisplayRule objects.
 */

public final class MarkerIcons {
    static final String TAG = "a2";

    /**
     * Returns null when there is no context or the resource id does not resolve to a drawable. A
     * tint of 0 means no tint is applied, and a width or height of 0 falls back to the drawable's
     * intrinsic size.
     */
    private static Bitmap createIconBitmap(int id, int tintColor, int width, int height, Context context) {
        if (context == null)
            return null;
        Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), id, context.getTheme());
        if (drawable != null) {
            if (tintColor != 0) {
                DrawableCompat.setTint(drawable, tintColor);
            }
            if (width == 0) {
                width = drawable.getIntrinsicWidth();
            }
            if (height == 0) {
                height = drawable.getIntrinsicHeight();
            }

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The bounds are set to the full bitmap, so the drawable is stretched to the requested
            // size; a drawable with an intrinsic size of 24x24 fills a 60x40 bitmap completely.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } else {
            return null;
        }
    }

    /**
     * If the rule yields neither an icon nor a non-empty label, none of the branches runs and the
     * marker and the rule's size fields are left unchanged.
     */
    public static void applyDisplayRuleToMarker(LocationDisplayRule displayRule, Marker marker, MapLocation location) {

        // The resource flag takes precedence, so when it is set any Bitmap held by the rule is
        // ignored. Vector icons also set this flag, which sends them down the same resource path.
        boolean isBitmapDrawableIcon = (displayRule.flags & LocationDisplayRule.IS_BDRAWABLE) != 0;
        Bitmap icon = !isBitmapDrawableIcon ? displayRule.getIcon() : null;
        boolean hasIcon = icon != null || isBitmapDrawableIcon;

        String finalLabel = null;
        boolean hasLabel = displayRule.isShowLabel();
        if (hasLabel) {
            String labelTemplate = displayRule.getPoiTypeDisplayRuleLabel();
            // showLabel alone is not enough; hasLabel becomes true again only if the filled-in
            // template is non-empty.
            hasLabel = false;
            if (labelTemplate != null) {
                // Fill in the {{name}} and {{roomId}} tokens from the location
                String name = location.getName();
                String roomId = location.getRoomId();
                // Token matching accepts either case for the first letter of each word.
                // quoteReplacement keeps a $ or \ in a name literal, and a null name or room id
                // becomes an empty string.
                finalLabel = labelTemplate.replaceAll("\\{\\{[nN]ame\\}\\}", Matcher.quoteReplacement(name == null ? "" : name))
                        .replaceAll("\\{\\{[rR]oom[iI]d\\}\\}", Matcher.quoteReplacement(roomId == null ? "" : roomId));
                int labelMaxCharLength = displayRule.getLabelMaxCharLength();
                // For example, with a limit of 5, "Meeting Room" becomes "Meeti…". A label exactly
                // 5 characters long also gets the ellipsis appended, because the test uses <=.
                if (labelMaxCharLength > 0 && labelMaxCharLength <= finalLabel.length()) {
                    finalLabel = finalLabel.substring(0, labelMaxCharLength) + "\u2026";
                }
                // For example, the template "{{roomId}}" for a location with no room id fills to
                // "", which leaves the marker without a label.
                hasLabel = !finalLabel.isEmpty();
            }
        }

        // Regardless of the type of icon (Vector, Bitmap, Custom), it gets pre-processed so that it
        // can be rendered correctly when we apply it to the Marker object.

        if (hasIcon && hasLabel) {

            // A supplied Bitmap is rescaled only when its size differs from the rule's icon width
            // and height.
            if (icon != null) {
                int dWidth = displayRule.getIconWidth();
                int dHeight = displayRule.getIconHeight();

                int bmWidth = icon.getWidth();
                int bmHeight = icon.getHeight();
                if (dWidth != bmWidth || dHeight != bmHeight) {
                    icon = Bitmap.createScaledBitmap(icon, dWidth, dHeight, true);
                }
            } else {
                // Resource icons are rendered through the application context held by
                // SdkController.
                icon = getBitmapFromLocationDisplayRule(displayRule, SdkController.getApplicationContext());
            }

            Bitmap labelIconBitmap = LabelRenderer.createLabelBitmap(finalLabel, icon);
            // Bitmap has to be generated regardless of the icon

            int labelwidth = labelIconBitmap.getWidth();
            int labelheight = labelIconBitmap.getHeight();

            // This is half the icon width as a fraction of the combined bitmap. For example, an
            // icon 40 wide in a label bitmap 200 wide gives 0.5 * 40 / 200 = 0.1, which is 20
            // pixels from the left edge.
            float anchorX = 0.5f * icon.getWidth() / labelwidth;

            marker.setIcon(BitmapDescriptorFactory.fromBitmap(labelIconBitmap));
            // The marker is centred vertically, and the info window is anchored at the top edge,
            // at the same horizontal position.
            marker.setAnchor(anchorX, 0.5f);
            marker.setInfoWindowAnchor(anchorX, 0.0f);

            // Keep the marker size and anchor in the LocationDisplayRule object
            displayRule.markerWidth = labelwidth;
            // These fields are overwritten on every call, so they describe the marker produced by
            // the most recent application of this rule.
            displayRule.markerHeight = labelheight;

            displayRule.anchorX = anchorX;
            displayRule.anchorY = 0.5f;

        } else if (hasIcon) {
            if (icon != null) {
                int dWidth = displayRule.getIconWidth();
                int dHeight = displayRule.getIconHeight();

                int bmWidth = icon.getWidth();
                int bmHeight = icon.getHeight();
                if (dWidth != bmWidth || dHeight != bmHeight) {
                    icon = Bitmap.createScaledBitmap(icon, dWidth, dHeight, true);
                }

                marker.setIcon(BitmapDescriptorFactory.fromBitmap(icon));
                marker.setAnchor(0.5f, 0.5f);

                // Keep the marker size and anchor in the LocationDisplayRule object

                displayRule.markerWidth = icon.getWidth();
                displayRule.markerHeight = icon.getHeight();
                displayRule.anchorX = 0.5f;
                displayRule.anchorY = 0.5f;

            } else {
                int iconResourceId = displayRule.iconResourceId;
                int iconTintColor = displayRule.iconTintColor;
                int width = displayRule.iconWidth;
                int height = displayRule.iconHeight;
                boolean isVectorDrawable = displayRule.isIconAVectorDrawable();

                // The rule's width and height are passed as they are; a zero in either one makes
                // createIconBitmap use the drawable's intrinsic size.
                Bitmap modifiedBitmap = createIconBitmap(iconResourceId, iconTintColor, width, height, SdkController.getApplicationContext());

                marker.setIcon(BitmapDescriptorFactory.fromBitmap(modifiedBitmap));
                marker.setAnchor(0.5f, 0.5f);

                displayRule.markerWidth = modifiedBitmap.getWidth();
                displayRule.markerHeight = modifiedBitmap.getHeight();
                displayRule.anchorX = 0.5f;
                displayRule.anchorY = 0.5f;
            }


        } else if (hasLabel) {

            Bitmap labelIconBitmap = LabelRenderer.createLabelBitmap(finalLabel, null);
            // Bitmap has to be generated regardless of the icon

            int labelwidth = labelIconBitmap.getWidth();
            int labelheight = labelIconBitmap.getHeight();

            marker.setIcon(BitmapDescriptorFactory.fromBitmap(labelIconBitmap));
            // A horizontal anchor of 0 places the label's left edge at the location's position.
            marker.setAnchor(0f, 0.5f);
            marker.setInfoWindowAnchor(0f, 0.0f);

            // Keep the marker size and anchor in the LocationDisplayRule object
            displayRule.markerWidth = labelwidth;
            displayRule.markerHeight = labelheight;
            displayRule.anchorX = 0.0f;
            displayRule.anchorY = 0.5f;
        }
    }

    /**
     * Returns null when no context is given; otherwise it renders the rule's resource icon at the
     * rule's width, height and tint.
     */
    public static BitmapDescriptor getBitmapDescriptorFromLocationDisplayRule(LocationDisplayRule displayRule, Context appContext) {

        if (appContext != null) {
            int iconResourceId = displayRule.getIconResourceId();
            int iconTintColor = displayRule.getIconTintColor();
            int width = displayRule.getIconWidth();
            int height = displayRule.getIconHeight();
            boolean isVectorDrawable = displayRule.isIconAVectorDrawable();

            Bitmap modifiedBitmap = createIconBitmap(iconResourceId, iconTintColor, width, height, appContext);

            return BitmapDescriptorFactory.fromBitmap(modifiedBitmap);
        }

        return null;
    }

    /**
     * Same rendering as getBitmapDescriptorFromLocationDisplayRule, but it returns the raw Bitmap,
     * which is null when the context is null or the resource cannot be resolved.
     */
    public static Bitmap getBitmapFromLocationDisplayRule(LocationDisplayRule displayRule, Context appContext) {

        int iconResourceId = displayRule.getIconResourceId();
        int iconTintColor = displayRule.getIconTintColor();
        int width = displayRule.getIconWidth();
        int height = displayRule.getIconHeight();
        boolean isVectorDrawable = displayRule.isIconAVectorDrawable();

        Bitmap modifiedBitmap = createIconBitmap(iconResourceId, iconTintColor, width, height, appContext);

        return modifiedBitmap;

    }
    public static boolean isSupportedBitmapImage(String url) {

        // The extension is the text after the last dot. With no dot, lastIndexOf gives -1, so the
        // whole string is tested.
        String ext = url.substring(url.lastIndexOf('.') + 1);
        // The match is case-sensitive and must cover the whole extension, so "icon.png" passes and
        // "icon.PNG" does not.
        return ext.matches("webp+|png+|jpg+|jpeg+");

    }
}
