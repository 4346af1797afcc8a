/*
 * Holds a distance-matrix reply as Gson maps it: a top-level status plus rows, each row a list of
 * elements carrying a distance, a duration and a per-element status. Row, Element and TextValue
 * are inner classes, so each new instance needs an enclosing response; createTextValue,
 * createElement and addRow build a reply up from an existing instance.
 */
package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

class DistanceMatrixResponse {
    @SerializedName("status")
    String status;

    @SerializedName("rows")
    List<Row> rows;


    public class Row {
        @SerializedName("elements")
        private List<Element> elements;

        public Row(List<Element> elements) {
            this.elements = elements;
        }

        public List<Element> getElements() {
            return elements;
        }
    }

    public class Element {
        @SerializedName("distance")
        private TextValue distance;

        @SerializedName("duration")
        private TextValue duration;

        @SerializedName("status")
        private String status;

        @SerializedName("error_message")
        private String error_message;


        public Element(TextValue distance, TextValue duration, String status){
            this.distance = distance;
            this.duration = duration;
            this.status = status;
        }

        // A missing distance sorts last
        public Double getDistance() {
            // Parses the raw value string, so "1250" gives 1250.0; a non-numeric value throws
            // NumberFormatException, and Double.MAX_VALUE stands in only when the whole distance
            // object is absent.
            return distance == null ? Double.MAX_VALUE : Double.parseDouble(distance.value);
        }

        // A missing duration sorts last
        public Double getDuration() {
            // Same rule as getDistance, applied to the duration value.
            return duration == null ? Double.MAX_VALUE : Double.parseDouble(duration.value);
        }

        public String getError_message() {
            return error_message;
        }

        public String getStatus() {
            return status;
        }


    }

    /**
     * Value is the string that getDistance and getDuration parse; text has no reader in this
     * class.
     */
    public class TextValue {
        @SerializedName("value")
        private String value;

        @SerializedName("text")
        private String text;

        public TextValue(String text, String value) {
            this.text = text;
            this.value = value;
        }
    }

    /**
     * Creates the row list on first use, since Gson leaves the field null when the reply has no
     * rows key; the element list is stored as given.
     */
    public final void addRow(List<Element> elements) {
        if (rows == null) {
            rows = new ArrayList<Row>();
        }
        rows.add(new Row(elements));
    }

    public final Element createElement(TextValue distance, TextValue duration, String status) {
        Element element = new Element(distance, duration, status);

        return element;
    }

    public final TextValue createTextValue(String text, String value) {
        TextValue tv = new TextValue(text, value);

        return tv;
    }
}
