/*
 * Gson-mapped description of one transit ride: the line taken, the departure and arrival stops
 * with their times, the headsign and the number of stops. The fields use the JSON's snake_case
 * keys and have only getters, so instances are filled by deserialization.
 */
package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

public class TransitStopTime implements Tagged
{

    /**
     * Boxed, so it stays null rather than 0 when the JSON omits num_stops.
     */
    @SerializedName( "num_stops" )
    private Integer num_stops;
    @SerializedName( "line" )
    private TransitLine line;
    /**
     * The TextValue and NamedLocation members are deserialized from nested JSON objects under
     * these keys.
     */
    @SerializedName( "arrival_time" )
    private TextValue arrival_time;
    @SerializedName( "arrival_stop" )
    private NamedLocation arrival_stop;
    @SerializedName( "departure_time" )
    private TextValue departure_time;
    @SerializedName( "departure_stop" )
    private NamedLocation departure_stop;
    @SerializedName( "headsign" )
    private String headsign;


    /**
     * Get the arrival stop.
     *
     * @return The arrival stop.
     */
    public NamedLocation getArrival_stop()
    {
        return arrival_stop;
    }


    /**
     * Get the arrival time.
     *
     * @return The arrival time.
     */
    public TextValue getArrival_time()
    {
        return arrival_time;
    }


    /**
     * Get the departure stop.
     *
     * @return The departure stop.
     */
    public NamedLocation getDeparture_stop()
    {
        return departure_stop;
    }


    /**
     * Get the departure time.
     *
     * @return The departure time.
     */
    public TextValue getDeparture_time()
    {
        return departure_time;
    }


    /**
     * Get the headsign.
     *
     * @return The headsign.
     */
    public String getHeadsign()
    {
        return headsign;
    }


    /**
     * Get the line.
     *
     * @return The line.
     */
    public TransitLine getLine()
    {
        return line;
    }


    /**
     * Get the number of stops.
     *
     * @return The number of stops.
     */
    public Integer getNum_stops()
    {
        return num_stops;
    }

}
