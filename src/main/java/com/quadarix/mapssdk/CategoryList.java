/*
 * Wraps a list of category tags and looks entries up by key, ignoring case, returning either the
 * index of the first match or its value.
 */
package com.quadarix.mapssdk;

import java.util.List;

public class CategoryList implements Tagged {

    private final List<CategoryTag> categories;

    public CategoryList(List<CategoryTag> categories) {
        this.categories = categories;
    }

    public List<CategoryTag> getCategories() {
        return categories;
    }

    public int getCategoryIndex(String key) {
        int count;
        // A null or empty list falls straight through to -1, and with duplicate keys the earliest
        // entry wins.
        if (categories != null && (count = categories.size()) > 0)
            for (int i = 0; i < count; ++i)
                if (categories.get(i).getKey().equalsIgnoreCase(key))
                    return i;

        return -1;
    }

    public String getValue(String key) {
        int index = getCategoryIndex(key);
        // An unknown key gives null rather than an exception.
        return index >= 0 ? categories.get(index).getValue() : null;
    }

}
