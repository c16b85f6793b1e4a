/*
 * Derives a battery summary from a data package keyed by short category codes. setup reads state
 * of charge, capacities and cell count through BufferDataParser, and collects per-cell voltages
 * from consecutive keys into ISingleVoltage entries. It then computes pack voltage, current,
 * power, cell max/min/spread and six status flags. The results go into a BatteryInfo, whose
 * getters return the stored arrays without copying. Empty supplies zeros and empty arrays.
 */
package com.obvilor.app.data.type;

import android.util.Log;

import com.obvilor.app.data.Adders;
import com.obvilor.app.data.BufferDataParser;
import com.obvilor.app.utils.BatteryStatusParser;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Map;

/**
 * battery information interface
 *
 */
public interface IBatteryInfo extends Serializable {

    /**
     * empty placeholder instance with zero values
     */
    IBatteryInfo Empty = new IBatteryInfo() {
        @Override
        public int getCapacity() {
            return 0;
        }

        @Override
        public int totalCapacity() {
            return 0;
        }

        @Override
        public int getSoc() {
            return 0;
        }

        @Override
        public int[] getStatusInfo() {
            // Returns fresh empty arrays on each call, never null.
            return new int[0];
        }

        @Override
        public double[] getVoltages() {
            return new double[0];
        }

        @Override
        public ISingleVoltage[] getBattery() {
            return new ISingleVoltage[0];
        }
    };

    int getCapacity();

    int totalCapacity();

    int getSoc();

    int[] getStatusInfo();

    double[] getVoltages();

    ISingleVoltage[] getBattery();

    /**
     * battery info class
     *
     */
    class BatteryInfo implements IBatteryInfo {

        int capacity;
        int total_capacity;
        int soc;
        int[] batteryStatus;
        double[] voltages;
        ISingleVoltage[] singleVoltages;

        public BatteryInfo(int soc, int capacity, int total_capacity,
                           int[] batteryStatus, double[] voltages, ISingleVoltage[] singleVoltages) {
            this.soc = soc;
            this.capacity = capacity;
            this.total_capacity = total_capacity;
            this.batteryStatus = batteryStatus;
            this.voltages = voltages;
            this.singleVoltages = singleVoltages;
        }

        @Override
        public int getCapacity() {
            return capacity;
        }


        @Override
        public int totalCapacity() {
            return total_capacity;
        }

        @Override
        public int getSoc() {
            return soc;
        }

        @Override
        public int[] getStatusInfo() {
            return batteryStatus;
        }

        @Override
        public double[] getVoltages() {
            return voltages;
        }

        @Override
        public ISingleVoltage[] getBattery() {
            return singleVoltages;
        }
    }

    /**
     * here we init the instance of Battery Info
     * <p>
     * errors while reading the cell voltages are logged; the max/min cell voltage
     * is taken from the cells read before the error.
     *
     * @param data: data package
     */
    static IBatteryInfo setup(Map<Short, Serializable> data) {

        int soc = BufferDataParser.getByteValue(data, Adders.Category.BATTERY_PERC_AND_HEALTH.getCode(), 1);
        int capacity = BufferDataParser.getIntValue(data, Adders.Category.READ_WRITE_FCC.getCode());
        int total = BufferDataParser.getIntValue(data, Adders.Category.BATTERY_REMAINING_CAPACITY.getCode());
        int batteryCount = BufferDataParser.getIntValue(data, Adders.Category.READ_WRITE_BATTERY_COUNT.getCode());

        // Six -1 entries are the default when AFE_STATUS is absent; being shorter than 24 entries,
        // they skip the copy into statusInfo[0..2] below.
        int[] statusOrgInfo = new int[]{
                -1,
                -1,
                -1,
                -1,
                -1,
                -1
        };

        if (data.containsKey(Adders.Category.AFE_STATUS.getCode())) {
            statusOrgInfo = BatteryStatusParser.getParse((byte[]) data.get(Adders.Category.AFE_STATUS.getCode()), 32);
        }

        ISingleVoltage[] batInfos = new ISingleVoltage[0];

        int maxVoltage = 0;
        int minVoltage = 99999;
        //inner battery
        try {
            // A negative batteryCount throws here and lands in the catch, leaving batInfos empty.
            int[] bat = new int[batteryCount];
            int index = 0;
            // min/max over the first 16 raw cells, handed to getBattery
            int rawMin = 99999;
            int rawMax = 0;
            short startAddress = Adders.Category.MIN_BATTERY_ADDRESS.getCode();
            // Cells are read from batteryCount consecutive keys starting at MIN_BATTERY_ADDRESS.
            // Negative readings are skipped and the rest are packed to the front of bat, with
            // index counting the kept cells. Only kept cells with i below 16 update rawMin and
            // rawMax.
            for (short i = 0; i < batteryCount; i++) {
                int voltage = BufferDataParser.DataParserInfo.bytesToInt((byte[]) data.get((short) (startAddress + i)));
                if (voltage >= 0) {
                    if (i < 16) {
                        rawMin = Math.min(rawMin, voltage);
                        rawMax = Math.max(rawMax, voltage);
                    }
                    bat[index++] = voltage;
                }
            }
            batInfos = ISingleVoltage.getBattery(index, Arrays.copyOf(bat, index), rawMin, rawMax);
            // minVoltage and maxVoltage change only here, after getBattery returns, so an
            // exception anywhere earlier in the block leaves them at 99999 and 0.
            for (ISingleVoltage vol : batInfos) {
                int value = vol.getValue();
                minVoltage = Math.min(minVoltage, value);
                maxVoltage = Math.max(maxVoltage, value);
            }
        } catch (Exception e) {
            Log.e("info","Error processing battery data: " + e.getMessage());
        }

        //charge
        int vol2 = BufferDataParser.getIntValue(data, Adders.Category.BATTERY_GROUPS_VOLTAGE.getCode());
        int amp2 = BufferDataParser.getIntValue(data, Adders.Category.BATTERY_GROUPS_CURRENT.getCode());

        // Both readings are scaled down by 1000 before multiplying; for example, 52000 and 10000
        // give 52.0 × 10.0 = 520.0.
        double p = (vol2  / 1000.0) * (amp2 / 1000.0);

        int ax = BufferDataParser.getIntValue(data, Adders.Category.BATTERY_GROUPS_CURRENT.getCode());
        double[] voltage = new double[]{
                0,
                0,
                0,
                0,
                0,
                0
        };

        voltage[0] = BufferDataParser.getIntValue(data, Adders.Category.BATTERY_GROUPS_VOLTAGE.getCode()) / 1000.0;
        // The current is stored unscaled, unlike voltage[0] and voltage[2].
        voltage[1] = ax;
        voltage[2] = p;

        // A minVoltage still at its starting 99999 means no cell value was seen, so the cell max,
        // min and spread are zeroed. Otherwise, for example, max 3350 and min 3280 give 3.35, 3.28
        // and 0.07.
        if(maxVoltage == 99999 || minVoltage == 99999){
            voltage[3] = 0;
            voltage[4] = 0;
            voltage[5] = 0;
        }else{
            voltage[3] = maxVoltage / 1000.0;
            voltage[4] = minVoltage / 1000.0;
            voltage[5] = (maxVoltage - minVoltage) / 1000.0;
        }



        int[] statusInfo = new int[]{
                -1,
                -1,
                -1,
                -1,
                -1,
                -1
        };
        // Only a parsed AFE array with at least 24 entries fills the first three flags. Entries 17
        // and 16 copy across, and entry 23 maps 0 to -1 and anything else to 1.
        if (statusOrgInfo.length > 23) {
            statusInfo[0] = statusOrgInfo[17];
            statusInfo[1] = statusOrgInfo[16];
            statusInfo[2] = (statusOrgInfo[23] == 0 ? -1 : 1);
        }

        // Exactly one of the last three flags is 1, chosen by the sign of the current; for
        // example, -500 gives -1, 1, -1.
        statusInfo[3] = ax > 0 ? 1 : -1;
        statusInfo[4] = ax < 0 ? 1 : -1;
        statusInfo[5] = ax == 0 ? 1 : -1;

        return new BatteryInfo(soc, capacity, total, statusInfo, voltage, batInfos);
    }
}
