/*
 * Serializable data type whose implementations supply a password string.
 */
package com.obvilor.app.data;

import java.io.Serializable;

public interface IDetailsData extends Serializable {
    String getPassword();
}
