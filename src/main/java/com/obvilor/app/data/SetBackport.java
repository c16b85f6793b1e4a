package com.obvilor.app.data;

import java.util.Set;

/**
 * Builds an immutable set of three elements.
 */
public final class SetBackport {
    /**
     * Set.of throws NullPointerException on a null element and IllegalArgumentException on
     * duplicates.
     */
    public static Set of(Object obj0, Object obj1, Object obj2){
        return Set.of(obj0, obj1, obj2);
    }
}
