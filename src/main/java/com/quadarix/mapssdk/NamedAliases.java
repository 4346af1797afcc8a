package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

public class NamedAliases implements Tagged {

    @SerializedName("name")
    private String name;

    @SerializedName("aliases")
    private String[] aliases;

    /**
     * Retrieves the aliases of the name
     *
     * @return aliases
     */
    public String[] getAliases() {
        // Returns the stored array itself. Gson leaves it null when the JSON has no aliases.
        return aliases;
    }

    /**
     * Retrieves the name
     *
     * @return name
     */
    public String getName() {
        return name;
    }
}
