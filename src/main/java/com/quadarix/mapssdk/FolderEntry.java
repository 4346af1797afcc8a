/*
 * Gson-mapped pair of a folder name and its display name, with mutable fields and an equality
 * check that ignores case on both values.
 */
package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

/**
 * Class for hosting information about a specified folder entry.
 */

public class FolderEntry implements Tagged
{
    @SerializedName( "folder" )
    private String folder;
    @SerializedName( "displayName" )
    private String displayName;


    /**
     * Construct a new FolderEntry instance, using the provided folder name and display name.
     *
     * @param folder The folder to create an entry for.
     * @param displayName The display name.
     */
    public FolderEntry( String folder, String displayName )
    {
        this.folder = folder;
        this.displayName = displayName;
    }


    @Override
    public boolean equals( Object o )
    {
        if ( o instanceof FolderEntry )
        {
            // Both fields are compared ignoring case, so ("Maps", "Level 1") equals ("maps",
            // "LEVEL 1"); this instance's fields are dereferenced and must be non-null here, while
            // a null field on the other entry just yields false.
            return this.folder.equalsIgnoreCase( ( ( FolderEntry ) o ).folder ) && displayName.equalsIgnoreCase( ( ( FolderEntry ) o ).displayName );
        }
        return false;
    }


    /**
     * @return The folder entry display name
     */
    public String getDisplayName()
    {
        return displayName;
    }

    /**
     * @return The folder entry folder
     */
    public String getFolder()
    {
        return folder;
    }


    /**
     * @param displayName The new display name for this folder entry.
     */
    public void setDisplayName( String displayName )
    {
        this.displayName = displayName;
    }

    /**
     * @param folder The new folder for this folder entry.
     */
    public void setFolder( String folder )
    {
        this.folder = folder;
    }

    @Override
    public String toString()
    {
        // Field values are exposed only in debug mode; otherwise the default Object text of class
        // name and hash is returned.
        if ( Logger.isDebugMode() )
        {
            return "displayName: " + displayName + ", folder: " + folder;
        }
        else
        {
            return super.toString();
        }
    }
}
