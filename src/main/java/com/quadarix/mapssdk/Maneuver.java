/*
 * Defines turn-instruction identifiers as string constants and maps a relative heading angle onto
 * one of them by splitting the circle into 45-degree sectors. U_TURN and U_TURN_LEFT hold the same
 * string, so a comparison cannot tell them apart.
 */
package com.quadarix.mapssdk;

/**
 * Class with static symbolic maneuver names.
 */

@SuppressWarnings("unused")
public class Maneuver implements Tagged
{
    public static final String U_TURN = "uturn-left";
    public static final String U_TURN_LEFT = "uturn-left";
    public static final String U_TURN_RIGHT = "uturn-right";
    public static final String LEFT = "turn-left";
    public static final String LEFT_SLIGHT = "turn-slight-left";
    public static final String LEFT_SHARP = "turn-sharp-left";
    public static final String RIGHT = "turn-right";
    public static final String RIGHT_SLIGHT = "turn-slight-right";
    public static final String RIGHT_SHARP = "turn-sharp-right";
    public static final String STRAIGHT_AHEAD = "straight";
    public static final String STRAIGHT_AHEAD_VIA_ELEVATOR = "straight-v-elevator";
    public static final String STRAIGHT_AHEAD_VIA_STAIRS = "straight-v-stairs";
    public static final String FERRY = "ferry";
    public static final String FERRYTRAIN = "ferry-train";
    public static final String ROUNDABOUT_LEFT = "roundabout-left";
    public static final String ROUNDABOUT_RIGHT = "roundabout-right";
    public static final String MERGE = "merge";
    public static final String RAMP_LEFT = "ramp-left";
    public static final String RAMP_RIGHT = "ramp-right";
    public static final String FORK_LEFT = "fork-left";
    public static final String FORK_RIGHT = "fork-right";
    public static final String KEEP_LEFT = "keep-left";
    public static final String KEEP_RIGHT = "keep-right";


    /**
     * Get the Maneuver name based on the specified heading angle.
     *
     * @param headingDeg The heading angle to evaluate in degrees.
     * @return The corresponding maneuver name, as defined in the static members of this class.
     */
    public static String getManeuver(float headingDeg)
    {
        // Each branch covers the 45-degree sector centred on a multiple of 45, with the lower
        // bound exclusive and the upper bound inclusive: 300 falls in (292.5, 337.5] and yields
        // LEFT_SLIGHT, 90 yields RIGHT, and exactly 22.5 falls through to STRAIGHT_AHEAD. Growing
        // angles turn further right up to 180, and the left turns follow after that.
        if (headingDeg > 337.5)
        {
            return Maneuver.STRAIGHT_AHEAD;
        }
        else if (headingDeg > 292.5)
        {
            return Maneuver.LEFT_SLIGHT;
        }
        else if (headingDeg > 247.5)
        {
            return Maneuver.LEFT;
        }
        else if (headingDeg > 202.5)
        {
            return Maneuver.LEFT_SHARP;
        }
        else if (headingDeg > 157.5)
        {
            return Maneuver.U_TURN;
        }
        else if (headingDeg > 112.5)
        {
            return Maneuver.RIGHT_SHARP;
        }
        else if (headingDeg > 67.5)
        {
            return Maneuver.RIGHT;
        }
        else if (headingDeg > 22.5)
        {
            return Maneuver.RIGHT_SLIGHT;
        }

        // Reached for any heading up to 22.5, including negative ones, so -90 yields
        // STRAIGHT_AHEAD rather than LEFT; values above 360 are caught by the first branch.
        return Maneuver.STRAIGHT_AHEAD;
    }

}
