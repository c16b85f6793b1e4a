package com.obvilor.app.data;

import java.util.ArrayList;
import java.util.List;

/**
 * TLV (Tag-Length-Value) Parser Static Utility Class
 *
 * This class provides functionality for parsing TLV (Tag-Length-Value) encoded data.
 * TLV format consists of:
 * - 1 byte: Tag (Label/Type identifier)
 * - 1 byte: Length (Length of the value field, maximum 255 bytes)
 * - N bytes: Value (The actual data content)
 *
 * Each TLV entry represents a self-describing data segment
 * that can be parsed by identifying its tag and length, then extracting the value bytes.
 */
public class TlvParser {

    /**
     * Represents a single TLV (Tag-Length-Value) entry.
     *
     * Each TlvEntry encapsulates:
     * - tag: A byte representing the type/identifier of the data
     * - length: The number of bytes in the value field (0-255)
     * - value: A byte array containing the actual data
     */
    public static class TlvEntry {
        private final byte tag;          // 标签，表示数据的类型或标识符
        private final int length;        // 值的字节长度
        private final byte[] value;      // 实际数据内容

        /**
         * Constructor to create a TLV entry.
         *
         * @param tag    Tag byte identifying the data type
         * @param length Number of bytes in the value field
         * @param value  Byte array containing the actual data
         */
        public TlvEntry(byte tag, int length, byte[] value) {
            this.tag = tag;
            this.length = length;
            // The value array is stored as passed and getValue returns that same array, so changes
            // made by a caller show up in this entry.
            this.value = value;
        }

        /**
         * Gets the tag identifying this TLV entry.
         *
         * @return The tag byte
         */
        public byte getTag() {
            return tag;
        }

        /**
         * Gets the length of the value field.
         *
         * @return The number of bytes in the value field
         */
        public int getLength() {
            return length;
        }

        /**
         * Gets the value data.
         *
         * @return The byte array containing the value data
         */
        public byte[] getValue() {
            return value;
        }

        @Override
        public String toString() {
            return String.format("Tag: %02X, Length: %d, Value: %s",
                    tag, length, bytesToHex(value));
        }

        /**
         * Converts a byte array to a hexadecimal string representation.
         *
         * @param bytes The byte array to convert
         * @return A string representation with space-separated hex values
         */
        private String bytesToHex(byte[] bytes) {
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02X ", b));
            }
            // Removes the trailing space; an empty value prints as an empty string.
            return sb.toString().trim();
        }
    }

    /**
     * Empty input yields no entries and returns true. Parse exceptions from parseTlv reach the
     * caller.
     */
    public static boolean isAllValuesZero(byte[] source) {
        List<TlvParser.TlvEntry> entries = parseTlv(source);
        for (TlvParser.TlvEntry entry : entries) {
            if (!isZeroArray(entry.getValue())) {
                return false; // 发现不为 0 的 Value
            }
        }
        return true; // 所有 Value 都为 0
    }

    /**
     * Parses a TLV-encoded byte stream into a list of TLV entries.
     *
     * This method processes the input byte array by:
     * 1. Reading the tag byte
     * 2. Reading the length byte (indicating the size of the value field)
     * 3. Reading length bytes as the value
     * 4. Repeating this process for each TLV entry in the stream
     *
     * @param data Raw byte data to parse in TLV format
     * @return List of parsed TLV entries
     */
    public static List<TlvEntry> parseTlv(byte[] data) {
        // Entries keep stream order, and duplicate tags are kept as separate entries.
        List<TlvEntry> tlvList = new ArrayList<>();
        int index = 0;

        // Process each TLV entry in the data stream
        while (index < data.length) {
            // Extract tag (1 byte)
            byte tag = data[index++];

            // Extract length (1 byte)
            int length = Byte.toUnsignedInt(data[index++]);

            // Create value array and extract the data bytes
            byte[] value = new byte[length];
            // A stream that ends mid-entry throws here or at the length read. Partial entries are
            // never returned.
            System.arraycopy(data, index, value, 0, length);
            index += length;

            // Create and add the TLV entry to our list
            tlvList.add(new TlvEntry(tag, length, value));
        }

        return tlvList;
    }

    /**
     * Checks if a byte array contains all zero values.
     *
     * This utility method can be used to validate if a TLV value consists
     * entirely of zero bytes, which might indicate an empty or uninitialized value.
     *
     * @param bytes The byte array to check
     * @return true if all bytes are zero, false otherwise
     */
    private static boolean isZeroArray(byte[] bytes) {
        // An empty array counts as all zero, so a zero-length value never makes isAllValuesZero
        // false.
        for (byte b : bytes) {
            if (b != 0) {
                return false;
            }
        }
        return true;
    }

    // 示例用法
    public static void main(String[] args) {
        // 示例 TLV 数据流
        byte[] tlvData = {
                0x2B, (byte) 0x01, 0x00, 0x2C, (byte) 0x01, 0x00, 0x2D, (byte) 0x01, 0x00, 0x2E, (byte) 0x01, 0x00
        };

        // 解析 TLV 数据流
        List<TlvParser.TlvEntry> tlvEntries = parseTlv(tlvData);

        // 输出解析结果
        for (TlvParser.TlvEntry entry : tlvEntries) {
            // Prints four entries with tags 2B to 2E, each of length 1 with value 00.
            System.out.println(entry);
        }

        // 检查是否所有 Value 都为 0
        boolean allZero = isAllValuesZero(tlvData);
        // Prints true, since every value in the sample is a single zero byte.
        System.out.println("所有 Value 均为 00: " + allZero);
    }
}
