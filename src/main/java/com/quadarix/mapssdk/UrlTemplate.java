/*
 * Stores a URL with {key} placeholders and builds concrete URLs by literal text replacement from a
 * map of values.
 */
package com.quadarix.mapssdk;

import java.util.Map;

/**
 * Class for hosting and templating URL strings for requesting information about items and retrieving locations.
 *
 */

public class UrlTemplate
{

    private String template;


    /**
     * Create a new UrlTemplate instance without a template.
     */
    public UrlTemplate()
    {
    }


    /**
     * Create a new UrlTemplate instance
     *
     * @param url The specified url
     */
    public UrlTemplate( String url )
    {
        // String.valueOf turns a null argument into the text "null" rather than keeping null.
        this.template = String.valueOf( url );
    }


    /**
     * Generate a URL string based on this UrlTemplate, using a HashMap instance with replacement keys and values.
     * When replacing the template part, the format is: {KEY.toString()}
     *
     * @param data The HashMap instance containing replacement keys and values.
     * @return The generated URL string.
     */
    public String generate( Map<String, String> data )
    {
        String preparedUrl = template;
        Object[] keys = data.keySet().toArray();
        for ( int i = 0; i < keys.length; i++ )
        {
            // Every occurrence of each key's placeholder is replaced literally, with no URL
            // encoding: with template "a?id={id}" and id mapped to "7", the result is "a?id=7".
            // Placeholders without a key stay unchanged, and each value must be non-null.
            preparedUrl = preparedUrl.replace( "{" + keys[i].toString() + "}", data.get( keys[i].toString() ) );
        }
        return preparedUrl;
    }


    /**
     * Set the URL template.
     *
     * @param url The template URL.
     */
    public void setTemplate( String url )
    {
        this.template = String.valueOf( url );
    }
}
