/*
 * Turns three status byte arrays from a data package into readable alarm text. setup looks up the
 * AFE, warning and battery status entries by category code and expands each into a bit array
 * through BatteryStatusParser. getMessage then maps active bits to names from string-array
 * resources, one name per line. The results are stored in an AlarmInfo, and Empty stands in when
 * no package is available. Both setup and Empty read resources through
 * UIApplication.getApplication(), so the application object must exist before they are used.
 */
package com.obvilor.app.data.type;

import android.content.Context;

import com.obvilor.app.R;
import com.obvilor.app.UIApplication;
import com.obvilor.app.data.Adders;
import com.obvilor.app.utils.BatteryStatusParser;

import java.io.Serializable;
import java.util.Map;

/**
 * warning/alarm message interface
 *
 */
public interface IAlarmInfo extends Serializable {

    /**
     * empty placeholder instance, every message reads as "n/a"
     */
    IAlarmInfo Empty = new IAlarmInfo() {
        // Each getter looks up the R.string.na resource at call time instead of caching it.
        @Override
        public String getWarnMessage() {
            return UIApplication.getApplication().getString(R.string.na);
        }

        @Override
        public String getBatteryMessage() {
            return UIApplication.getApplication().getString(R.string.na);
        }

        @Override
        public String getAFEMessage() {
            return UIApplication.getApplication().getString(R.string.na);
        }
    };

    String getWarnMessage();

    String getBatteryMessage();

    String getAFEMessage();

    class AlarmInfo implements IAlarmInfo{
        private String aefStr;
        private String warnStr;
        private String batteryStr;

        public AlarmInfo(String aefStr, String warnStr, String batteryStr) {
            this.aefStr = aefStr;
            this.warnStr = warnStr;
            this.batteryStr = batteryStr;
        }

        @Override
        public String getWarnMessage() {
            return warnStr;
        }

        @Override
        public String getBatteryMessage() {
            return  batteryStr;
        }

        @Override
        public String getAFEMessage() {
            return  aefStr;
        }
    }
    /**
     * builds the alarm info from a data package
     *
     * @param data: data package
     */
    static IAlarmInfo setup(Map<Short, Serializable> data) {
        StringBuilder afeStr, warnStr, batteryStr;
        afeStr = new StringBuilder();
        warnStr = new StringBuilder();
        batteryStr = new StringBuilder();

        byte[] defAFE = new byte[0];
        byte[] defWarn = new byte[0];
        byte[] defBattery = new byte[0];
        Context app = UIApplication.getApplication();
        // A missing key falls back to an empty array. A present value must be a byte[], or the
        // cast throws ClassCastException.
        byte[] afe = data.containsKey(Adders.Category.AFE_STATUS.getCode()) ? (byte[]) data.get(Adders.Category.AFE_STATUS.getCode()) : defAFE;
        byte[] warn = data.containsKey(Adders.Category.WARN_STATUS.getCode()) ? (byte[]) data.get(Adders.Category.WARN_STATUS.getCode()) : defWarn;
        byte[] battery = data.containsKey(Adders.Category.BATTERY_STATUS.getCode()) ? (byte[]) data.get(Adders.Category.BATTERY_STATUS.getCode()) : defBattery;
        // The AFE status is parsed with width 32 and the other two with 16, but getMessage only
        // reports entries below index 16 for all three.
        int[] afeBits = BatteryStatusParser.getParse(afe, 32);
        int[] warnBits = BatteryStatusParser.getParse(warn, 16);
        int[] batteryBits = BatteryStatusParser.getParse(battery, 16);

        String[] afeNames = app.getResources().getStringArray(R.array.afe_flag_names);
        String[] warnNames  = app.getResources().getStringArray(R.array.alarm_flag_names);
        String[] batteryNames = app.getResources().getStringArray(R.array.battery_flag_names);

        afeStr.append(
                getMessage(
                        afeBits, //status info
                        afeNames, //names
                        16, //max offset
                        0 //the offset of status data
                )
        );
        warnStr.append(
                getMessage(
                        warnBits,  //status info
                        warnNames, // names
                        16,//max offset
                        0 // the offset of status data
                )
        );

        // An adj of 2 makes the first two battery entries count as active when they read 0.
        batteryStr.append(
                getMessage(
                        batteryBits, // status info
                        batteryNames,//names
                        16,// max offset
                        2 // the offset of status data
                )
        );
        return new AlarmInfo(afeStr.toString(), warnStr.toString(), batteryStr.toString());
    }

    /**
     * Builds newline-separated names for active entries. Entries below adj are inverted first; an
     * entry is then reported only if it is 1, its index is below defOffset and a name exists at
     * that index. For example, bits [0,1,1] with adj 2 give realBit 1, 0, 1, so names[0] and
     * names[2] are appended.
     */
    static String getMessage(int[] bits, String[] names, int defOffset, int adj) {
        StringBuilder s = new StringBuilder();
        Context app = UIApplication.getApplication();
        if (bits.length > 0) {
            int realBit;
            for (int offset = 0; offset < bits.length; offset++) {
                if (offset < adj) {
                    realBit = (bits[offset] == 1 ? 0 : 1);
                } else {
                    realBit = bits[offset];
                }
                if (offset < defOffset && realBit == 1) {
                    if(offset < names.length) {
                        s.append(names[offset]).append("\n");
                    }
                }
            }
        }
        // No active entry, including an empty bit array, yields the R.string.na text instead of an
        // empty string.
        if (s.length() == 0) {
            s.append(app.getString(R.string.na));
        }
        return s.toString();
    }

}
