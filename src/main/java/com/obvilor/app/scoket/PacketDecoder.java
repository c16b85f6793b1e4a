/*
 * Splits a byte stream into whole frames. Each decode call appends the new bytes to those left
 * over from the last call. It then cuts out every frame whose start marker, length field and end
 * marker line up, and keeps any incomplete tail for the next call. Bytes before a start marker are
 * dropped, and the checksum is not checked here.
 */
package com.obvilor.app.scoket;

import java.util.ArrayList;
import java.util.List;

public class PacketDecoder {
    private static final byte START_MARKER = 0x68;
    private static final byte END_MARKER = 0x16;
    private static final int HEADER_LENGTH = 16;

    /**
     * Holds the unconsumed tail between decode calls, so calls must arrive in stream order.
     */
    private byte[] buffer = new byte[0];

    /**
     * 安全解码方法（带异常捕获）
     */
    public List<byte[]> safeDecode(byte[] newData) {
        try {
            // A null newData fails in mergeArrays; the buffer is then emptied, so the next call
            // starts with no leftover bytes.
            return decode(newData);
        } catch (ArrayIndexOutOfBoundsException | NullPointerException e) {
            clearBuffer(); // 发生异常时清空缓冲区
            throw new RuntimeException("Packet decode failed", e);
        }
    }

    /**
     * 获取当前缓冲区大小（字节）
     */
    public int getBufferSize() {
        return buffer.length;
    }

    public List<byte[]> decode(byte[] newData) {
        // 合并数据
        byte[] accumulated = mergeArrays(buffer, newData);
        List<byte[]> validPackets = new ArrayList<>();
        int processedIndex = 0;

        // 循环处理缓冲区中的完整数据包
        while (processedIndex < accumulated.length) {
            // 寻找起始标志
            int startIndex = findStartMarker(accumulated, processedIndex);

            // 无起始标志，丢弃无效数据
            if(startIndex == -1) {
             processedIndex = accumulated.length;
             break;
            }

            // 越过起始标志
            processedIndex = startIndex + 1;

            // 验证数据长度
            if (startIndex + HEADER_LENGTH + 1 > accumulated.length) {
                // There are not yet 17 bytes from the marker, so the length field at offsets 15
                // and 16 isn't here; keeping startIndex holds the marker in the buffer.
                processedIndex = startIndex; // 回退到起始位置
                break; // 等待更多数据
            }

            // 解析数据长度字段 (大端序)
            int dataLength = ((accumulated[startIndex + HEADER_LENGTH - 1] & 0xFF) << 8) |
                    (accumulated[startIndex + HEADER_LENGTH] & 0xFF);

            // 计算完整数据包长度
            int packetLength = HEADER_LENGTH + dataLength + 3; // 1起始标志+1校验和+1结束标志

            // 检查数据包完整性
            if (processedIndex + packetLength - 1 > accumulated.length) {
                // The packet runs from startIndex to startIndex + packetLength - 1 and is
                // incomplete until that index exists; for an empty payload that is 19 bytes.
                processedIndex = startIndex; // 回退到起始位置
                break; // 等待更多数据
            }

            // 验证结束标志
            if (accumulated[processedIndex + packetLength - 2] != END_MARKER) {
                // processedIndex is one past the false marker, so the search resumes there and a
                // 0x68 inside the rejected bytes can become the next start.
                continue; // 结束标志不符，继续寻找起始标志
            }

            // 提取完整数据包
            byte[] packet = new byte[packetLength];
            System.arraycopy(accumulated, startIndex, packet, 0, packetLength);
            validPackets.add(packet);
            processedIndex = startIndex + packetLength; // 移动到下一个数据包位置
        }

        // 保留未处理数据到缓冲区
        if (processedIndex < accumulated.length) {
            // For example, 10 bytes of a 19-byte frame stay here; once the next call adds the
            // other 9, the frame is returned.
            buffer = new byte[accumulated.length - processedIndex];
            System.arraycopy(accumulated, processedIndex, buffer, 0, buffer.length);
        } else {
            buffer = new byte[0]; // 全部处理完毕
        }
        return validPackets;
    }

    /**
     * 在缓冲区中查找起始标志
     */
    private int findStartMarker(byte[] data, int startFrom) {
        for (int i = startFrom; i < data.length; i++) {
            if (data[i] == START_MARKER) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 合并两个字节数组
     */
    private byte[] mergeArrays(byte[] a, byte[] b) {
        byte[] merged = new byte[a.length + b.length];
        System.arraycopy(a, 0, merged, 0, a.length);
        System.arraycopy(b, 0, merged, a.length, b.length);
        return merged;
    }

    /**
     * 手动清空缓冲区（可选）
     */
    public void clearBuffer() {
        buffer = new byte[0];
    }
}
