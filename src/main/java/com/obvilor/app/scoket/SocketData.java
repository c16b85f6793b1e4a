/*
 * Builds CommDataPacket frames from a map of Short-keyed values: login packets (type 1), heartbeat
 * packets (type 2) and read packets (type 3). Each builder takes its address from getDeviceCode
 * and has DataConvert turn groups of map entries into byte blocks for given type codes. A builder
 * returns null instead of throwing when the map is too small, when a block has the wrong length or
 * is empty, or when the device code is unusable. The login builder also posts length and device
 * errors to the crash reporting library. All three packet kinds use the same starting sequence
 * byte.
 */
package com.obvilor.app.scoket;

import com.obvilor.app.data.Adders;
import com.obvilor.app.data.BufferUtils;
import com.obvilor.app.data.DataConvert;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Socket数据处理工具类，用于生成通信数据包
 */
public class SocketData {
    /** 登录命令标识 */
    private static final byte LOGIN_COMMAND = 0x03;
    /** 初始序列号 */
    private static final byte INITIAL_SEQUENCE = (byte) 0xF0;

    /**
     * 生成登录数据包
     *
     * @param data 包含登录所需数据的Map，key为数据类型，value为对应数据
     * @return 构建好的登录数据包，如果数据无效则返回null
     */
    public static CommDataPacket getLoginPacket(Map<Short, Serializable> data) {
        long startTime = System.nanoTime();
        // mergeAndData runs before the count, so the check below sees the map as it is after that
        // call.
        Adders.mergeAndData(data);
        List<Map.Entry<Short, Serializable>> entries = new ArrayList<>(data.entrySet());
        entries.sort(Comparator.comparing(Map.Entry::getKey));
        entries.sort((entry1, entry2) -> Short.compare(entry1.getKey(), entry2.getKey()));
        // A map with fewer than 180 entries is rejected with null, and nothing is reported.
        if (entries.size() < 180) {
            return null;
        }
        byte[] byte43 = DataConvert.generateBytesForType((byte) 0x2B, data);
        byte[] byte44 = DataConvert.generateBytesForType((byte) 0x2C, data);
        byte[] byte45 = DataConvert.generateBytesForType((byte) 0x2D, data);
        byte[] byte46 = DataConvert.generateBytesForType((byte) 0x2E, data);
        String errorInfo = "data1:" + byte43.length + "|data2:" + byte44.length + "|data3:" + byte45.length + "|data4:" + byte46.length;
        // The four blocks must be exactly 172, 240, 32 and 40 bytes, 484 in total. Any mismatch
        // prints all four in hex, reports the lengths and returns null.
        if (byte43.length != 172 || byte44.length != 240 || byte45.length != 32 || byte46.length != 40) {
            System.out.println("data1: " + BufferUtils.bytesToHexString(byte43));
            System.out.println("data2: " + BufferUtils.bytesToHexString(byte44));
            System.out.println("data3: " + BufferUtils.bytesToHexString(byte45));
            System.out.println("data4: " + BufferUtils.bytesToHexString(byte46));
            System.out.println("最大长度: " + errorInfo);
            // A failure to report is swallowed, so the method still returns null rather than
            // throwing.
            try {
                Throwable throwable = new Exception("Error:" + errorInfo);
                CrashReport.postCatchedException(throwable); //上传bug至网络
            } catch (Exception ex) {
                //上传失败
            }
            return null;
        }
        byte[] device = getDeviceCode(data);
        byte[] bytes = DataConvert.combineDataWithFunctionLogin(byte43, byte44, byte45, byte46);
        long executionTime = System.nanoTime() - startTime;
        System.out.println("执行耗时: " + executionTime + "纳秒");
        System.out.println("执行耗时: " + executionTime / 1_000_000 + "毫秒");
        // getDeviceCode returns an empty array when the code is missing or shorter than 12 bytes,
        // so this check also rejects those maps.
        if (device.length != CommDataPacket.ADDRESS_LENGTH || bytes.length == 0) {
            System.out.println("device: " + BufferUtils.bytesToHexString(device));
            try {
                Throwable throwable = new Exception("设备名称错误:" + errorInfo);
                CrashReport.postCatchedException(throwable); //上传bug至网络
            } catch (Exception ex) {
                //上传失败
            }
            return null;
        }
        // Type 1 marks a login packet.
        CommDataPacket commDataPacket = new CommDataPacket(device, INITIAL_SEQUENCE, (byte) 1);
        commDataPacket.setData(bytes);
        return commDataPacket;
    }

    /**
     * 生成心跳数据包
     *
     * @param data 包含心跳所需数据的Map
     * @return 构建好的心跳数据包，如果数据无效则返回null
     */
    public static CommDataPacket getHeartbeat(Map<Short, Serializable> data) {
        try {
            // Here the device code is read before mergeAndData runs, which is the reverse of the
            // login order.
            byte[] device = getDeviceCode(data);
            Adders.mergeAndData(data);
            List<Map.Entry<Short, Serializable>> entries = new ArrayList<>(data.entrySet());
            entries.sort(Comparator.comparing(Map.Entry::getKey));
            entries.sort((entry1, entry2) -> Short.compare(entry1.getKey(), entry2.getKey()));
            byte[] byte42 = DataConvert.generateBytesForType((byte) 0x2A, data);
            byte[] byte46 = DataConvert.generateBytesForType((byte) 0x2E, data);
            // The int codes 42 and 46 are 0x2A and 0x2E, the same type codes used to build the two
            // blocks.
            byte[] bytes42 = DataConvert.combineData(42, byte42);
            byte[] bytes46 = DataConvert.combineData(46, byte46);
            BufferUtils.bytesToHexString(byte42);
            BufferUtils.bytesToHexString(byte42);
            // The length check applies to the raw blocks (128 and 40 bytes), not to the output of
            // combineData.
            if (byte42.length != 128 || byte46.length != 40) {
                return null;
            }
            BufferUtils.bytesToHexString(byte42);
            // The payload is the 0x2A block followed directly by the 0x2E block.
            byte[] combinedBytes = new byte[bytes42.length + bytes46.length];
            System.arraycopy(bytes42, 0, combinedBytes, 0, bytes42.length);
            System.arraycopy(bytes46, 0, combinedBytes, bytes42.length, bytes46.length);
            CommDataPacket commDataPacket = new CommDataPacket(device, INITIAL_SEQUENCE, (byte) 2);
            commDataPacket.setData(combinedBytes);
            return commDataPacket;
        } catch (Exception ex) {
            ex.toString();
            return null;
        }
    }

    /**
     * 获取设备代码
     *
     * @param data 包含设备代码数据的Map
     * @return 设备代码字节数组
     */
    public static byte[] getDeviceCode(Map<Short, Serializable> data) {
        if (data.containsKey(Adders.Category.READ_DEVICE_CODE.getCode())) {
            // The cast throws if the value stored under the key is not a byte[].
            byte[] deviceCode = (byte[]) data.get(Adders.Category.READ_DEVICE_CODE.getCode());
            byte[] deviceCode2 = (byte[]) data.get(Adders.Category.READ_DEVICE_CODE2.getCode());
            if (deviceCode != null && deviceCode.length >= 12) {
                // 将空字节替换为字符'0'
                for (int i = 0; i < deviceCode.length; i++) {
                    if (deviceCode[i] == 0x00) {
                        deviceCode[i] = 0x30;
                    }
                }
                // The login builder requires this result to be exactly ADDRESS_LENGTH bytes long.
                return DataConvert.getFirst6Bytes(deviceCode);
            } else {
                return new byte[0];
            }
        } else {
            return new byte[0];
        }
    }

    /**
     * 生成读取数据包
     *
     * @param data  包含数据的Map
     * @param bytes 需要读取的数据类型数组
     * @return 构建好的读取数据包，如果数据无效则返回null
     */
    public static CommDataPacket getReadPack(Map<Short, Serializable> data, byte[] bytes) {
        if (data == null || data.isEmpty() || bytes == null || bytes.length == 0) {
            return null;
        }
        byte[] device = getDeviceCode(data);
        List<Map.Entry<Short, Serializable>> entries = new ArrayList<>(data.entrySet());
        entries.sort(Comparator.comparing(Map.Entry::getKey));
        byte[] result = null;
        // Blocks are appended in the order of the requested codes. One code that yields an empty
        // block or empty combined data makes the whole packet null.
        for (byte code : bytes) {
            byte[] typeBytes = DataConvert.generateBytesForType(code, data);
            if (typeBytes.length == 0) {
                return null;
            }
            byte[] dataBytes = DataConvert.combineData(code, typeBytes);
            if (dataBytes.length == 0) {
                return null;
            }
            if (result == null) {
                result = dataBytes;
            } else {
                result = combineArrays(result, dataBytes);
            }
        }
        // Type 3 marks a read packet.
        CommDataPacket commDataPacket = new CommDataPacket(device, INITIAL_SEQUENCE, (byte) 3);
        commDataPacket.setData(result);
        return commDataPacket;
    }

    /**
     * 合并多个字节数组
     *
     * @param arrays 需要合并的字节数组
     * @return 合并后的字节数组
     */
    public static byte[] combineArrays(byte[]... arrays) {
        // Null arrays are skipped in both passes, so combineArrays({1,2}, null, {3}) gives
        // {1,2,3}, and no arguments give an empty array.
        int totalLength = 0;
        for (byte[] result : arrays) {
            if (result != null) {
                totalLength += result.length;
            }
        }
        byte[] combinedBytes = new byte[totalLength];
        int offset = 0;
        for (byte[] result : arrays) {
            if (result != null && result.length > 0) {
                System.arraycopy(result, 0, combinedBytes, offset, result.length);
                offset += result.length;
            }
        }
        return combinedBytes;
    }
}
