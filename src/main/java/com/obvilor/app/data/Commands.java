/*
 * Builds the request frames sent to the battery management device. Three builders make read,
 * parameter-write and upgrade frames, and the list methods chain many read frames into the
 * sequences for device lookup, login, full refresh and parameter reloads. All three builders write
 * 0x16 first, then a byte that differs by kind, then a big-endian address taken from
 * Adders.Category or computed from a base address. No state is shared between calls: each call
 * allocates new buffers, so a caller may change or send them as it likes. In every list the send
 * order is the order of the add calls, not the order in which the local variables are declared.
 */
package com.obvilor.app.data;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Commands {
    /**
     * 读取数据
     */
    public static ByteBuffer getCommand(short addrCode, short length) {
        // A read frame is six bytes: 0x16, 0x03, the address in two bytes and the length in two
        // bytes. Both are big-endian because a wrapped ByteBuffer defaults to that order, so
        // address 0x0100 with length 6 gives 16 03 01 00 00 06. The buffer comes back with its
        // position at 6. A caller reading through get() must flip or rewind it first, while
        // array() sees all six bytes; the same holds for the other two builders.
        ByteBuffer byteBuffer =  ByteBuffer.wrap(new byte[6]);
        byteBuffer.put((byte) 0x16) ;
        byteBuffer.put((byte) 0x03);
        byteBuffer.putShort(addrCode);
        byteBuffer.putShort(length);
        return byteBuffer;
    }

    /**
     * 参数区写入
     */
    public static ByteBuffer getWriteCommand(short addrCode, byte[] data , int length) {
        // Capacity is the payload plus a seven-byte header: 0x16, 0x10, the address (2 bytes), the
        // caller's length (2 bytes) and one payload-size byte. The length argument is written as
        // given and is not compared with data.length, so the two fields can differ. For example,
        // address 0x0100, length 3 and six data bytes give 16 10 01 00 00 03 06 followed by the
        // data.
        ByteBuffer byteBuffer =  ByteBuffer.wrap(new byte[data.length + 7]);
        byteBuffer.put((byte) 0x16) ;
        byteBuffer.put((byte)0x10);
        byteBuffer.putShort(addrCode);
        byteBuffer.putShort((short) length);
        // The size byte is data.length cast to byte, so it only matches the payload while that
        // stays within 255 bytes; 256 would be sent as 00.
        byteBuffer.put((byte) data.length);
        byteBuffer.put(data);
        return byteBuffer;
    }

    /**
     * 升级数据
     */
    public static ByteBuffer getUploadCommand(short addrCode, byte[] data) {
        // An upgrade frame has a five-byte header: 0x16, 0x45, a two-byte address and one size
        // byte, followed by the chunk itself. It carries no separate length field, unlike the
        // write frame, and the size byte wraps in the same way above 255 bytes.
        ByteBuffer byteBuffer =  ByteBuffer.wrap(new byte[data.length + 5]);
        byteBuffer.put((byte) 0x16);
        byteBuffer.put((byte) 0x45);
        byteBuffer.putShort(addrCode);;
        byteBuffer.put((byte) data.length);
        byteBuffer.put(data);
        return byteBuffer;
    }

    /**
     * 获取设备号
     */
    public static List<ByteBuffer> readDeviceCommand() {
        // Five reads, each of length 6: the two device-code addresses first, then the three BT
        // code addresses. The device-code addresses are taken through getCode(12), while the BT
        // ones use the plain getCode().
        List<ByteBuffer> byteBufferList =  new ArrayList<>();
        ByteBuffer byteDeviceBuffer =  getCommand(Adders.Category.READ_DEVICE_CODE.getCode(12), (short) 6);
        ByteBuffer byteDevice2Buffer =  getCommand(Adders.Category.READ_DEVICE_CODE2.getCode(12), (short) 6);
        ByteBuffer byteBtBuffer =  getCommand(Adders.Category.READ_WRITE_BT_CODE.getCode(), (short) 6);
        ByteBuffer byteBtBuffer2 =  getCommand(Adders.Category.READ_WRITE_BT_CODE2.getCode(), (short) 6);
        ByteBuffer byteBtBuffer3 =  getCommand(Adders.Category.READ_WRITE_BT_CODE3.getCode(), (short) 6);
        byteBufferList.add(byteDeviceBuffer);
        byteBufferList.add(byteDevice2Buffer);
        byteBufferList.add(byteBtBuffer);
        byteBufferList.add(byteBtBuffer2);
        byteBufferList.add(byteBtBuffer3);
        return byteBufferList;
    }

    /**
     * 同步BMS时间
     */
    public static List<ByteBuffer> syncBmsTimeCommand() {
        List<ByteBuffer> byteBufferList =  new ArrayList<>();
        // The clock is read once, so every field comes from the same instant and a minute or hour
        // boundary cannot split the timestamp.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        //0~11，表示1~12月
        int month = calendar.get(Calendar.MONTH) + 1;
        int date = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY); //24小时制
        int minute = calendar.get(Calendar.MINUTE);
        ByteBuffer timeBytes = ByteBuffer.wrap(new byte[6]);
        // The year goes out as a one-byte offset from 2022, so 2025 is sent as 03; a year before
        // 2022 becomes a negative byte.
        timeBytes.put((byte) (year - 2022));
        timeBytes.put((byte) month);
        timeBytes.put((byte) date);
        timeBytes.put((byte) hour);
        timeBytes.put((byte) minute);
        // Only five of the six bytes are written, and the sixth stays zero from the new array. The
        // whole array is sent as data to address 0x0100 with a length field of 3. At 14:07 on 9
        // March 2025 the payload is 03 03 09 0E 07 00.
        byteBufferList.add(getWriteCommand((short) 0x0100, timeBytes.array(),3));
        return byteBufferList;
    }

    /**
     * 更新指令
     */
    public static List<ByteBuffer> updateCommand() {
        // Full refresh sequence. Every frame is built first and added afterwards, so the order
        // sent follows the add calls: status and measurement blocks, the MIN_BATTERY_ADDRESS
        // range, configuration parameters, SN, manufacturer and customer fields, option blocks, BT
        // codes and finally the 0x0418 range. Some addresses are requested more than once with
        // different lengths, and each request stays a separate frame in the list.
        List<ByteBuffer> byteBufferList =  new ArrayList<>();
        ByteBuffer byteModBuffer =  getCommand(Adders.Category.MOS_TEMP.getCode(), (short) 4);
        ByteBuffer byteGroupVoltageBuffer =  getCommand(Adders.Category.BATTERY_GROUPS_VOLTAGE.getCode(), (short) 6);
        ByteBuffer byteBalancedStatusBuffer =  getCommand(Adders.Category.BALANCED_STATUS.getCode(), (short) 1);
        ByteBuffer byteBatteryTwoTempBuffer =  getCommand(Adders.Category.BATTERY_TWO_TEMP.getCode(), (short) 1);
        ByteBuffer byteRTCBuffer =  getCommand(Adders.Category.RTC_YEAR_MOUTH.getCode(), (short) 6);
        ByteBuffer byteDesignCapacityBuffer =  getCommand(Adders.Category.DESIGN_CAPACITY.getCode(), (short) 6);;
        ByteBuffer byteVersionBuffer =  getCommand(Adders.Category.DEVICE_VERSION.getCode(), (short) 2);
        ByteBuffer byteAfeStatusBuffer =  getCommand(Adders.Category.AFE_STATUS.getCode(), (short) 6);
        ByteBuffer byteWarnBuffer =  getCommand(Adders.Category.WARN_STATUS.getCode(), (short) 2);
        ByteBuffer byteCurrentStatusBuffer =  getCommand(Adders.Category.BATTERY_STATUS.getCode(), (short) 2);
        ByteBuffer byteRemainBuffer =  getCommand(Adders.Category.BATTERY_REMAINING_CAPACITY.getCode(), (short) 2);
        ByteBuffer byteJRLXBuffer =  getCommand(Adders.Category.FOR_COUNT.getCode(), (short) 2);
        ByteBuffer byteBatteryCountBuffer =  getCommand(Adders.Category.READ_WRITE_BATTERY_COUNT.getCode(), (short) 6);
        ByteBuffer byteCountTypeBuffer =  getCommand(Adders.Category.BATTERY_COUNT_TYPE.getCode(), (short) 2);
        ByteBuffer byteSleepDelayBuffer =  getCommand(Adders.Category.READ_WRITE_SLEEP_DELAY.getCode(), (short) 3);
        ByteBuffer byteRatedCurrentBuffer =  getCommand(Adders.Category.READ_WRITE_RATED_CURRENT.getCode(), (short) 4);
        ByteBuffer byteCurrentThresholdBuffer =  getCommand(Adders.Category.READ_WRITE_CURRENT_THRESHOLD.getCode(), (short) 4);
        ByteBuffer byteOViovoltageBuffer =  getCommand(Adders.Category.READ_WRITE_OV_VOLTAGE.getCode(), (short) 6);
        ByteBuffer byteBalBuffer =  getCommand(Adders.Category.READ_WRITE_BALD.getCode(), (short) 6);
        ByteBuffer byteOdc1Buffer =  getCommand(Adders.Category.READ_WRITE_OCD1.getCode(), (short) 6);
        ByteBuffer byteDcBuffer =  getCommand(Adders.Category.READ_WRITE_SHORT_CIRCUIT_DALEY.getCode(), (short) 6);
        ByteBuffer byteUtcBuffer =  getCommand(Adders.Category.READ_WRITE_UTC.getCode(), (short) 6);
        ByteBuffer byteMosdBuffer =  getCommand(Adders.Category.READ_MOS_D_TEMP.getCode(), (short) 2);
        ByteBuffer byteDesignJrlxBuffer =  getCommand(Adders.Category.READ_WRITE_DESIGN_FOR_COUNT.getCode(), (short) 6);
        ByteBuffer byteTimeUploadBuffer =  getCommand(Adders.Category.READ_WRITE_MAC_NOT_CHARGE_TIME.getCode(), (short) 2);
        ByteBuffer byteTimeControlBuffer =  getCommand(Adders.Category.READ_WRITE_MAC_NOT_CHARGE_TIME.getCode(), (short) 1);
        ByteBuffer byteBmsStatusBuffer =  getCommand(Adders.Category.CIS_STATUS.getCode(), (short) 2);
        ByteBuffer byteCqAdcOffsetBuffer =  getCommand(Adders.Category.CADC_OFFSET.getCode(), (short) 2);
        ByteBuffer byteCqAdcGainBuffer =  getCommand(Adders.Category.CADC_CAIN.getCode(), (short) 2);
        ByteBuffer bytePasswordBuffer =  getCommand(Adders.Category.BMS_PASSWORD.getCode(), (short) 2);
        ByteBuffer byteVcelGainBuffer =  getCommand(Adders.Category.VCELL_GAIN.getCode(), (short) 2);
        ByteBuffer byteReserve1Buffer =  getCommand(Adders.Category.RESERVE1.getCode(), (short) 2);
        ByteBuffer byteTempGainBuffer =  getCommand(Adders.Category.TEMP_CAIN.getCode(), (short) 2);
        ByteBuffer byteReserve2Buffer =  getCommand(Adders.Category.RESERVE2.getCode(), (short) 2);
        ByteBuffer byteFunctionConfigBuffer =  getCommand(Adders.Category.READ_WRITE_FUNCTION_CONFIG.getCode(), (short) 2);
        // The SN, manufacturer, customer-model and date addresses are taken through getCode(12) or
        // getCode(8), while the other categories use the plain getCode().
        ByteBuffer bytesSnBuffer = getCommand(Adders.Category.READ_WRITE_SN.getCode(12), (short) 6);
        ByteBuffer bytesManufacturerBuffer = getCommand(Adders.Category.READ_WRITE_MANUFACTURE.getCode(8), (short) 4);
        ByteBuffer bytesManufacturerBuffer2 = getCommand(Adders.Category.READ_WRITE_MANUFACTURE_MODEL.getCode(8), (short) 4);
        ByteBuffer bytesManufacturerBuffer3 = getCommand(Adders.Category.READ_WRITE_MANUFACTURE_MODEL2.getCode(8), (short) 4);
        ByteBuffer bytesManufacturerBuffer4 = getCommand(Adders.Category.READ_WRITE_MANUFACTURE_MODEL3.getCode(8), (short) 4);
        ByteBuffer bytesCustomerBuffer = getCommand(Adders.Category.READ_WRITE_CUSTOMER_MODEL.getCode(8), (short) 4);
        ByteBuffer bytesCustomerBuffer2 = getCommand(Adders.Category.READ_WRITE_CUSTOMER_MODEL2.getCode(8), (short) 4);
        ByteBuffer bytesCustomerBuffer3 = getCommand(Adders.Category.READ_WRITE_CUSTOMER_MODEL3.getCode(8), (short) 4);
        ByteBuffer bytesCustomerNameBuffer = getCommand(Adders.Category.READ_WRITE_CUSTOMER_NAME.getCode(), (short) 4);
        ByteBuffer bytesDateBuffer = getCommand(Adders.Category.READ_WRITE_MNF_DATE.getCode(8), (short) 4);
        ByteBuffer byteDesignJrlxBuffer2 =  getCommand(Adders.Category.READ_WRITE_DESIGN_FOR_COUNT.getCode(), (short) 6);
        ByteBuffer byteTimeUploadBuffer2 =  getCommand(Adders.Category.READ_WRITE_MAC_NOT_CHARGE_TIME.getCode(), (short) 2);
        ByteBuffer byteTimeControlBuffer2 =  getCommand(Adders.Category.READ_WRITE_MAC_NOT_CHARGE_TIME.getCode(), (short) 1);
        ByteBuffer byteOption1Buffer =  getCommand(Adders.Category.OPTION1.getCode(), (short) 1);
        ByteBuffer byteOption2Buffer =  getCommand(Adders.Category.OPTION2.getCode(), (short) 1);
        ByteBuffer byteOption3Buffer =  getCommand(Adders.Category.OPTION3.getCode(), (short) 1);
        ByteBuffer byteOption4Buffer =  getCommand(Adders.Category.OPTION4.getCode(), (short) 1);
        ByteBuffer byteOption5Buffer =  getCommand(Adders.Category.OPTION5.getCode(), (short) 6);
        ByteBuffer byteOption6Buffer =  getCommand(Adders.Category.OPTION6.getCode(), (short) 6);
        ByteBuffer byteOption7Buffer =  getCommand(Adders.Category.OPTION7.getCode(), (short) 4);
        ByteBuffer byteBtBuffer =  getCommand(Adders.Category.READ_WRITE_BT_CODE.getCode(), (short) 6);
        ByteBuffer byteBtBuffer2 =  getCommand(Adders.Category.READ_WRITE_BT_CODE2.getCode(), (short) 6);
        ByteBuffer byteBtBuffer3 =  getCommand(Adders.Category.READ_WRITE_BT_CODE3.getCode(), (short) 6);
        byteBufferList.add(byteModBuffer);
        byteBufferList.add(byteGroupVoltageBuffer);
        byteBufferList.add(byteBalancedStatusBuffer);
        byteBufferList.add(byteBatteryTwoTempBuffer);
        byteBufferList.add(byteRTCBuffer);
        byteBufferList.add(byteDesignCapacityBuffer);
        byteBufferList.add(byteVersionBuffer);
        byteBufferList.add(byteAfeStatusBuffer);
        byteBufferList.add(byteWarnBuffer);
        byteBufferList.add(byteCurrentStatusBuffer);
        byteBufferList.add(byteRemainBuffer);
        byteBufferList.add(byteJRLXBuffer);
        // 从 MIN_BATTERY_ADDRESS 起读 6 段，每段 6 个
        for (int i = 0; i < 6; i++) {
            // The int sum is cast back to short for the two-byte address field. With i running to
            // 5, the last segment starts at base + 30.
            byteBufferList.add(getCommand((short) (Adders.Category.MIN_BATTERY_ADDRESS.getCode() + 6 * i), (short) 6));
        }
        // One more read, of length 1, is issued at base + 30, the same address where the last loop
        // segment starts.
        byteBufferList.add(getCommand((short) (Adders.Category.MIN_BATTERY_ADDRESS.getCode() + 30), (short) 1));
        byteBufferList.add(byteBatteryCountBuffer);
        byteBufferList.add(byteCountTypeBuffer);
        byteBufferList.add(byteSleepDelayBuffer);
        byteBufferList.add(byteRatedCurrentBuffer);
        byteBufferList.add(byteCurrentThresholdBuffer);
        byteBufferList.add(byteOViovoltageBuffer);
        byteBufferList.add(byteBalBuffer);
        byteBufferList.add(byteOdc1Buffer);
        byteBufferList.add(byteDcBuffer);
        byteBufferList.add(byteUtcBuffer);
        byteBufferList.add(byteMosdBuffer);
        byteBufferList.add(byteDesignJrlxBuffer);
        byteBufferList.add(byteTimeUploadBuffer);
        byteBufferList.add(byteTimeControlBuffer);
        byteBufferList.add(byteBmsStatusBuffer);
        byteBufferList.add(byteCqAdcOffsetBuffer);
        byteBufferList.add(byteCqAdcGainBuffer);
        byteBufferList.add(bytePasswordBuffer);
        byteBufferList.add(byteVcelGainBuffer);
        byteBufferList.add(byteReserve1Buffer);
        byteBufferList.add(byteTempGainBuffer);
        byteBufferList.add(byteReserve2Buffer);
        byteBufferList.add(byteFunctionConfigBuffer);
        byteBufferList.add(bytesSnBuffer);
        byteBufferList.add(bytesManufacturerBuffer);
        byteBufferList.add(bytesManufacturerBuffer2);
        byteBufferList.add(bytesManufacturerBuffer3);
        byteBufferList.add(bytesManufacturerBuffer4);
        byteBufferList.add(bytesCustomerBuffer);
        byteBufferList.add(bytesCustomerBuffer2);
        byteBufferList.add(bytesCustomerBuffer3);
        byteBufferList.add(bytesCustomerNameBuffer);
        byteBufferList.add(bytesDateBuffer);
        byteBufferList.add(byteDesignJrlxBuffer2);
        byteBufferList.add(byteTimeUploadBuffer2);
        byteBufferList.add(byteTimeControlBuffer2);
        byteBufferList.add(byteOption1Buffer);
        byteBufferList.add(byteOption2Buffer);
        byteBufferList.add(byteOption3Buffer);
        byteBufferList.add(byteOption4Buffer);
        byteBufferList.add(byteOption5Buffer);
        byteBufferList.add(byteOption6Buffer);
        byteBufferList.add(byteOption7Buffer);
        byteBufferList.add(byteBtBuffer);
        byteBufferList.add(byteBtBuffer2);
        byteBufferList.add(byteBtBuffer3);
        // i steps 0, 6, ..., 90, which gives 16 reads of length 6 at addresses 0x0418 through
        // 0x0472. Each raw address goes through Category.Custom.apply(logCode, 4), and its
        // getCode() value becomes the frame address.
        for (int i = 0; i < 96; i = i+6) {
            short logCode = (short) (0x0418 + i);
            ByteBuffer byteLogBuffer = getCommand(Adders.Category.Custom.apply(logCode,4).getCode(), (short) 6);
            byteBufferList.add(byteLogBuffer);
        }
        return byteBufferList;
    }

    /**
     * Ten configuration reads, using the same addresses and lengths that updateCommand uses for
     * them. The BATTERY_COUNT_TYPE read, which sits between the first two in updateCommand, is
     * left out, and so is everything outside this block.
     */
    public static List<ByteBuffer> getStaticValue() {
        List<ByteBuffer> byteBufferList =  new ArrayList<>();
        ByteBuffer byteBatteryCountBuffer =  getCommand(Adders.Category.READ_WRITE_BATTERY_COUNT.getCode(), (short) 6);
        ByteBuffer byteSleepDelayBuffer =  getCommand(Adders.Category.READ_WRITE_SLEEP_DELAY.getCode(), (short) 3);
        ByteBuffer byteRatedCurrentBuffer =  getCommand(Adders.Category.READ_WRITE_RATED_CURRENT.getCode(), (short) 4);
        ByteBuffer byteCurrentThresholdBuffer =  getCommand(Adders.Category.READ_WRITE_CURRENT_THRESHOLD.getCode(), (short) 4);
        ByteBuffer byteOViovoltageBuffer =  getCommand(Adders.Category.READ_WRITE_OV_VOLTAGE.getCode(), (short) 6);
        ByteBuffer byteBalBuffer =  getCommand(Adders.Category.READ_WRITE_BALD.getCode(), (short) 6);
        ByteBuffer byteOdc1Buffer =  getCommand(Adders.Category.READ_WRITE_OCD1.getCode(), (short) 6);
        ByteBuffer byteDcBuffer =  getCommand(Adders.Category.READ_WRITE_SHORT_CIRCUIT_DALEY.getCode(), (short) 6);
        ByteBuffer byteUtcBuffer =  getCommand(Adders.Category.READ_WRITE_UTC.getCode(), (short) 6);
        ByteBuffer byteMosdBuffer =  getCommand(Adders.Category.READ_MOS_D_TEMP.getCode(), (short) 2);
        byteBufferList.add(byteBatteryCountBuffer);
        byteBufferList.add(byteSleepDelayBuffer);
        byteBufferList.add(byteRatedCurrentBuffer);
        byteBufferList.add(byteCurrentThresholdBuffer);
        byteBufferList.add(byteOViovoltageBuffer);
        byteBufferList.add(byteBalBuffer);
        byteBufferList.add(byteOdc1Buffer);
        byteBufferList.add(byteDcBuffer);
        byteBufferList.add(byteUtcBuffer);
        byteBufferList.add(byteMosdBuffer);
        return byteBufferList;
    }

    /**
     * The same ten reads in the same order as getStaticValue. They are followed by the SN read
     * (getCode(12), length 6) and the manufacturer read (getCode(8), length 4), so the reply
     * positions of the first ten line up with getStaticValue.
     */
    public static List<ByteBuffer> UpdateChangeValue() {
        List<ByteBuffer> byteBufferList =  new ArrayList<>();
        ByteBuffer byteBatteryCountBuffer =  getCommand(Adders.Category.READ_WRITE_BATTERY_COUNT.getCode(), (short) 6);
        ByteBuffer byteSleepDelayBuffer =  getCommand(Adders.Category.READ_WRITE_SLEEP_DELAY.getCode(), (short) 3);
        ByteBuffer byteRatedCurrentBuffer =  getCommand(Adders.Category.READ_WRITE_RATED_CURRENT.getCode(), (short) 4);
        ByteBuffer byteCurrentThresholdBuffer =  getCommand(Adders.Category.READ_WRITE_CURRENT_THRESHOLD.getCode(), (short) 4);
        ByteBuffer byteOViovoltageBuffer =  getCommand(Adders.Category.READ_WRITE_OV_VOLTAGE.getCode(), (short) 6);
        ByteBuffer byteBalBuffer =  getCommand(Adders.Category.READ_WRITE_BALD.getCode(), (short) 6);
        ByteBuffer byteOdc1Buffer =  getCommand(Adders.Category.READ_WRITE_OCD1.getCode(), (short) 6);
        ByteBuffer byteDcBuffer =  getCommand(Adders.Category.READ_WRITE_SHORT_CIRCUIT_DALEY.getCode(), (short) 6);
        ByteBuffer byteUtcBuffer =  getCommand(Adders.Category.READ_WRITE_UTC.getCode(), (short) 6);
        ByteBuffer byteMosdBuffer =  getCommand(Adders.Category.READ_MOS_D_TEMP.getCode(), (short) 2);
        ByteBuffer bytesSnBuffer =  getCommand(Adders.Category.READ_WRITE_SN.getCode(12), (short) 6);
        ByteBuffer bytesManufacturerBuffer = getCommand(Adders.Category.READ_WRITE_MANUFACTURE.getCode(8), (short) 4);
        byteBufferList.add(byteBatteryCountBuffer);
        byteBufferList.add(byteSleepDelayBuffer);
        byteBufferList.add(byteRatedCurrentBuffer);
        byteBufferList.add(byteCurrentThresholdBuffer);
        byteBufferList.add(byteOViovoltageBuffer);
        byteBufferList.add(byteBalBuffer);
        byteBufferList.add(byteOdc1Buffer);
        byteBufferList.add(byteDcBuffer);
        byteBufferList.add(byteUtcBuffer);
        byteBufferList.add(byteMosdBuffer);
        byteBufferList.add(bytesSnBuffer);
        byteBufferList.add(bytesManufacturerBuffer);
        return byteBufferList;
    }

    public static List<ByteBuffer> getLoginCommand() {
        List<ByteBuffer> byteBufferList =  new ArrayList<>();
        ByteBuffer byteDeviceBuffer =  getCommand(Adders.Category.READ_DEVICE_CODE.getCode(12), (short) 6);
        ByteBuffer byteDevice2Buffer =  getCommand(Adders.Category.READ_DEVICE_CODE2.getCode(12), (short) 6);
        byteBufferList.add(byteDeviceBuffer);
        byteBufferList.add(byteDevice2Buffer);
        //基本信息 PASSWORD
        ByteBuffer bytePasswordBuffer =  getCommand(Adders.Category.BMS_PASSWORD.getCode(), (short) 2);
        byteBufferList.add(bytePasswordBuffer);
        // These four blocks use larger lengths than updateCommand uses for the same addresses: 12
        // instead of 4 for MOS_TEMP, 8 instead of 1 for BALANCED_STATUS, 12 instead of 6 for
        // DESIGN_CAPACITY and 8 instead of 2 for WARN_STATUS.
        ByteBuffer byteModBuffer =  getCommand(Adders.Category.MOS_TEMP.getCode(), (short) 12);
        ByteBuffer byteBalancedStatusBuffer =  getCommand(Adders.Category.BALANCED_STATUS.getCode(), (short) 8);
        ByteBuffer byteDesignCapacityBuffer =  getCommand(Adders.Category.DESIGN_CAPACITY.getCode(), (short) 12);
        ByteBuffer byteWarnBuffer =  getCommand(Adders.Category.WARN_STATUS.getCode(), (short) 8);
        byteBufferList.add(byteModBuffer);
        byteBufferList.add(byteBalancedStatusBuffer);
        byteBufferList.add(byteDesignCapacityBuffer);
        byteBufferList.add(byteWarnBuffer);
        // 从 MIN_BATTERY_ADDRESS 起读 6 段，每段 6 个
        for (int i = 0; i < 6; i++) {
            byteBufferList.add(getCommand((short) (Adders.Category.MIN_BATTERY_ADDRESS.getCode() + 6 * i), (short) 6));
        }
        // Ends with the same six-segment and one-length reads of the MIN_BATTERY_ADDRESS range
        // that updateCommand sends.
        byteBufferList.add(getCommand((short) (Adders.Category.MIN_BATTERY_ADDRESS.getCode() + 30), (short) 1));
        return byteBufferList;
    }
}
