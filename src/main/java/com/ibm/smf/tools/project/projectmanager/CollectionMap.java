package com.ibm.smf.tools.project.projectmanager;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A CollectionMap allows storage and retrieval of values based upon a key that
 * is a collection.
 * 
 * The CollectionMap stores values and provides an interface where the largest
 * matching entry can be retrieved for a collection of keys.
 * 
 */
public class CollectionMap {
    private Map cmap;

    /**
     * Creates a new CollectionMap
     */
    public CollectionMap() {
        cmap = new HashMap();
    }

    /**
     * Creates a CollectionMap with an initially supplied map
     * 
     * @param map
     */
    public CollectionMap(Map map) {
        // The supplied map is used directly, so later changes made through either reference are
        // seen by both.
        cmap = map;
    }

    /**
     * Adds a value into the map.
     * 
     * @param key
     *            a collection associated with this value
     * @param value
     *            the value associated with the key.
     */
    public void put(Collection key, Object value) {
        cmap.put(key, value);
    }

    /**
     * Gets a value in the map based upon a key and the largest matching subset.
     * If there are two values that are subsets of the key, the largest matching
     * of the two is returned.
     * 
     * @param key
     *            the collection to use to retrieve an instance.
     */
    public Object getLargestMatchingSubset(Collection key) {
        Object value = null;
        // Only strictly larger sizes replace the current match, so an empty key collection can
        // never be returned, and of two equal-sized matching keys the one the map's iteration
        // reaches first wins.
        int largestMatch = 0;

        Iterator iter = cmap.keySet().iterator();
        while (iter.hasNext()) {
            Collection nextKey = (Collection) iter.next();

            // A stored key matches when every one of its elements is in the lookup key. For
            // example, lookup {a,b,c} matches stored {a} and {a,b}, and {a,b} wins with size 2.
            if (key.containsAll(nextKey)) {
                if (nextKey.size() > largestMatch) {
                    largestMatch = nextKey.size();
                    value = cmap.get(nextKey);
                }
            }
        }
        return value;
    }

}
