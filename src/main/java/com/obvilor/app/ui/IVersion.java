/*
 * A setter and a getter for a single boolean pro flag.
 */
package com.obvilor.app.ui;

public interface IVersion {

    void setupProVersion(boolean isPro);

    boolean isPro();
}
