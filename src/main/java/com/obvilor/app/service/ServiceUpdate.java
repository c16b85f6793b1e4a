/*
 * Keeps a table from parameter group byte, 0x2A to 0x2E, to that group's read commands. The table
 * is filled once when the class loads, and Commands.getCommand builds each command from an address
 * and a read length. The byte-array overload of updateStaticVaLue looks up the requested groups
 * and joins their lists in request order. The list overload checks the connection when subscribed,
 * writes the commands one at a time and emits the last write's result.
 */
package com.obvilor.app.service;

import static com.obvilor.app.data.Commands.getCommand;

import android.util.Log;

import com.obvilor.app.data.Adders.Category;

import io.reactivex.Observable;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ServiceUpdate {
    /**
     * 按参数组（0x2A - 0x2E）保存的读取命令
     */
    public static HashMap<Byte, List<ByteBuffer>> updateMap = new HashMap<>();

    static {
        updateMap.clear();
        List<ByteBuffer> sysList = new ArrayList<>();
        // Each command pairs an address code from Category with a read length, and the writes go
        // out in list order.
        sysList.add(getCommand(Category.MOS_TEMP.getCode(), (short) 4));
        sysList.add(getCommand(Category.BATTERY_GROUPS_VOLTAGE.getCode(), (short) 6));
        sysList.add(getCommand(Category.BALANCED_STATUS.getCode(), (short) 1));
        sysList.add(getCommand(Category.BATTERY_TWO_TEMP.getCode(), (short) 1));
        sysList.add(getCommand(Category.BATTERY_TWO_TEMP.getCode(), (short) 1));
        sysList.add(getCommand(Category.RTC_YEAR_MOUTH.getCode(), (short) 6));
        sysList.add(getCommand(Category.DESIGN_CAPACITY.getCode(), (short) 6));
        sysList.add(getCommand(Category.DEVICE_VERSION.getCode(), (short) 2));
        sysList.add(getCommand(Category.AFE_STATUS.getCode(), (short) 6));
        sysList.add(getCommand(Category.BATTERY_REMAINING_CAPACITY.getCode(), (short) 2));
        sysList.add(getCommand(Category.FOR_COUNT.getCode(), (short) 2));
        sysList.add(getCommand(Category.BATTERY_COUNT_TYPE.getCode(), (short) 2));

        short[] value6 = new short[]{6, 6, 6, 6, 6, 6}; // 每组读取的长度
        for (int i = 0; i < value6.length; i++) {
            short value = value6[i];
            // Six reads of length 6 step through consecutive blocks: i from 0 to 5 gives
            // MIN_BATTERY_ADDRESS plus 0, 6, 12, 18, 24 and 30.
            sysList.add(getCommand((short) (Category.MIN_BATTERY_ADDRESS.getCode() + (value * i)), value));
        }

        // Starts at MIN_BATTERY_ADDRESS + 30, the same address as the loop's last read, but reads
        // length 1.
        sysList.add(getCommand((short) (Category.MIN_BATTERY_ADDRESS.getCode() + (6 * 5)), (short) 1));

        // Group 0x2A ends up with 19 commands: 12 single reads, 6 from the loop and this last one.
        updateMap.put((byte) 0x2A, sysList);

        List<ByteBuffer> temperatureList = new ArrayList<>();

        // 读写电池串联数
        temperatureList.add(getCommand(Category.READ_WRITE_BATTERY_COUNT.getCode(), (short) 6));
        // 读写 SLEEP 延时  6 为单位
        temperatureList.add(getCommand(Category.READ_WRITE_SLEEP_DELAY.getCode(), (short) 3));
        // 读写 额定容量  和放电额定电流
        temperatureList.add(getCommand(Category.READ_WRITE_RATED_CURRENT.getCode(), (short) 4));
        // 读写 充电电流延时判断阈值
        temperatureList.add(getCommand(Category.READ_WRITE_CURRENT_THRESHOLD.getCode(), (short) 4));
        // 读写 过压保护和恢复电压
        temperatureList.add(getCommand(Category.READ_WRITE_OV_VOLTAGE.getCode(), (short) 6));
        // 读写 平衡触发压差和恢复压差
        temperatureList.add(getCommand(Category.READ_WRITE_BALD.getCode(), (short) 6));
        // 读写 放电过流和短路电流等级
        temperatureList.add(getCommand(Category.READ_WRITE_OCD1.getCode(), (short) 6));
        // 读写 短路
        temperatureList.add(getCommand(Category.READ_WRITE_SHORT_CIRCUIT_DALEY.getCode(), (short) 6));
        // 读写 RTC
        temperatureList.add(getCommand(Category.READ_WRITE_UTC.getCode(), (short) 6));
        // 读 mosD温度
        temperatureList.add(getCommand(Category.READ_MOS_D_TEMP.getCode(), (short) 2));

        // 读写 SN
        temperatureList.add(getCommand(Category.READ_WRITE_SN.getCode(12), (short) 6));
        //读写 制造商
        temperatureList.add(getCommand(Category.READ_WRITE_MANUFACTURE.getCode(8), (short) 4));
        //读写 厂家型号
        temperatureList.add(getCommand(Category.READ_WRITE_MANUFACTURE_MODEL.getCode(8), (short) 4));
        temperatureList.add(getCommand(Category.READ_WRITE_MANUFACTURE_MODEL2.getCode(8), (short) 4));
        temperatureList.add(getCommand(Category.READ_WRITE_MANUFACTURE_MODEL3.getCode(8), (short) 4));
        //读写 客户型号
        temperatureList.add(getCommand(Category.READ_WRITE_CUSTOMER_MODEL.getCode(8), (short) 4));
        temperatureList.add(getCommand(Category.READ_WRITE_CUSTOMER_MODEL2.getCode(8), (short) 4));
        temperatureList.add(getCommand(Category.READ_WRITE_CUSTOMER_MODEL3.getCode(8), (short) 4));

        ////读写 客户名字
        temperatureList.add(getCommand(Category.READ_WRITE_CUSTOMER_NAME.getCode(), (short) 4));

        ////读写 制造日期
        temperatureList.add(getCommand(Category.READ_WRITE_MNF_DATE.getCode(8), (short) 4));

        // Group 0x2B holds 20 reads, written in the order listed above.
        updateMap.put((byte) 0x2B, temperatureList);

        List<ByteBuffer> infoList = new ArrayList<>();
        // 设计循环次数、未充电时间、蓝牙码
        infoList.add(getCommand(Category.READ_WRITE_DESIGN_FOR_COUNT.getCode(), (short) 6));
        infoList.add(getCommand(Category.READ_WRITE_MAC_NOT_CHARGE_TIME.getCode(), (short) 2));
        infoList.add(getCommand(Category.READ_WRITE_MAC_NOT_CHARGE_TIME.getCode(), (short) 1));
        infoList.add(getCommand(Category.READ_WRITE_BT_CODE.getCode(), (short) 6));
        infoList.add(getCommand(Category.READ_WRITE_BT_CODE2.getCode(), (short) 6));
        infoList.add(getCommand(Category.READ_WRITE_BT_CODE3.getCode(), (short) 6));

        // 读写 自定义参数
        for (int i = 0; i < 96; i += 6) {
            // i runs 0, 6 … 90, so 16 reads of length 6 start at 0x418, 0x41E and so on up to
            // 0x472, each address passed through Category.Custom with 4.
            infoList.add(getCommand(Category.Custom.apply((short) (i + 0x418), 4).getCode(), (short) 6));
        }
        // Group 0x2C holds 22 commands: six single reads and the 16 from the loop.
        updateMap.put((byte) 0x2C, infoList);


        List<ByteBuffer> batteryList = new ArrayList<>();
        // CIS状态及校准参数
        batteryList.add(getCommand(Category.CIS_STATUS.getCode(), (short) 2));
        batteryList.add(getCommand(Category.CADC_OFFSET.getCode(), (short) 2));
        batteryList.add(getCommand(Category.CADC_CAIN.getCode(), (short) 2));
        batteryList.add(getCommand(Category.BMS_PASSWORD.getCode(), (short) 2));
        batteryList.add(getCommand(Category.VCELL_GAIN.getCode(), (short) 2));
        batteryList.add(getCommand(Category.RESERVE1.getCode(), (short) 2));
        batteryList.add(getCommand(Category.TEMP_CAIN.getCode(), (short) 2));
        batteryList.add(getCommand(Category.RESERVE2.getCode(), (short) 2));
        // 0x2E gets a list of its own, the seven option reads below.
        updateMap.put((byte) 0x2D, batteryList);
        // The variable is reassigned rather than cleared because clear() would also empty the list
        // already stored under 0x2D.
        batteryList = new ArrayList<>();

        batteryList.add(getCommand(Category.OPTION1.getCode(), (short) 1));
        batteryList.add(getCommand(Category.OPTION2.getCode(), (short) 1));
        batteryList.add(getCommand(Category.OPTION3.getCode(), (short) 1));
        batteryList.add(getCommand(Category.OPTION4.getCode(), (short) 1));
        batteryList.add(getCommand(Category.OPTION5.getCode(), (short) 6));
        batteryList.add(getCommand(Category.OPTION6.getCode(), (short) 6));
        batteryList.add(getCommand(Category.OPTION7.getCode(), (short) 4));

        // Group 0x2E holds 7 reads.
        updateMap.put((byte) 0x2E, batteryList);

    }

    /**
     * defer runs the checks at subscription time, in the same order as BluetoothUtils.update.
     * There is no transparent-mode or stop-update check, so the given list is written once the
     * connection passes.
     */
    public static Observable<Boolean> updateStaticVaLue(BluetoothManage.DeviceConnection connection, List<ByteBuffer> byteBuffers) {
        return Observable.defer(() -> {
            if (connection == null) {
                return Observable.error(new IllegalArgumentException("Connection cannot be null"));
            }
            if (connection.getCharacteristic() == null) {
                return Observable.error(new IllegalStateException("Characteristic not available"));
            }
            if (!connection.isConnection()) {
                return Observable.error(new IOException("连接中断"));
            }

            return connection
                    .writeCommandsIndividually(byteBuffers, connection.getCharacteristic())
                    .lastElement()
                    .toObservable()
                    .flatMap(writeResult -> {
                        try {
                            if (connection.getCacheInfo() == null) {
                                return Observable.error(new IllegalStateException("Cache info is null"));
                            }
                            // Logged once the cache check passes, whichever Boolean the write
                            // returned.
                            Log.d("SocketServic", "更新成功");
                            return Observable.just(writeResult);
                        } catch (Exception e) {
                            // Reached only when getCacheInfo throws, and the exception is passed
                            // on as the stream's error.
                            Log.d("SocketServic", "更新失败");

                            return Observable.error(e);
                        }
                    });

        });
    }

    /**
     * Builds the write list from group bytes. {0x2B, 0x2E} gives 20 + 7 = 27 commands in that
     * order, a repeated byte adds its group again, and a byte with no entry, such as 0x2F, adds
     * nothing.
     */
    public static Observable<Boolean> updateStaticVaLue(BluetoothManage.DeviceConnection connection, byte[] bytes) {

        List<ByteBuffer> byteBuffers = new ArrayList<>();

        for (byte aByte : bytes) {
            if (updateMap.containsKey(aByte)) {
                List<ByteBuffer> buffers = updateMap.get(aByte);
                if (buffers != null) {
                    if (!buffers.isEmpty()) {
                        byteBuffers.addAll(buffers);
                    }
                }
            }
        }
        return updateStaticVaLue(connection, byteBuffers);
    }


}
