/*
 * Turns an 8-byte battery status packet into lists of the names of the flags that are set, one
 * list per group: AFE flags from bytes 0 to 2, alarm flags from byte 4 and battery flags from
 * bytes 6 and 7. Each get method walks bit positions, maps each position to a byte index and an
 * offset inside that byte, and asks the matching private switch for a name. Bits are counted from
 * the least significant bit of each byte. A packet shorter than a group's length check gives an
 * empty list for that group. main prints all three lists for a sample packet.
 */
package com.obvilor.app.utils;

import java.util.ArrayList;
import java.util.List;

public class BatteryActiveStatusParser {

    public static void main(String[] args) {
        // 示例：模拟状态数据（8字节）
        byte[] batteryStatusBytes = {
                (byte) 0xAA,
                (byte) 0xCC,
                0x33,
                0x00,
                (byte) 0xF0,
                0x0F,
                (byte) 0xD5,
                (byte) 0xAA
        };

        // 解析AFE状态
        System.out.println("==== AFE 状态 ====");
        // Each parse method reads the same array independently, so the call order here only
        // affects the order of the printed output.
        getActiveAFEStatus(batteryStatusBytes).forEach(System.out::println);

        // 解析报警状态
        System.out.println("\n==== 报警状态 ====");
        getActiveAlarmStatus(batteryStatusBytes).forEach(System.out::println);

        // 解析电池状态
        System.out.println("\n==== 电池状态 ====");
        getActiveBatteryStatus(batteryStatusBytes).forEach(System.out::println);
    }

    /**
     * 获取激活的AFE状态
     * @param batteryStatusBytes 完整的数据包字节
     * @return 激活状态的名称列表
     */
    public static List<String> getActiveAFEStatus(byte[] batteryStatusBytes) {
        List<String> statuses = new ArrayList<>();

        // 检查长度是否足够（需要至少4字节）
        if (batteryStatusBytes.length >= 4) {
            // 解析AFE状态（第1-3字节，共24位）
            for (int i = 0; i <= 23; i++) {
                // Bit i lives in byte i/8 at offset i%8, counting from the low bit. Example: if
                // byte 1 is 0x03, bits 8 and 9 are set.
                int byteIdx = i / 8;
                int bitOffset = i % 8;
                // The byte is sign-extended before the shift, but only offsets 0 to 7 are read and
                // then masked with 0x01, so the result is still the correct bit.
                if (((batteryStatusBytes[byteIdx] >> bitOffset) & 0x01) == 1) {
                    // Positions 12 to 15 have no name, so a set bit there adds a null entry to the
                    // list.
                    statuses.add(getAFEFlagName(i));
                }
            }
        }

        return statuses;
    }

    /**
     * 获取激活的报警状态
     * @param batteryStatusBytes 完整的数据包字节
     * @return 激活状态的名称列表
     */
    public static List<String> getActiveAlarmStatus(byte[] batteryStatusBytes) {
        List<String> statuses = new ArrayList<>();

        // 检查长度是否足够（需要至少6字节）
        if (batteryStatusBytes.length >= 6) {
            // 解析报警状态（第5字节，共7位）
            for (int i = 0; i <= 6; i++) {
                // The +4 moves to byte 4. i/8 is always 0 here because i stops at 6, so bit 7 of
                // byte 4 and all of byte 5 are never read, even though 6 bytes are required.
                int byteIdx = i / 8 + 4;
                int bitOffset = i % 8;
                if (((batteryStatusBytes[byteIdx] >> bitOffset) & 0x01) == 1) {
                    statuses.add(getAlarmFlagName(i));
                }
            }
        }

        return statuses;
    }

    /**
     * 获取激活的电池状态
     * @param batteryStatusBytes 完整的数据包字节
     * @return 激活状态的名称列表
     */
    public static List<String> getActiveBatteryStatus(byte[] batteryStatusBytes) {
        List<String> statuses = new ArrayList<>();

        // 检查长度是否足够（需要至少8字节）
        if (batteryStatusBytes.length >= 8) {
            // 解析电池状态（第7-8字节，共16位）
            for (int i = 0; i <= 15; i++) {
                // Position 9 is the only one getBatteryFlagName has no name for, so skipping it
                // keeps null out of this list.
                if(i == 9) continue; // 跳过未使用的位
                // Positions 0 to 7 read byte 6 and positions 8 to 15 read byte 7. Example: if byte
                // 7 is 0x02 the set bit is i = 9 and is skipped; if it is 0x04 the set bit is i =
                // 10.
                int byteIdx = i / 8 + 6;
                int bitOffset = i % 8;
                if (((batteryStatusBytes[byteIdx] >> bitOffset) & 0x01) == 1) {
                    statuses.add(getBatteryFlagName(i));
                }
            }
        }

        return statuses;
    }

    /**
     * 获取AFE状态标志名称
     * @param bitPos 位位置
     * @return 标志名称，保留位返回null
     */
    private static String getAFEFlagName(int bitPos) {
        switch (bitPos) {
            case 0: return "过压标志";
            case 1: return "欠压标志";
            case 2: return "放电过流1标志";
            case 3: return "放电过流2标志";
            case 4: return "充电过流标志";
            case 5: return "短路标志";
            case 6: return "断线标志";
            case 7: return "低压禁充标志";
            case 8: return "充电低温标志";
            case 9: return "充电高温标志";
            case 10: return "放电低温标志";
            case 11: return "放电高温标志";
            case 16: return "放电MOS状态";
            case 17: return "充电MOS状态";
            case 18: return "硬件放电状态";
            case 19: return "硬件充电状态";
            case 20: return "PRO状态";
            case 21: return "CTLD状态";
            case 22: return "PD状态";
            case 23: return "均衡状态";
            default: return null;
        }
    }

    /**
     * 获取报警标志名称
     * @param bitPos 位位置
     * @return 标志名称，保留位返回null
     */
    private static String getAlarmFlagName(int bitPos) {
        switch (bitPos) {
            case 0: return "超高压";
            case 1: return "超低压";
            case 2: return "电池组防拆卸";
            case 3: return "电压采集线断线";
            case 4: return "温度采集线断线";
            case 5: return "与AFE通讯失效";
            case 6: return "电池组压差过大";
            default: return null;
        }
    }

    /**
     * 获取电池状态标志名称
     * @param bitPos 位位置
     * @return 标志名称，保留位返回null
     */
    private static String getBatteryFlagName(int bitPos) {
        switch (bitPos) {
            case 0: return "零电流已校准";
            case 1: return "电流已校准";
            case 2: return "强制开启放电";
            case 3: return "强制关闭放电";
            case 4: return "强制开启充电";
            case 5: return "强制关闭充电";
            case 6: return "加热标志";
            case 7: return "强启标志";
            case 8: return "满充电标志";
            case 10: return "允许容量更新";
            case 11: return "放电标志";
            case 12: return "充电标志";
            case 13: return "AFE配置失败";
            case 14: return "允许放电";
            case 15: return "正版固件";
            default: return null;
        }
    }
}
