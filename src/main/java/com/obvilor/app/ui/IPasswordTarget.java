/*
 * passwords is an interface field, so one static map is shared by every implementer.
 */
package com.obvilor.app.ui;

import java.util.HashMap;
import java.util.Map;

public interface IPasswordTarget {
    Map<String, Boolean> passwords = new HashMap<>();

    String getPassword();

}
