/*
 * Holds the system section's eight integer parameters and a password, read from a cached parameter
 * map. setup reads each value by its Adders.Category code and falls back to "0000" when the
 * password read is empty. It then builds the instance and sets the password. Empty is all zero and
 * keeps the field default "0000".
 */
package com.obvilor.app.ui.options.data;

import com.obvilor.app.data.Adders;
import com.obvilor.app.data.BufferDataParser;
import com.obvilor.app.data.IDetailsData;

import java.io.Serializable;
import java.util.Map;

public class SystemData implements IDetailsData {
    /**
     * Placeholder used in SetOptionViewModel.EMPTY_DATA_SET.
     */
    public static IDetailsData Empty = new SystemData(0, 0, 0, 0, 0, 0, 0, 0);

    int voltage;
    int current;
    int sleep_delay;
    int shut_delay;
    int full_delay;
    int full_voltage;
    int full_current;
    int current_threshold;

    /**
     * Not a constructor argument, so an instance made directly keeps "0000" until setup overwrites
     * it.
     */
    String password = "0000";

    /**
     * Takes eight ints in the order setup reads them; swapped arguments would compile silently, so
     * keep this signature and the call in setup aligned.
     */
    public SystemData(int voltage, int current, int sleep_delay, int shut_delay, int full_delay, int full_voltage, int full_current, int current_threshold) {
        this.voltage = voltage;
        this.current = current;
        this.sleep_delay = sleep_delay;
        this.shut_delay = shut_delay;
        this.full_delay = full_delay;
        this.full_voltage = full_voltage;
        this.full_current = full_current;
        this.current_threshold = current_threshold;
    }

    public static IDetailsData setup(final Map<Short, Serializable> map) {
        // Values are stored as read, unscaled, unlike the fcc value in QuickInfoData.
        var voltage = BufferDataParser.getIntValue(map, Adders.Category.READ_WRITE_RATED_VOLTAGE.getCode());
        var current = BufferDataParser.getIntValue(map, Adders.Category.READ_WRITE_RATED_CURRENT.getCode());
        var sleep_delay = BufferDataParser.getIntValue(map, Adders.Category.READ_WRITE_SLEEP_DELAY.getCode());
        var shut_delay = BufferDataParser.getIntValue(map, Adders.Category.READ_WRITE_SHUT_DOWN_DELAY.getCode());
        var full_delay = BufferDataParser.getIntValue(map, Adders.Category.READ_WRITE_FULL_DELAY.getCode());
        var full_voltage = BufferDataParser.getIntValue(map, Adders.Category.READ_WRITE_FULL_VOLTAGE.getCode());
        var full_current = BufferDataParser.getIntValue(map, Adders.Category.READ_WRITE_FULL_CURRENT.getCode());
        var current_threshold = BufferDataParser.getIntValue(map, Adders.Category.READ_WRITE_CURRENT_THRESHOLD.getCode());
        var pwd = BufferDataParser.getPassValue(map, Adders.Category.BMS_PASSWORD.getCode());
        pwd = pwd.isEmpty() ? "0000" : pwd;
        var data = new SystemData(voltage, current, sleep_delay, shut_delay, full_delay, full_voltage, full_current, current_threshold);
        data.password = pwd;
        return data;
    }

    public int getVoltage() {
        return voltage;
    }

    public int getCurrent() {
        return current;
    }

    public int getFullDelay() {
        return full_delay;
    }

    public int getFullVoltage() {
        return full_voltage;
    }

    public int getCurrentThreshold() {
        return current_threshold;
    }

    public int getFullCurrent() {
        return full_current;
    }

    public int getSleepDelay() {
        return sleep_delay;
    }

    public int getShutDelay() {
        return shut_delay;
    }

    @Override
    public String getPassword() {
        return password;
    }
}
