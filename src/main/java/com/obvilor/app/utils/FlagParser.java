/*
 * Decodes a 16-byte status block into 21 named boolean flags. Bits 0 to 20 are taken
 * least-significant bit first from bytes 0 to 2; the constructor checks the other bytes for length
 * but never reads them. The constructor copies the input and caches every flag through getBit.
 * getFlags and printFlags read that cache, and getFlags hands out a clone, so results do not
 * change after construction.
 */
package com.obvilor.app.utils;

public class FlagParser {
    private final byte[] data;
    private final boolean[] flags;

    // 每一位对应的标志说明
    private static final String[] FLAG_NAMES = {
            "过压标志 (bit0)",
            "欠压标志 (bit1)",
            "放电过流1标志 (bit2)",
            "放电过流2标志 (bit3)",
            "充电过流标志 (bit4)",
            "短路标志 (bit5)",
            "断线标志 (bit6)",
            "低压禁充标志 (bit7)",
            "充电低温标志 (bit8)",
            "充电高温标志 (bit9)",
            "放电低温标志 (bit10)",
            "放电高温标志 (bit11)",
            "Reserved (bit12)",
            "Reserved (bit13)",
            "Reserved (bit14)",
            "Reserved (bit15)",
            "放电MOS状态标志 (bit16)",
            "充电MOS状态标志 (bit17)",
            "硬件放电状态位 (bit18)",
            "硬件充电状态位 (bit19)",
            "PRO状态 (bit20)"
    };

    // 构造器：传入 byte[16]
    public FlagParser(byte[] data) {
        // Exactly 16 bytes are required, even though only the first three carry flags.
        if (data == null || data.length != 16) {
            throw new IllegalArgumentException("数据必须是 byte[16]");
        }
        this.data = data.clone(); // 防止外部修改
        this.flags = new boolean[FLAG_NAMES.length];
        parseFlags(); // 初始化解析所有位
    }

    // 解析所有 bit
    private void parseFlags() {
        // flags.length equals FLAG_NAMES.length (21), so adding a name to the table also extends
        // parsing.
        for (int i = 0; i < flags.length; i++) {
            flags[i] = getBit(i);
        }
    }

    // 获取某一位的值（0 or 1）
    public boolean getBit(int bitIndex) {
        // The valid range is 0 to 20, set by the name table, not the 128 bits available in data.
        if (bitIndex < 0 || bitIndex >= flags.length) {
            throw new IllegalArgumentException("位序号超出范围 (0~" + (flags.length - 1) + ")");
        }

        int byteIndex = bitIndex / 8;
        // Example: bit 17 gives byteIndex 2 and bitOffset 1, so the flag is (data[2] >> 1) & 1;
        // the & 1 also discards sign extension from negative bytes.
        int bitOffset = bitIndex % 8;

        // 小端序：bit0 对应字节的最低位
        return ((data[byteIndex] >> bitOffset) & 1) == 1;
    }

    // 获取整个 boolean[21] 数组
    public boolean[] getFlags() {
        return flags.clone(); // 返回副本避免外部修改
    }

    // 获取每个 bit 的含义
    public String getFlagName(int bitIndex) {
        if (bitIndex >= 0 && bitIndex < FLAG_NAMES.length) {
            return FLAG_NAMES[bitIndex];
        }
        // Unlike getBit, an out-of-range index returns a placeholder name instead of throwing.
        return "Unknown (bit" + bitIndex + ")";
    }

    // 打印所有标志状态（调试用）
    public void printFlags() {
        for (int i = 0; i < flags.length; i++) {
            // Names are left-aligned and padded to 25 characters on standard output.
            System.out.printf("%-25s: %s%n", getFlagName(i), flags[i]);
        }
    }
}
