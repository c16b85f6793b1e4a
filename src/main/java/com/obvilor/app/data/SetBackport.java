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
    public static Set of(Object e1, Object e2, Object e3){
        return Set.of(e1, e2, e3);
    }
}
