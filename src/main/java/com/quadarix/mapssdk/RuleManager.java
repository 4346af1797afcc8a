/*
 * Merges two RuleSets into one name-keyed view of LocationDisplayRule objects, in which a rule
 * from the secondary set replaces a primary rule of the same name. addRule adds to one set and
 * then calls refresh. Refresh rebuilds the merged map and list only when either set is dirty, and
 * then recomputes zoomLevel. getRule and getVisibleRuleNames read only the merged map, so a rule
 * added straight to a set through getSecondaryRules shows up there only after the next refresh.
 */
package com.quadarix.mapssdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class RuleManager {

    static final String TAG = "u6";

    RuleSet primaryRules;
    /**
     * Stays null until hasPendingChanges or getSecondaryRules first creates it.
     */
    RuleSet secondaryRules;

    /**
     * Holds the values of rulesByName, in the map's unspecified order.
     */
    List<LocationDisplayRule> rules;
    HashMap<String, LocationDisplayRule> rulesByName;
    /**
     * Starts at 13 and is changed only when updateZoomLevel finds a qualifying rule.
     */
    float zoomLevel;


    /**
     * Creates and initializes an instance of RuleManager
     */
    public RuleManager() {
        super();
        primaryRules = new RuleSet();
        secondaryRules = null;
        rules = new ArrayList<>();
        rulesByName = new HashMap<>();
        zoomLevel = 13.0f;
    }


    /**
     * Creating the secondary set here is what lets rebuildRules read secondaryRules.rules without
     * a null check, since refresh always calls this first.
     */
    private boolean hasPendingChanges() {

        if ( secondaryRules == null )
            secondaryRules = new RuleSet();

        return primaryRules.dirty || secondaryRules.dirty;
    }


    private void rebuildRules() {

        rules.clear();
        rulesByName.clear();

        // Make sure that any rule found in secondaryRules
        // overrides rules found in primaryRules.
        rulesByName.putAll(primaryRules.rules);
        // Example: primary maps "cafe" to rule A and secondary maps "cafe" to rule B, so the
        // merged map holds B.
        rulesByName.putAll(secondaryRules.rules);
        rules.addAll(rulesByName.values());

        // Drop the dirty flags
        primaryRules.dirty = false;
        // With both flags cleared, refresh does nothing again until a set's add marks it dirty.
        secondaryRules.dirty = false;
    }


    private void updateZoomLevel() {
        // Takes the smallest zoomLevelOn that is above 0 and below 22. For rules at 16, 0 and 18,
        // zoomLevel becomes 16. If no rule qualifies, the previous zoomLevel is kept rather than
        // reset to 13.
        float minZoomLevel = 22.0f;
        boolean hasUpdated = false;

        Iterator<LocationDisplayRule> it = rules.iterator();
        while(it.hasNext()) {
            LocationDisplayRule rule = it.next();
            // The MY-LOCATION rule is matched ignoring case and never lowers the zoom level.
            if ( !"MY-LOCATION".equalsIgnoreCase( rule.getName()) ) {
                float zoomLevelOn = rule.getZoomLevelOn();
                if ( zoomLevelOn < minZoomLevel && zoomLevelOn > 0 ) {
                    minZoomLevel = zoomLevelOn;
                    hasUpdated = true;
                }
            }
        }
        if (hasUpdated)
            zoomLevel = minZoomLevel;
    }


    final RuleSet getSecondaryRules() {

        if ( secondaryRules == null )
            this.secondaryRules = new RuleSet();

        return secondaryRules;
    }


    final void refresh() {

        // Is there anything to do at all?
        if ( hasPendingChanges() == false )
            return;

        rebuildRules();

        updateZoomLevel();
    }

    /**
     * Returns false for a null rule or one that the target RuleSet rejects, such as a rule with no
     * name. In that case no refresh happens.
     */
    final boolean addRule(LocationDisplayRule rule, boolean secondary) {

        if ( rule == null )
            return false;

        boolean added = false;

        if( secondary ) {
            if (getSecondaryRules().add(rule)) {
                added = true;
            }
        } else if (primaryRules.add(rule)) {
            added = true;
        }
        if ( added ) {
            refresh();
        }

        return added;
    }


    /**
     * The lookup is exact and case-sensitive. A blank type only triggers a warning in debug mode
     * and is still looked up.
     */
    final LocationDisplayRule getRule(String type) {
        if ( type != null ) {
            if( Logger.isDebugMode() )
                if ( type.trim().length() == 0 )
                    Logger.LogW(TAG, "getRule() Warning: given type can't must be a valid string");

            LocationDisplayRule rule = rulesByName.get(type);
            if ( rule != null )
                return rule;
        }
        return null;
    }


    /**
     * Lists the names of rules that are visible and pass show(zoom), in HashMap order. Rules
     * without a name are skipped.
     */
    final List< String > getVisibleRuleNames(float zoom) {

        final List< String > list = new ArrayList<>();

        LocationDisplayRule rule;

        for ( Map.Entry< String, LocationDisplayRule > entry : rulesByName.entrySet() ) {

            rule = entry.getValue();

            if ( rule.isVisible() && rule.show(zoom) ) {
                final String s = rule.getName();

                if ( s != null )
                    list.add(s);
            }
        }

        return list;
    }
    
}
