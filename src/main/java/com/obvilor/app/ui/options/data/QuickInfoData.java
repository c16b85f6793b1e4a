/*
 * Holds the quick setup section's count, the fcc value scaled down, and a password, all read from
 * a cached parameter map.
 */
package com.obvilor.app.ui.options.data;

import com.obvilor.app.data.Adders;
import com.obvilor.app.data.BufferDataParser;
import com.obvilor.app.data.IDetailsData;

import java.io.Serializable;
import java.util.Map;

public class QuickInfoData implements IDetailsData {
    public static final IDetailsData Empty = new QuickInfoData(0, 0);

    private int battery_count;
    private int fcc;
    private String password = "0000";

    public QuickInfoData(int battery_count, int fcc) {
        this.battery_count = battery_count;
        this.fcc = fcc;
    }

    public static IDetailsData setup(final Map<Short, Serializable> map) {
        var battery_count = BufferDataParser.getIntValue(map, Adders.Category.READ_WRITE_BATTERY_COUNT.getCode());
        var fcc = BufferDataParser.getIntValue(map, Adders.Category.READ_WRITE_FCC.getCode());
        var pwd = BufferDataParser.getPassValue(map, Adders.Category.BMS_PASSWORD.getCode());
        // An empty password read from the map falls back to "0000"; Empty keeps that value too,
        // through the field default.
        pwd = pwd.isEmpty() ? "0000" : pwd;
        // fcc is stored after integer division by 1000, so a raw 105500 becomes 105 and anything
        // below 1000 becomes 0. getFcc returns this scaled value.
        var data = new QuickInfoData(battery_count, fcc / 1000);
        data.password = pwd;
        return data;
    }

    public int getBatteryCount() {
        return battery_count;
    }

    public int getFcc() {

        return fcc;
    }

    @Override
    public String getPassword() {
        return password;
    }
}
