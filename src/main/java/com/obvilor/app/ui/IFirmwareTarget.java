/*
 * Start, completion and error callbacks plus a getter returning a byte array.
 */
package com.obvilor.app.ui;

public interface IFirmwareTarget {

    void onStart();

    void onComplete();

    void onError(String error);

    byte[] getUpdate();

}
