/*
 * Decodes three battery status blocks, a 4-byte AFE block, a 2-byte alarm block and a 2-byte
 * battery block, into per-bit maps and a name list. The constructor copies each block. The map
 * methods read bit i from byte i/8 at offset i%8, counting from the low bit, and the battery map
 * flips the bits listed in INVERTED_FLAGS. getActiveBatteryFlags builds on getBatteryStatusMap and
 * a name table whose index equals the bit position. The static getParse stands apart: it reads
 * bytes big-endian into a bit array, and the instance methods do not call it.
 */
package com.obvilor.app.utils;

import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class BatteryStatusParser {


    /**
     * Battery bits 0, 1 and 15 are reported inverted: a raw 0 counts as active and a raw 1 as
     * inactive.
     */
    private static final Set<Integer> INVERTED_FLAGS = Set.of(0x00, 0x01,0x0F);

    /**
     * Packs the first 2 bytes (bitWidth 16) or the first 4 bytes (any other width) big-endian,
     * then writes bit i of that number to index i, so index 0 is the low bit of the last byte
     * used. Example: width 16 with {0x01, 0x02} gives 0x0102, so indexes 1 and 8 are 1. Too few
     * bytes returns the all-zero array.
     */
    public static int[] getParse(byte[] parts,final int bitWidth){
        int[] bitArray = new int[bitWidth];
        try{
            long value ;
            if (bitWidth == 16){
                if (parts.length < 2) return bitArray;
                value = ((parts[0] & 0xFF) << 8) | (parts[1] & 0xFF);
            }else{
                if (parts.length == 4) {
                    // The 0xFFFFFFFFL mask keeps the value unsigned, so a leading byte of 0x80 or
                    // more still gives a positive long.
                    value = ByteBuffer.wrap(parts).getInt()  & 0xFFFFFFFFL;
                }else{
                    if (parts.length < 4) return bitArray;
                    // Arrays longer than 4 bytes contribute only their first 4 bytes.
                    value = ((parts[0] & 0xFFL) << 24) |
                            ((parts[1] & 0xFFL) << 16) |
                            ((parts[2] & 0xFFL) << 8) |
                            (parts[3] & 0xFFL);
                }
            }

            for (int i = 0; i < bitWidth; i++) {
                bitArray[i] = ((value & (1L << i)) != 0) ? 1 : 0;
            }
        }catch (Exception e){}
        return bitArray;
    }
    // AFE状态标志名称
    public static final String[] AFE_FLAG_NAMES = {
            "过压","欠压", "放电过流1", "放电过流2","充电过流",
            "短路", "断线", "低压禁充", "充电低温","充电高温",
            "放电低温", "放电高温", "保留位12", "保留位13","保留位14",
            "保留位15", "放电MOS状态", "充电MOS状态", "硬件放电", "硬件充电状态",
            "PRO状态", "CTLD状态",  "PD状态","均衡状态",
            "保留位24", "保留位25", "保留位26", "保留位27", "保留位28", "保留位29", "保留位30", "保留位31"
    };

    // 电池状态标志名称
    public static final String[] BATTERY_FLAG_NAMES = {
            "零电流未校准", "电流校准", "强制开启放电", "强制关闭放电", "强制开启充电", "强制关闭充电", "加热", "强启", "满充电",
            "保留位9","允许容量更新", "放电", "充电", "AFE配置失败", "允许放电", "盗版固件"
    };

    // 报警状态标志名称
    public static final String[] ALARM_FLAG_NAMES = {
            "超高压", "超低压", "电池组防拆卸", "电压采集线断线", "温度采集线断线", "AFE通讯失效", "电池组压差过大", "保留位7", "保留位8",
            "保留位9","保留位10", "保留位11", "保留位12", "保留位13", "保留位14", "保留位15"
    };

    /**
     * Each block is a private copy, or zeros when the argument is null or has the wrong length.
     * Later changes to the caller's arrays therefore do not reach the parser.
     */
    private final byte[] afeStatus; // 4字节
    private final byte[] alarmStatus; // 2字节
    private final byte[] batteryStatus; // 2字节
    /**
     * 构造函数，接收3个字节数组
     * @param afeBytes AFE状态字节(4字节)
     * @param alarmBytes 报警状态字节(2字节)
     * @param batteryBytes 电池状态字节(2字节)
     */
    public BatteryStatusParser(byte[] afeBytes, byte[] alarmBytes, byte[] batteryBytes) {
        // 验证并初始化字节数组
        this.afeStatus = (afeBytes != null && afeBytes.length == 4) ? afeBytes.clone() : new byte[4];
        this.alarmStatus = (alarmBytes != null && alarmBytes.length == 2) ? alarmBytes.clone() : new byte[2];
        this.batteryStatus = (batteryBytes != null && batteryBytes.length == 2) ? batteryBytes.clone() : new byte[2];
    }

    /**
     * 获取AFE状态映射表
     * @return Map<位索引, 状态(true=激活)>
     */
    public Map<Integer, Boolean> getAfeStatusMap() {
        Map<Integer, Boolean> statusMap = new LinkedHashMap<>();
        // Keys 0 to 31 go into a LinkedHashMap in bit order, so iteration follows that order.
        // Example: afeStatus[2] = 0x02 maps key 17 to true.
        for (int i = 0; i < 32; i++) {
            int byteIndex = i / 8;  // 确定在哪个字节
            int bitOffset = i % 8;  // 确定在字节内的偏移
            boolean isActive = ((afeStatus[byteIndex] >> bitOffset) & 0x01) == 1;
            statusMap.put(i, isActive);
        }
        return statusMap;
    }

    /**
     * 获取报警状态映射表
     * @return Map<位索引, 状态(true=激活)>
     */
    public Map<Integer, Boolean> getAlarmStatusMap() {
        Map<Integer, Boolean> statusMap = new LinkedHashMap<>();
        for (int i = 0; i < 16; i++) {
            int byteIndex = i / 8;
            int bitOffset = i % 8;
            boolean isActive = ((alarmStatus[byteIndex] >> bitOffset) & 0x01) == 1;
            statusMap.put(i, isActive);
        }
        return statusMap;
    }

    /**
     * 获取电池状态映射表
     * @return Map<位索引, 状态(true=激活)>
     */
    public Map<Integer, Boolean> getBatteryStatusMap() {
        Map<Integer, Boolean> statusMap = new LinkedHashMap<>();
        for (int i = 0; i < 16; i++) {

            boolean isActive = getBit(batteryStatus, i);

            // Example: battery byte 0 = 0x03 sets raw bits 0 and 1, which flip to false, while raw
            // bit 15 = 0 flips to true.
            if (INVERTED_FLAGS.contains(i)) {
                isActive = !isActive;
            }
            statusMap.put(i, isActive);
        }
        return statusMap;
    }

    /**
     * 获取所有激活的电池状态名称
     * @return 激活的电池状态名称列表
     */
    public java.util.List<String> getActiveBatteryFlags() {
        java.util.List<String> activeFlags = new java.util.ArrayList<>();
        // Reads the map after the INVERTED_FLAGS flip. With 16 map keys and 16 names, the length
        // check always passes.
        getBatteryStatusMap().forEach((bit, isActive) -> {
            if (isActive && bit < BATTERY_FLAG_NAMES.length) {
                activeFlags.add(BATTERY_FLAG_NAMES[bit]);
            }
        });
        return activeFlags;
    }

    /**
     * Callers pass index below 16 for the 2-byte arrays; a larger index reads past the array and
     * throws ArrayIndexOutOfBoundsException.
     */
    private static boolean getBit(byte[] array, int index) {
        int byteIndex = index / 8;
        int bitOffset = index % 8;
        return ((array[byteIndex] >> bitOffset) & 0x01) == 1;
    }

    // 测试用例
    public static void main(String[] args) {
        // 示例字节数据
        byte[] afe = new byte[4];
        byte[] alarm = new byte[2];
        byte[] battery = new byte[2];

        // 设置一些测试数据
        afe[0] = 0x01; // 设置bit0 (过压标志)
        afe[2] = 0x02; // 设置bit17 (充电MOS状态)
        alarm[0] = 0x01; // 设置bit0 (超高压)

        battery[0] = 0x01; // 设置bit0 (零电流未校准)
        // This assignment replaces the previous one, leaving bits 0 and 1 of byte 0 set.
        battery[0] = (byte)(0x02 | 0x01); // 设置bit1 (电流校准)

        // 创建解析器
        BatteryStatusParser parser = new BatteryStatusParser(afe, alarm, battery);

        // 测试AFE状态
        Map<Integer, Boolean> afeStatus = parser.getAfeStatusMap();
        System.out.println("AFE 状态:");
        // The name arrays have 32, 16 and 16 entries, matching the map sizes, so indexing by bit
        // stays in range.
        afeStatus.forEach((bit, status) ->
                System.out.printf("bit%-2d: %-25s = %s%n", bit, AFE_FLAG_NAMES[bit], status));

        // 测试报警状态
        Map<Integer, Boolean> alarmStatus = parser.getAlarmStatusMap();
        System.out.println("\n报警状态:");
        alarmStatus.forEach((bit, status) ->
                System.out.printf("bit%-2d: %-25s = %s%n", bit, ALARM_FLAG_NAMES[bit], status));

        // 测试电池状态
        Map<Integer, Boolean> batteryStatus = parser.getBatteryStatusMap();
        System.out.println("\n电池状态:");
        batteryStatus.forEach((bit, status) ->
                System.out.printf("bit%-2d: %-25s = %s%n", bit, BATTERY_FLAG_NAMES[bit], status));
    }
}
