/*
 * Static byte helpers for framing data: slicing, chunking for transmission, and checksumming a
 * whole image with BufferDate. The int, char and hex conversions forward to BufferDataParser,
 * IDeviceInfo.DeviceImp and DataConvert.
 */
package com.obvilor.app.data;

import com.obvilor.app.data.type.IDeviceInfo;

import java.util.Arrays;

/**
 * Byte array helpers. Most of them forward to the conversion that already lives elsewhere.
 */
public class BufferUtils {

    // Bytes from index from up to, not including, toExclusive.
    public static byte[] copyBytes(byte[] src, int from, int toExclusive) {
        // Throws if from is past toExclusive; a toExclusive beyond src.length pads the copy with
        // zero bytes.
        return Arrays.copyOfRange(src, from, toExclusive);
    }

    // 1-4 bytes, big-endian.
    public static int bytesToInt(byte[] bytes) {
        return BufferDataParser.DataParserInfo.bytesToInt(bytes);
    }

    public static byte[] charToByte(char c) {
        return IDeviceInfo.DeviceImp.charToByte(c);
    }

    public static String bytesToHexString(byte[] bytes) {
        return DataConvert.bytesToHex(bytes);
    }

    /**
     * Big-endian, through the char form, which has the same 16 bits: (short) 0x1234 gives
     * {0x12, 0x34}.
     */
    public static byte[] shortToBytes(short value) {
        return charToByte((char) value);
    }

    /**
     * Consecutive chunks of size bytes, the last one shorter: 45 bytes with size 20 give 20, 20
     * and 5. An empty array gives no chunks.
     */
    public static byte[][] splitPacket(byte[] data, int size) {
        // Ceiling division sizes the outer array, so size must be positive; a size of zero throws
        // ArithmeticException.
        byte[][] packets = new byte[(data.length + size - 1) / size][];
        for (int i = 0; i < packets.length; i++) {
            // Math.min stops the last chunk at the end of data instead of padding it with zeros.
            packets[i] = Arrays.copyOfRange(data, i * size, Math.min(data.length, (i + 1) * size));
        }
        return packets;
    }

    // The CRC-16/MODBUS of the whole image, two bytes in the order BufferDate appends them.
    public static byte[] getCRCBytes32(byte[] image) {
        return BufferDate.getCRCBytes(image, image.length);
    }
}
