/*
 * Holds temperatures formatted for display, one for MOS and three for battery sensors, plus the
 * function configuration bytes decoded from the register map. setup reads everything once. The
 * object it returns keeps the map and writes a new configuration into it under FUNCTION_CONFIG.
 * Empty shows "0 ℃" and status -1, and ignores writes.
 */
package com.obvilor.app.data.type;

import android.util.Log;

import com.obvilor.app.data.Adders;
import com.obvilor.app.data.BufferDataParser;
import com.obvilor.app.utils.FunctionConfig;

import java.io.Serializable;
import java.util.Map;

public interface ITemperature extends Serializable {

    String getMos();
    String getBattery1();
    String getBattery2();
    String getBattery3();
    int getStatus();
    byte[] getValue();
    void setValue(byte[] config);

    ITemperature Empty = new ITemperature() {
        @Override
        public String getMos() {
            return "0 ℃";
        }

        @Override
        public String getBattery1() {
            return "0 ℃";
        }

        @Override
        public String getBattery2() {
            return "0 ℃";
        }

        @Override
        public String getBattery3() {
            return "0 ℃";
        }

        @Override
        public byte[] getValue() {
            return new byte[0];
        }

        @Override
        public int getStatus() {
            return -1;
        }

        @Override
        public void setValue(byte[] config) {

        }
    };

    /**
     * Status is 1 when the config's reserved9 flag is on, else 0. Without a byte array under
     * READ_WRITE_FUNCTION_CONFIG, status stays 0 and getValue returns an empty array.
     */
    static ITemperature setup(Map<Short, Serializable> buffer){
        byte[] config = new byte[0];
        int reserved9_on = 0;
        if (buffer.get(Adders.Category.READ_WRITE_FUNCTION_CONFIG.getCode()) instanceof byte[]){
            config = (byte[])buffer.get(Adders.Category.READ_WRITE_FUNCTION_CONFIG.getCode());
            FunctionConfig config1 = new FunctionConfig(config);
            reserved9_on = config1.isReserved9On() ? 1 : 0;

            Log.d("TemperInfoView2",config1.toString() );
        }
        // Each value is cast to byte[] before parsing, so a non-array entry under these keys
        // throws ClassCastException, while a missing entry passes null to tempParse.
        final String mos = BufferDataParser.DataParserInfo.tempParse((byte[])buffer.get(Adders.Category.MOS_TEMP.getCode()))+" ℃";
        final String battery1 = BufferDataParser.DataParserInfo.tempParse((byte[])buffer.get(Adders.Category.BATTERY_TEMP_0.getCode()))+" ℃";
        final String battery2 = BufferDataParser.DataParserInfo.tempParse((byte[])buffer.get(Adders.Category.BATTERY_TEMP_1.getCode()))+" ℃";
        // The third battery reading comes from the BATTERY_TEMP_3 key.
        final String battery3 = BufferDataParser.DataParserInfo.tempParse((byte[])buffer.get(Adders.Category.BATTERY_TEMP_3.getCode()))+" ℃";

        final int status = reserved9_on;
        final  byte[] bytes = config;
        return new ITemperature() {
            @Override
            public String getMos() {
                return mos;
            }

            @Override
            public String getBattery1() {
                return battery1;
            }

            @Override
            public String getBattery2() {
                return battery2;
            }

            @Override
            public String getBattery3() {
                return battery3;
            }

            @Override
            public int getStatus() {
                return status;
            }

            @Override
            public byte[] getValue() {
                return bytes;
            }

            // Writes into the shared map under FUNCTION_CONFIG, not under the READ_WRITE key read
            // above. getValue and getStatus still return the values captured at setup.
            @Override
            public void setValue(byte[] config) {
                buffer.put(Adders.Category.FUNCTION_CONFIG.getCode(),config);
            }
        };
    }

}
