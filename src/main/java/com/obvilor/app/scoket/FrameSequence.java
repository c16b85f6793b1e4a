/*
 * Packs four flags into the top bits of a frame's sequence byte and reads them back: bit 7 is
 * direction, bit 6 first frame, bit 5 last frame and bit 4 content. The value is fixed at
 * construction, either taken whole from a byte or assembled from flags. The low four bits keep
 * whatever the byte had and are never read here; the flag constructor leaves them zero.
 */
package com.obvilor.app.scoket;

/**
 * 数据帧序列类，用于处理帧序列字段的解析和构造
 */
public class FrameSequence {
    // 位掩码定义
    private static final byte DIR_MASK = (byte) 0x80; // bit7
    private static final byte FIR_MASK = (byte) 0x40; // bit6
    private static final byte FIN_MASK = (byte) 0x20; // bit5
    private static final byte CON_MASK = (byte) 0x10; // bit4

    // 存储原始序列值
    private final byte sequence;

    /**
     * 从字节值构造
     */
    public FrameSequence(byte sequence) {
        this.sequence = sequence;
    }

    /**
     * 从各个标志位构造
     */
    public FrameSequence(boolean isUpDirection, boolean isFirstFrame,
                         boolean isLastFrame, boolean hasContent) {
        this.sequence = buildSequence(isUpDirection, isFirstFrame, isLastFrame, hasContent);
    }

    /**
     * 从各个标志位构造序列值
     */
    private byte buildSequence(boolean isUpDirection, boolean isFirstFrame,
                               boolean isLastFrame, boolean hasContent) {
        byte seq = 0;

        // Each true flag ORs in its bit, so all four true gives 0xF0 and none gives 0x00.
        if (isUpDirection) seq |= DIR_MASK;
        if (isFirstFrame) seq |= FIR_MASK;
        if (isLastFrame) seq |= FIN_MASK;
        if (hasContent) seq |= CON_MASK;

        return seq;
    }

    // 获取各个标志位值
    public boolean isUpDirection() {
        // The mask is negative as a byte, but both sides widen to int together, so the AND still
        // isolates bit 7.
        return (sequence & DIR_MASK) != 0;
    }

    public boolean isFirstFrame() {
        return (sequence & FIR_MASK) != 0;
    }

    public boolean isLastFrame() {
        return (sequence & FIN_MASK) != 0;
    }

    public boolean hasContent() {
        return (sequence & CON_MASK) != 0;
    }

    public static byte Fill() {
       // Always 0xF0: up direction, single frame, with content.
       return new FrameSequence(true,true,true,true).getByte();
    }

    /**
     * 获取帧类型描述
     */
    public String getFrameType() {
        // Decided from FIR and FIN alone: both set is a single frame, FIR only is the first of
        // several, FIN only is the last, and neither is a middle frame. So 0xC0 reads as a first
        // frame.
        if (isFirstFrame()) {
            return isLastFrame() ? "单帧" : "多帧的首帧";
        } else {
            return isLastFrame() ? "多帧的末帧" : "多帧的中间帧";
        }
    }

    /**
     * 获取原始字节值
     */
    public byte getByte() {
        return sequence;
    }

    /**
     * 获取无符号整数值
     */
    public int getIntValue() {
        // Masking gives 0 to 255, so 0xF0 reads as 240 here while getByte returns -16.
        return sequence & 0xFF;
    }

    /**
     * 获取十六进制字符串
     */
    public String getHexString() {
        return String.format("0x%02X", sequence);
    }

    @Override
    public String toString() {
        return String.format(
                "FrameSequence[%s]{\n" +
                        "  DIR=%s\n" +
                        "  FIR=%s\n" +
                        "  FIN=%s\n" +
                        "  CON=%s\n" +
                        "  帧类型=%s\n" +
                        "  原始值=%s\n" +
                        "}",
                getHexString(),
                isUpDirection() ? "1(设备上行)" : "0(服务器下行)",
                isFirstFrame() ? "1" : "0",
                isLastFrame() ? "1" : "0",
                hasContent() ? "1" : "0",
                getFrameType(),
                getIntValue()
        );
    }

    /**
     * 示例用法
     */
    public static void main(String[] args) {
        // 示例1: 从标志位创建
        FrameSequence fs1 = new FrameSequence(true, true, true, false);
        // fs1 is 0x80|0x40|0x20 = 0xE0, a single up frame without content.
        System.out.println("示例1: 设备上行单帧(无内容)");
        System.out.println(fs1);

        // 示例2: 从字节值创建
        FrameSequence fs2 = new FrameSequence((byte) 0xC0);
        System.out.println("\n示例2: 通过字节0xC0创建");
        System.out.println(fs2);

        // 示例3: 多标志组合
        FrameSequence fs3 = new FrameSequence(false, false, true, true);
        // fs3 is 0x20|0x10 = 0x30, a downlink last frame with content.
        System.out.println("\n示例3: 服务器下行多帧末帧(有内容)");
        System.out.println(fs3);
    }

}
