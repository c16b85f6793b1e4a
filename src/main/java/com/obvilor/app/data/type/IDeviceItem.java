/*
 * Groups everything shown for one device behind one read-only interface: its info, battery, alarm,
 * temperature, password and Bluetooth connection. setup decodes all parts once from a single
 * register map and captures them, so each getter returns the same object every time. Empty and
 * getReConnect are placeholders with a null connection target. The first shows the not-connected
 * state and the second shows a retry counter.
 */
package com.obvilor.app.data.type;

import com.obvilor.app.data.Adders;
import com.obvilor.app.data.BufferDataParser;
import com.obvilor.app.service.BluetoothManage;

import java.io.Serializable;
import java.util.Map;

public interface IDeviceItem extends Serializable {

    /**
     * Every part comes from its own Empty constant, and getTarget returns null.
     */
    IDeviceItem Empty = new IDeviceItem() {
        @Override
        public String getPassword() {
            return "";
        }

        @Override
        public IDeviceInfo getDevice() {
            return IDeviceInfo.Empty;
        }

        @Override
        public IBatteryInfo getBattery() {
            return IBatteryInfo.Empty;
        }

        @Override
        public IAlarmInfo getAlarm() {
            return IAlarmInfo.Empty;
        }

        @Override
        public ITemperature getTemp() {
            return ITemperature.Empty;
        }

        @Override
        public BluetoothManage.DeviceConnection getTarget() {
            return  null;
        }
    };

    /**
     * count is zero-based: count 0 shows "(1)..." and count 2 shows "(3)...". getDevice builds a
     * new DeviceImp with status -1 on each call.
     */
    static IDeviceItem getReConnect(int count){
        return new IDeviceItem() {

            @Override
            public String getPassword() {
                return "";
            }

            @Override
            public IDeviceInfo getDevice() {
                return new IDeviceInfo.DeviceImp("("+(count+1)+")...",-1);
            }

            @Override
            public IBatteryInfo getBattery() {
                return IBatteryInfo.Empty;
            }

            @Override
            public IAlarmInfo getAlarm() {
                return IAlarmInfo.Empty;
            }

            @Override
            public ITemperature getTemp() {
                return ITemperature.Empty;
            }

            @Override
            public BluetoothManage.DeviceConnection getTarget() {
                return null;
            }
        };
    }

    IDeviceInfo getDevice();
    IBatteryInfo getBattery();
    IAlarmInfo getAlarm();
    ITemperature getTemp();
    String getPassword();
    BluetoothManage.DeviceConnection getTarget();
    /**
     * Calls target.getName() first, so target must not be null. Every part reads the same buffer,
     * and ITemperature.setup keeps a reference to it so it can write back into it through
     * setValue.
     */
    static IDeviceItem setup(Map<Short, Serializable> buffer, BluetoothManage.DeviceConnection target){
        final IDeviceInfo deviceInfo = new IDeviceInfo.DeviceImp(buffer,target.getName());
        final IBatteryInfo batteryInfo = IBatteryInfo.setup(buffer);
        final IAlarmInfo alarmInfo = IAlarmInfo.setup(buffer);
        final ITemperature temperature = ITemperature.setup(buffer);
        // Read once at build time, so later changes to the map do not reach the returned password.
        final String password = BufferDataParser.getPassValue(buffer,Adders.Category.BMS_PASSWORD.getCode());

        return new IDeviceItem() {

            @Override
            public IDeviceInfo getDevice() {
                return deviceInfo;
            }

            @Override
            public IBatteryInfo getBattery() {
                return batteryInfo;
            }

            @Override
            public IAlarmInfo getAlarm() {
                return alarmInfo;
            }

            @Override
            public ITemperature getTemp() {
                return temperature;
            }

            @Override
            public String getPassword() {
                return password;
            }

            @Override
            public BluetoothManage.DeviceConnection getTarget() {
                return target;
            }
        };
    }
}
