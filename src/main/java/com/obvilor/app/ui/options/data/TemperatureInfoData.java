/*
 * Holds ten integer values and a password read from a register buffer keyed by short codes. The
 * static setup method reads each value through BufferDataParser using the code of its
 * Adders.Category entry. It then builds an instance and assigns the password afterwards, because
 * the constructor takes no password. Empty is a shared all-zero instance whose password keeps the
 * field default.
 */
package com.obvilor.app.ui.options.data;

import com.obvilor.app.data.Adders;
import com.obvilor.app.data.BufferDataParser;
import com.obvilor.app.data.IDetailsData;

import java.io.Serializable;
import java.util.Map;

public class TemperatureInfoData implements IDetailsData {
    /**
     * Shared placeholder with every value zero; its password stays "0000" because the constructor
     * never touches that field.
     */
    public static final IDetailsData Empty = new TemperatureInfoData(0, 0, 0, 0, 0, 0, 0, 0, 0, 0);

    int otc;
    int otcr;
    int utc;
    int utcr;

    int otd;
    int otdr;

    int utd;
    int utdr;

    int mos_d;
    int mos_r;

    /**
     * Default kept when setup finds an empty password, and for any instance made directly through
     * the constructor.
     */
    String password = "0000";

    public TemperatureInfoData(int otc, int otcr, int utc, int utcr, int otd, int otdr, int utd, int utdr, int mos_d, int mos_r) {
        this.otc = otc;
        this.otcr = otcr;
        this.utc = utc;
        this.utcr = utcr;
        this.otd = otd;
        this.otdr = otdr;
        this.utd = utd;
        this.utdr = utdr;
        this.mos_d = mos_d;
        this.mos_r = mos_r;
    }

    /**
     * Each value comes from the buffer entry keyed by the category's code; what is returned for an
     * absent key is decided by BufferDataParser, not here.
     */
    public static IDetailsData setup(Map<Short, Serializable> buffer) {
        int otc = BufferDataParser.getIntValue(buffer, Adders.Category.READ_WRITE_OTC.getCode());
        int otcr = BufferDataParser.getIntValue(buffer, Adders.Category.READ_WRITE_OTC_R.getCode());
        int utc = BufferDataParser.getIntValue(buffer, Adders.Category.READ_WRITE_UTC.getCode());
        int utcr = BufferDataParser.getIntValue(buffer, Adders.Category.READ_WRITE_UTC_R.getCode());
        int otd = BufferDataParser.getIntValue(buffer, Adders.Category.READ_WRITE_OTD.getCode());
        int otdr = BufferDataParser.getIntValue(buffer, Adders.Category.READ_WRITE_OTD_R.getCode());
        int utd = BufferDataParser.getIntValue(buffer, Adders.Category.READ_WRITE_UTD.getCode());
        int utdr = BufferDataParser.getIntValue(buffer, Adders.Category.READ_WRITE_UTD_R.getCode());
        // The last two values use read-only categories, unlike the eight read-write ones above.
        int mos_d = BufferDataParser.getIntValue(buffer, Adders.Category.READ_MOS_D_TEMP.getCode());
        int mos_r = BufferDataParser.getIntValue(buffer, Adders.Category.READ_MOS_R_TEMP.getCode());
        String password = BufferDataParser.getPassValue(buffer, Adders.Category.BMS_PASSWORD.getCode());

        // An empty password is replaced by "0000", so instances built here never hold an empty
        // password.
        if (password.isEmpty())
            password = "0000";

        TemperatureInfoData data = new TemperatureInfoData(otc, otcr, utc, utcr, otd, otdr, utd, utdr, mos_d, mos_r);
        // Assigned after construction because the constructor has no password parameter.
        data.password = password;
        return data;
    }

    @Override
    public String getPassword() {
        return password;
    }

    public int getOtc() {
        return otc;
    }

    public int getOtcr() {
        return otcr;
    }

    public int getOtd() {
        return otd;
    }

    public int getOtdr() {
        return otdr;
    }

    public int getUtc() {
        return utc;
    }

    public int getUtcr() {
        return utcr;
    }

    public int getUtd() {
        return utd;
    }

    public int getUtdr() {
        return utdr;
    }

    public int getMosD() {
        return mos_d;
    }

    public int getMosR() {
        return mos_r;
    }
}
