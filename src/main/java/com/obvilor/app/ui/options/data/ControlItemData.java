/*
 * Holds the control section's version text, two string values and password, read from a cached
 * parameter map. The constructor is private, so instances come only from Empty, which keeps the
 * field defaults, and from setup.
 */
package com.obvilor.app.ui.options.data;

import com.obvilor.app.data.Adders;
import com.obvilor.app.data.BufferDataParser;
import com.obvilor.app.data.IDetailsData;

import java.io.Serializable;
import java.util.Map;

public class ControlItemData implements IDetailsData {
    public final static ControlItemData Empty = new ControlItemData();
    private String version = "";
    private String manufacturerModel = "";
    private String password = "0000";
    private String bt_code = "";

    private ControlItemData() {
    }

    public String getVersion() {
        return version;
    }

    public String getManufacturerModel() {
        return manufacturerModel;
    }

    public static IDetailsData setup(final Map<Short, Serializable> map) {
        var data = new ControlItemData();
        // The float stored under RESERVE2 is formatted with two decimals in the default locale;
        // for example 1.5 becomes 1.50 where a dot is the separator.
        data.version = String.format("%.2f", BufferDataParser.getFloatValue(map, Adders.Category.RESERVE2.getCode()));
        data.manufacturerModel = BufferDataParser.getStringValue(map, (short) 30001);
        data.bt_code = BufferDataParser.getStringValue(map, (short) 30003);
        var pwd = BufferDataParser.getPassValue(map, Adders.Category.BMS_PASSWORD.getCode());
        // An empty password read from the map falls back to "0000", the same value Empty carries.
        data.password = pwd.isEmpty() ? "0000" : pwd;
        return data;
    }

    public String getBtCode() {
        return bt_code;
    }

    @Override
    public String getPassword() {
        return password;
    }
}
