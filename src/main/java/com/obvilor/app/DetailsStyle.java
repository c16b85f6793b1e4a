/*
 * Lists the detail screens. Each constant ties the data class IDetailsData to the DataConvert
 * command chars that screen uses, plus an optional password. ContentsActivity.start takes a
 * constant and carries it as an intent extra.
 */
package com.obvilor.app;

import com.obvilor.app.data.DataConvert;
import com.obvilor.app.data.IDetailsData;

public enum DetailsStyle {
    Battery(IDetailsData.class, DataConvert.BATTERY_READ_INFO),
    FirmwareUpdate(IDetailsData.class, DataConvert.FIRMWARE_UPDATE),
    QuickSetup(IDetailsData.class, DataConvert.QUICK_SET_READ_INFO),
    Voltage(IDetailsData.class, DataConvert.VOLTAGE_READ_INFO),
    Temperature(IDetailsData.class, DataConvert.TEMP_READ_INFO),
    Current(IDetailsData.class, DataConvert.CURRENT_READ_INFO),
    Equilibrium(IDetailsData.class, DataConvert.EQUILIBRIUM_READ_INFO),
    System(IDetailsData.class, DataConvert.SYSTEM_READ_INFO),
    /**
     * PASSWORD, SERVICE and FirmwareUpdate share the same command table.
     */
    PASSWORD(IDetailsData.class, DataConvert.FIRMWARE_UPDATE),
    SERVICE(IDetailsData.class, DataConvert.FIRMWARE_UPDATE),
    /**
     * Only Control uses the three-argument constructor, so it is the only constant with a
     * non-empty password; the others keep the default.
     */
    Control(IDetailsData.class, DataConvert.CONTROL_WRITE_SN, "4321"),
    Reset(IDetailsData.class, DataConvert.CONTROL_WRITE_SN),
    ZeroClean(IDetailsData.class, DataConvert.CONTROL_WRITE_SN)
    ;


    private final Class<? extends IDetailsData> dataClass;
    private String password = "";
    private final char[] commands;

    DetailsStyle(Class<? extends IDetailsData> cls, char[] commands) {
        this.dataClass = cls;
        this.commands = commands;
    }

    DetailsStyle(Class<? extends IDetailsData> cls, char[] commands, String pwd) {
        this.dataClass = cls;
        this.commands = commands;
        password = pwd;
    }

    public String getPassword() {
        return password;
    }

    public char[] getCommands() {
        return commands;
    }


    public Class<? extends IDetailsData> getDataClass() {
        return dataClass;
    }
}
