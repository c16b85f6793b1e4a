/*
 * Holds three equilibrium-section integers and a password read from a cached parameter map; setup
 * reads each integer by its Adders.Category code.
 */
package com.obvilor.app.ui.options.data;

import com.obvilor.app.data.Adders;
import com.obvilor.app.data.BufferDataParser;
import com.obvilor.app.data.IDetailsData;

import java.io.Serializable;
import java.util.Map;

public class EquilibriumData implements IDetailsData {
    int vob_voltage;
    int bald;
    int balt;

    /**
     * Not set by the constructor, so Empty reports "0000". setup replaces it with the password
     * read from the map unless that is empty.
     */
    String passwrod = "0000";

    public EquilibriumData(int vob_voltage, int bald, int balt) {
        this.vob_voltage = vob_voltage;
        this.bald = bald;
        this.balt = balt;
    }

    /**
     * All-zero placeholder used in SetOptionViewModel.EMPTY_DATA_SET.
     */
    public static IDetailsData Empty = new EquilibriumData(0, 0, 0);

    public static IDetailsData setup(final Map<Short, Serializable> map) {
        var vob_voltage = BufferDataParser.getIntValue(map, Adders.Category.READ_WRITE_VOB_VOLTAGE.getCode());
        var bald = BufferDataParser.getIntValue(map, Adders.Category.READ_WRITE_BALD.getCode());
        var balt = BufferDataParser.getIntValue(map, Adders.Category.READ_WRITE_BELT.getCode());
        var pwd = BufferDataParser.getPassValue(map, Adders.Category.BMS_PASSWORD.getCode());
        var data = new EquilibriumData(vob_voltage, bald, balt);
        // An empty password read from the map keeps "0000", so getPassword never returns an empty
        // string here.
        data.passwrod = pwd.isEmpty() ? "0000" : pwd;
        return data;
    }

    public int getBald() {
        return bald;
    }

    public int getBalt() {
        return balt;
    }

    public int getVobVoltage() {
        return vob_voltage;
    }

    @Override
    public String getPassword() {
        return passwrod;
    }
}
