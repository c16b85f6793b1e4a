/*
 * Models a 16-bit read/write configuration register as two bytes with the high byte first. Named
 * getters and setters cover six switch bits (0 to 5) and ten reserved bits (6 to 15). Each named
 * accessor maps to a fixed bit number and goes through getBit or setBit, which choose the byte and
 * the position within it. toUInt16, toBinaryString and toString render the same two bytes. The
 * array constructor and getRegisterBytes copy, so outside arrays never share storage with the
 * register.
 */
package com.obvilor.app.utils;

import androidx.annotation.NonNull;

import java.util.Arrays;

/**
 * 功能配置寄存器管理类 (功能配置寄存器)
 * 支持6个开关按钮位和10个预留位的灵活配置
 * 所有位域均为R/W (可读写)
 */
public class FunctionConfig {
    /**
     * Byte 0 holds bits 8-15 and byte 1 holds bits 0-7 (high byte first, as the register is read
     * and written), matching toUInt16.
     */
    private final byte[] registerBytes; // 2字节(16位)数组
    /**
     * 默认构造函数
     */
    public FunctionConfig() {
        // Starts with all bits cleared (0x0000), the same state resetAll produces.
        registerBytes = new byte[]{(byte) 0x00, (byte) 0x00};
    }

    /**
     * 从字节数组构造
     */
    public FunctionConfig(byte[] bytes) {
        // Exactly two bytes, high byte first. For example, {0x00, 0x21} sets bits 0 and 5, the
        // weak-current and low-voltage-charge switches.
        if (bytes == null || bytes.length != 2) {
            throw new IllegalArgumentException("字节数组必须为2字节长度");
        }
        // A copy, so later edits to the caller's array do not reach the register.
        this.registerBytes = Arrays.copyOf(bytes, 2);
    }

    /**
     * 获取寄存器字节数组
     */
    public byte[] getRegisterBytes() {
        // Edits to the returned copy do not change the register; use setBit or the named setters.
        return Arrays.copyOf(registerBytes, 2);
    }

    /**
     * 获取指定位的值 (0-15)
     */
    private boolean getBit(int bitIndex) {
        if (bitIndex < 0 || bitIndex > 15) {
            throw new IllegalArgumentException("bitIndex必须在0-15之间");
        }
        int byteIndex = bitIndex < 8 ? 1 : 0; // 前8位在低字节，后8位在高字节
        // Example: bitIndex 10 maps to byte 0, position 2.
        int bitPosition = bitIndex < 8 ? bitIndex : bitIndex - 8;

        // The & 0x01 discards sign extension, so byte 0x80 read at position 7 correctly gives bit
        // 15 as set.
        return ((registerBytes[byteIndex] >> bitPosition) & 0x01) == 1;
    }

    /**
     * 设置指定位的值 (0-15)
     */
    public void setBit(int bitIndex, boolean value) {
        // Public, so callers can set any bit by number without going through the named setters;
        // the same 0 to 15 range as getBit applies.
        if (bitIndex < 0 || bitIndex > 15) {
            throw new IllegalArgumentException("bitIndex必须在0-15之间");
        }
        // This mapping must match getBit's, or a written bit would be read back from a different
        // position.
        int byteIndex = bitIndex < 8 ? 1 : 0; // 前8位在低字节，后8位在高字节
        int bitPosition = bitIndex < 8 ? bitIndex : bitIndex - 8;

        if (value) {
            // The compound |= narrows back to byte. For example, setting bit 15 stores 1<<7 into
            // byte 0, which then reads as -128.
            registerBytes[byteIndex] |= (1 << bitPosition);  // 设置位
        } else {
            // For example, clearing bit 3 ANDs byte 1 with ~0x08, which keeps every other bit.
            registerBytes[byteIndex] &= ~(1 << bitPosition); // 清除位
        }
    }

    // ==================== 开关按钮位操作 ====================

    /**
     * Bit 0 - 弱电开关
     * 功能配置寄存器位域定义，打开后处于休眠时，开启弱电模块
     * R/W 可读可写
     */
    public boolean isWeakCurrentOn() {
        return getBit(0);
    }

    /**
     * Each named setter changes only its own bit and leaves the other 15 as they were.
     */
    public void setWeakCurrent(boolean on) {
        setBit(0, on);
    }

    /**
     * Bit 1 - 蜂鸣器开关
     * 功能配置寄存器位域定义，设置蜂鸣器功能开关，控制蜂鸣器告警
     * R/W 可读可写
     */
    public boolean isBuzzerOn() {
        return getBit(1);
    }

    public void setBuzzer(boolean on) {
        setBit(1, on);
    }

    /**
     * Bit 2 - 均衡开关
     * 功能配置寄存器位域定义，设置均衡功能开关
     * R/W 可读可写
     */
    public boolean isBalanceOn() {
        return getBit(2);
    }

    public void setBalance(boolean on) {
        setBit(2, on);
    }

    /**
     * Bit 3 - 防拆开关
     * 功能配置寄存器位域定义，设置防拆功能启用禁用
     * R/W 可读可写
     */
    public boolean isTamperOn() {
        return getBit(3);
    }

    public void setTamper(boolean on) {
        setBit(3, on);
    }

    /**
     * Bit 4 - 2级过充电压保护
     * 功能配置寄存器位域定义，设置过充放电压保护大小
     * R/W 可读可写
     */
    public boolean isOverchargeProtectOn() {
        return getBit(4);
    }

    public void setOverchargeProtect(boolean on) {
        setBit(4, on);
    }

    /**
     * Bit 5 - 低压禁止充电
     * 功能配置寄存器位域定义，设置低压是否禁止充电
     * R/W 可读可写
     */
    public boolean isLowVoltageChargeOn() {
        return getBit(5);
    }

    public void setLowVoltageCharge(boolean on) {
        setBit(5, on);
    }

    // ==================== 预留位 (Bit 6-15) ====================

    /**
     * Bit 6 - 预留1
     * R/W 可读可写
     */
    public boolean isReserved1On() {
        return getBit(6);
    }

    public void setReserved1(boolean on) {
        setBit(6, on);
    }

    /**
     * Bit 7 - 预留2
     * R/W 可读可写
     */
    public boolean isReserved2On() {
        return getBit(7);
    }

    public void setReserved2(boolean on) {
        setBit(7, on);
    }

    /**
     * Bit 8 - 预留3
     * R/W 可读可写
     */
    public boolean isReserved3On() {
        return getBit(8);
    }

    public void setReserved3(boolean on) {
        setBit(8, on);
    }

    /**
     * Bit 9 - 预留4
     * R/W 可读可写
     */
    public boolean isReserved4On() {
        return getBit(9);
    }

    public void setReserved4(boolean on) {
        setBit(9, on);
    }

    /**
     * Bit 10 - 预留5
     * R/W 可读可写
     */
    public boolean isReserved5On() {
        return getBit(10);
    }

    public void setReserved5(boolean on) {
        setBit(10, on);
    }

    /**
     * Bit 11 - 预留6
     * R/W 可读可写
     */
    public boolean isReserved6On() {
        return getBit(11);
    }

    public void setReserved6(boolean on) {
        setBit(11, on);
    }

    /**
     * Bit 12 - 预留7
     * R/W 可读可写
     */
    public boolean isReserved7On() {
        return getBit(12);
    }

    public void setReserved7(boolean on) {
        setBit(12, on);
    }

    /**
     * Bit 13 - 预留8
     * R/W 可读可写
     */
    public boolean isReserved8On() {
        return getBit(13);
    }

    public void setReserved8(boolean on) {
        setBit(13, on);
    }

    /**
     * Bit 14 - 预留9
     * R/W 可读可写
     */
    public boolean isReserved9On() {
        return getBit(14);
    }

    public void setReserved9(boolean on) {
        setBit(14, on);
    }

    /**
     * Bit 15 - 预留10
     * R/W 可读可写
     */
    public boolean isReserved10On() {
        return getBit(15);
    }

    public void setReserved10(boolean on) {
        setBit(15, on);
    }

    /**
     * 处理Bit6的读写
     * @param action "get" 或 "set"
     * @param value 设置时的布尔值，get时忽略此参数
     * @return get操作返回当前状态，set操作返回null
     */
    public Boolean handleBit6(String action, Boolean value) {
        // The action is matched case-insensitively, so "GET" also works; a null action matches
        // neither branch and throws.
        if ("get".equalsIgnoreCase(action)) {
            return isReserved1On();
        } else if ("set".equalsIgnoreCase(action)) {
            // A null value is rejected here, because passing it on would fail when setReserved1
            // unboxes it.
            if (value == null) {
                throw new IllegalArgumentException("set操作需要提供value参数");
            }
            setReserved1(value);
            // A set call returns null, so callers must not unbox the result of a set.
            return null;
        } else {
            throw new IllegalArgumentException("action必须是'get'或'set'");
        }
    }

    // ==================== 批量操作方法 ====================

    /**
     * 设置所有开关按钮为指定状态
     */
    public void setAllSwitches(boolean weakCurrent, boolean buzzer, boolean balance,
                               boolean tamper, boolean overcharge, boolean lowVoltage) {
        // Only bits 0 to 5 change; the reserved bits 6 to 15 keep their values.
        setWeakCurrent(weakCurrent);          // bit0
        setBuzzer(buzzer);                    // bit1
        setBalance(balance);                  // bit2
        setTamper(tamper);                    // bit3
        setOverchargeProtect(overcharge);     // bit4
        setLowVoltageCharge(lowVoltage);      // bit5
    }


    /**
     * 重置所有位为默认值 (全部关闭)
     */
    public void resetAll() {
        // Clears all 16 bits, reserved ones included, unlike setAllSwitches.
        registerBytes[0] = 0;
        registerBytes[1] = 0;
    }

    // ==================== 工具方法 ====================

    /**
     * 获取寄存器的整数值 (16位)
     */
    public int toUInt16() {
        // Example: bytes {0x01, 0x05} give 0x0105 = 261, with bits 0, 2 and 8 set.
        return ((registerBytes[0] & 0xFF) << 8) | (registerBytes[1] & 0xFF);
    }

    /**
     * 获取二进制字符串表示 (16位，高位在前)
     */
    public String toBinaryString() {
        int value = toUInt16();
        StringBuilder sb = new StringBuilder();
        // Bit 15 of toUInt16 is printed first, matching the high-byte-first layout.
        for (int i = 15; i >= 0; i--) {
            sb.append((value >> i) & 1);
            // A space goes after every four bits except the last group, so 0x0105 prints "0000
            // 0001 0000 0101".
            if (i % 4 == 0 && i > 0) sb.append(" ");
        }
        return sb.toString();
    }

    /**
     * 获取详细的状态描述
     */
    @NonNull
    @Override
    public String toString() {
        // Byte values are listed in stored order (high, low); switch bits show 开/关, while reserved
        // bits show 1/0.
        return "FunctionConfig{\n" +
                "  寄存器值: 0x" + String.format("%04X", toUInt16()) + "\n" +
                "  二进制: " + toBinaryString() + "\n" +
                "  字节数组: [0x" + String.format("%02X", registerBytes[0] & 0xFF) +
                ", 0x" + String.format("%02X", registerBytes[1] & 0xFF) + "]\n" +
                "  开关状态:\n" +
                "    Bit0 - 弱电开关: " + (isWeakCurrentOn() ? "开" : "关") + "\n" +
                "    Bit1 - 蜂鸣器开关: " + (isBuzzerOn() ? "开" : "关") + "\n" +
                "    Bit2 - 均衡开关: " + (isBalanceOn() ? "开" : "关") + "\n" +
                "    Bit3 - 防拆开关: " + (isTamperOn() ? "开" : "关") + "\n" +
                "    Bit4 - 二级过充电压保护: " + (isOverchargeProtectOn() ? "开" : "关") + "\n" +
                "    Bit5 - 低压禁止充电: " + (isLowVoltageChargeOn() ? "开" : "关") + "\n" +
                "    Bit6 - 预留1: " + (isReserved1On() ? "1" : "0") + "\n" +
                "    Bit7 - 预留2: " + (isReserved2On() ? "1" : "0") + "\n" +
                "    Bit8 - 预留3: " + (isReserved3On() ? "1" : "0") + "\n" +
                "    Bit9 - 预留4: " + (isReserved4On() ? "1" : "0") + "\n" +
                "    Bit10- 预留5: " + (isReserved5On() ? "1" : "0") + "\n" +
                "    Bit11- 预留6: " + (isReserved6On() ? "1" : "0") + "\n" +
                "    Bit12- 预留7: " + (isReserved7On() ? "1" : "0") + "\n" +
                "    Bit13- 预留8: " + (isReserved8On() ? "1" : "0") + "\n" +
                "    Bit14- 预留9: " + (isReserved9On() ? "1" : "0") + "\n" +
                "    Bit15- 预留10: " + (isReserved10On() ? "1" : "0") + "\n" +
                '}';
    }
}
