/*
 * Holds four integer values and a password read from a register buffer keyed by short codes. setup
 * reads each value through BufferDataParser with the code of its Adders.Category entry. It
 * substitutes "0000" for an empty password and assigns it after construction, since the
 * constructor takes no password. Empty is a shared all-zero instance that keeps the default
 * password.
 */
package com.obvilor.app.ui.options.data;

import com.obvilor.app.data.Adders;
import com.obvilor.app.data.BufferDataParser;
import com.obvilor.app.data.IDetailsData;

import java.io.Serializable;
import java.util.Map;

public class VoltageInfoData implements IDetailsData {

    /**
     * All four values zero; the password remains the field's initial "0000".
     */
    public static IDetailsData Empty = new VoltageInfoData(0, 0, 0, 0);

    int ov_voltage;
    int ovr_voltage;
    int uv;
    int uvr;

    String password = "0000";

    public VoltageInfoData(int ov_voltage, int ovr_voltage, int uv, int uvr) {
        this.ov_voltage = ov_voltage;
        this.ovr_voltage = ovr_voltage;
        this.uv = uv;
        this.uvr = uvr;
    }

    public static IDetailsData setup(Map<Short, Serializable> buffer) {
        int ov_voltage = BufferDataParser.getIntValue(buffer, Adders.Category.READ_WRITE_OV_VOLTAGE.getCode());
        int ovr_voltage = BufferDataParser.getIntValue(buffer, Adders.Category.READ_WRITE_OVR_VOLTAGE.getCode());
        int uv = BufferDataParser.getIntValue(buffer, Adders.Category.READ_WRITE_UV.getCode());
        int uvr = BufferDataParser.getIntValue(buffer, Adders.Category.READ_WRITE_UVR.getCode());
        String password = BufferDataParser.getPassValue(buffer, Adders.Category.BMS_PASSWORD.getCode());
        // An empty result falls back to "0000", matching the field's initial value.
        if(password.isEmpty())
            password = "0000";

        VoltageInfoData data = new VoltageInfoData(ov_voltage, ovr_voltage, uv , uvr);
        data.password = password;
        return data;
    }

    public int getOvVoltage() {
        return ov_voltage;
    }

    public int getOvrVoltage() {
        return ovr_voltage;
    }

    public int getUv() {
        return uv;
    }

    public int getUvr() {
        return uvr;
    }

    @Override
    public String getPassword() {
        return password;
    }
}
