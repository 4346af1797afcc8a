/*
 * Keeps LocationDisplayRule objects keyed by name, with a dirty flag that add raises and that
 * clear or RuleManager lowers. applyDensity and applyLabelVisibility first set a class-wide
 * default on LocationDisplayRule and then copy it into each rule that has no custom value. Both
 * run under the same lock on RuleSet.class. A single shared MY-LOCATION rule is built once as a
 * static.
 */
package com.quadarix.mapssdk;

import java.util.HashMap;
import java.util.Map;

class RuleSet {

    static final String TAG = "v6";

    HashMap<String, LocationDisplayRule> rules;
    /**
     * Set by add and cleared by clear or by RuleManager after a rebuild. After clear, a
     * RuleManager will not rebuild until another add.
     */
    boolean dirty;

    public final  void clear() {
        rules.clear();
        dirty = false;
    }

    final void applyDensity(int defaultIconSize) {

        // Locking on the class object serialises both apply methods across every RuleSet instance,
        // together with the static default they set; add and clear do not take this lock.
        synchronized ( RuleSet.class ) {

            LocationDisplayRule.setDefaultIconUniformSize(defaultIconSize);

            for (Map.Entry<String, LocationDisplayRule> entry : rules.entrySet()) {

                LocationDisplayRule rule = entry.getValue();

                if (rule != null) {
                    // Rules with a custom size are left alone. All others get the default size,
                    // its pixel value from PixelUtils, and a square icon of that pixel width and
                    // height.
                    if (!rule.hasCustomSizeSet()) {
                        // Force one of the density specific minimum-size flags to the default.
                        rule.setFlag(64);
                        rule.iconSize = defaultIconSize;
                        rule.iconPixelSize = PixelUtils.getPixels(defaultIconSize);
                        rule.iconWidth = rule.iconPixelSize;
                        rule.iconHeight = rule.iconPixelSize;
                    }
                }
            }
        }
    }


    /**
     * The name is the key, so adding a rule whose name is already present replaces the old one. A
     * null rule or a null name returns false and leaves dirty unchanged.
     */
    final boolean add(LocationDisplayRule rule) {

        if ( rule == null )
            return false;

        final String type = rule.getName();

        if ( type != null ) {
            rules.put(type, rule);
            dirty = true;
            return true;
        }

        return false;
    }


    final void applyLabelVisibility(int labelMaxCharLength) {

        synchronized ( RuleSet.class ) {

            LocationDisplayRule.setDefaultLabelMaxCharLength(labelMaxCharLength);

            for (Map.Entry<String, LocationDisplayRule> entry : rules.entrySet()) {

                LocationDisplayRule rule = entry.getValue();

                // Only rules that show a label and have no label length of their own (0) are
                // changed.
                if (rule == null || !rule.getShowLabel() || rule.getLabelMaxCharLength() != 0)
                    continue;

                boolean change = false;

                // A positive length sets flag 512 and is stored, and 0 clears the flag and stores
                // 0. A negative length changes nothing here. In the 0 and negative cases the
                // rule's length stays 0 and is replaced by the class default below.
                if (labelMaxCharLength > 0) {
                    change = true;
                    rule.setFlag(512);
                } else if (labelMaxCharLength == 0) {
                    change = true;
                    rule.clearFlag(512);
                }

                if (change)
                    rule.labelMaxCharLength = labelMaxCharLength;

                if (rule.labelMaxCharLength == 0)
                    rule.labelMaxCharLength = LocationDisplayRule.defaultLabelMaxCharLength;
            }
        }
    }

    /**
     * Built once when the class loads: a 20 by 20 vector icon, no label and zoomLevelOn 0.
     */
    static private LocationDisplayRule MY_LOCATION_RULE =
            new LocationDisplayRule.LocationDisplayRuleBuilder("MY-LOCATION").
                    setVectorDrawableIcon(IconIds.misdk_ic_my_location, 20, 20).
                    setShowLabel(false).
                    setLabel(null).
                    setZoomLevelOn(0.0f).
                    build();

    /**
     * Refers to the same object as MY_LOCATION_RULE.
     */
    static LocationDisplayRule myLocationRule = MY_LOCATION_RULE;

    public RuleSet() {
        super();
        rules = new HashMap<>();
    }

}
