/*
 * Holds the current section's parameters read from a cached parameter map: eight integers, one
 * float and a password. setup reads each value by its Adders.Category code, builds the instance,
 * then overwrites the password. The constructor leaves the password at "0000", so Empty, which is
 * all zero, reports that value.
 */
package com.obvilor.app.ui.options.data;

import com.obvilor.app.data.Adders;
import com.obvilor.app.data.BufferDataParser;
import com.obvilor.app.data.IDetailsData;

import java.io.Serializable;
import java.util.Map;

public class CurrentInfoData implements IDetailsData {
    /**
     * Placeholder used in SetOptionViewModel.EMPTY_DATA_SET; its getPassword returns "0000".
     */
    public static IDetailsData Empty = new CurrentInfoData(0, 0, 0, 0, 0, 0, 0, 0, 0);

    int occ;
    int occ_daley;
    int ocd1;
    int oct1t;
    int ocd2;
    int ocd2t;
    int circuit;
    int circuit_daley;
    float sample_r_value;

    /**
     * Not a constructor argument, so each instance starts at "0000" until setup replaces it.
     */
    private String password = "0000";

    /**
     * Arguments are stored as given, with no range checks. Several are ints, so swapped arguments
     * compile silently; keep this order aligned with the reads in setup.
     */
    public CurrentInfoData(int occ, int occ_daley, int ocd1, int oct1t, int ocd2, int ocd2t, int circuit, int circuit_daley, float sample_r_value) {
        this.occ = occ;
        this.occ_daley = occ_daley;
        this.ocd1 = ocd1;
        this.oct1t = oct1t;
        this.ocd2 = ocd2;
        this.ocd2t = ocd2t;
        this.circuit = circuit;
        this.circuit_daley = circuit_daley;
        this.sample_r_value = sample_r_value;
    }

    public static IDetailsData setup(final Map<Short, Serializable> map) {
        var occ = BufferDataParser.getIntValue(map, Adders.Category.READ_WRITE_OCC.getCode());
        var occ_daley = BufferDataParser.getIntValue(map, Adders.Category.READ_WRITE_OCC_DALEY.getCode());
        var ocd1 = BufferDataParser.getIntValue(map, Adders.Category.READ_WRITE_OCD1.getCode());
        var oct1t = BufferDataParser.getIntValue(map, Adders.Category.READ_WRITE_OCD1T.getCode());
        var ocd2 = BufferDataParser.getIntValue(map, Adders.Category.READ_WRITE_OCD2.getCode());
        var ocd2t = BufferDataParser.getIntValue(map, Adders.Category.READ_WRITE_OCD2T.getCode());
        var circuit = BufferDataParser.getIntValue(map, Adders.Category.READ_WRITE_SHORT_CIRCUIT.getCode());
        var circuit_daley = BufferDataParser.getIntValue(map, Adders.Category.READ_WRITE_SHORT_CIRCUIT_DALEY.getCode());
        // The parser's result is cast to float to fit the field.
        var sample_r_value = (float) BufferDataParser.getFloatValue(map, Adders.Category.READ_WRITE_SAMPLE_R_VALUE.getCode());
        var data = new CurrentInfoData(occ, occ_daley, ocd1, oct1t, ocd2, ocd2t, circuit, circuit_daley, sample_r_value);
        var pwd = BufferDataParser.getPassValue(map, Adders.Category.BMS_PASSWORD.getCode());
        // An empty password from the map becomes "0000". Instances built here therefore never
        // report an empty password.
        data.password = pwd.isEmpty() ? "0000" : pwd;
        return data;
    }

    public int getOcc() {
        return occ;
    }

    public int getOccDaley() {
        return occ_daley;
    }

    public int getOcd1() {
        return ocd1;
    }

    public int getOct1t() {
        return oct1t;
    }

    public int getCircuit() {
        return circuit;
    }

    public int getCircuitDaley() {
        return circuit_daley;
    }

    public int getOcd2() {
        return ocd2;
    }

    public int getOcd2t() {
        return ocd2t;
    }

    public float getSampleValue() {
        return sample_r_value;
    }

    @Override
    public String getPassword() {
        return password;
    }

}
