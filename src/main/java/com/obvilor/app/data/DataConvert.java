/*
 * Converts between the device's byte layouts and Java values: it renders bytes as printable text
 * or hex, packs BCD and hex strings into bytes, and assembles parameter payloads.
 * generateBytesForType lays out one payload from a table of code and length slots chosen by a type
 * byte, and fills each slot from a map keyed by code. combineDataWithFunctionLogin wraps four such
 * payloads as code, size and data records under the codes 0x2B to 0x2E. parseDataBlocks reads a
 * different layout, a two-byte code and a two-byte length per record, and prints each record.
 * Every method is static, and nothing is kept between calls beyond the public tables.
 */
package com.obvilor.app.data;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class DataConvert {

    public static final char[] VOLTAGE_READ_INFO = {
    };

    public static final char[] TEMP_READ_INFO = {
    };

    public static final char[] CURRENT_READ_INFO = {
    };

    public static final char[] EQUILIBRIUM_READ_INFO = {
    };

    public static final char[] BATTERY_READ_INFO = {
    };

    public static final char[] SYSTEM_READ_INFO = {
    };

    public static final char[] CONTROL_WRITE_SN = {

    };

    public static final char[] QUICK_SET_READ_INFO = {

    };

    public static final char[] FIRMWARE_UPDATE = {
    };

    /**
     * Each printable ASCII byte (32 to 126) becomes its character, and any other byte becomes the
     * two characters "00". The output length therefore varies: {0x41, 0x00, 0x42} gives "A00B".
     */
    public static String bytesToAsciiWithNullPadding(byte[] byteData) {
        if (byteData == null) {
            throw new IllegalArgumentException("输入字节数组不能为 null");
        }
        StringBuilder sb = new StringBuilder(byteData.length * 2);
        for (byte b : byteData) {
            int unsignedByte = b & 0xFF; // 将字节转换为无符号整数
            if (unsignedByte >= 32 && unsignedByte <= 126) {
                sb.append((char) unsignedByte); // 可见 ASCII 字符
            } else {
                sb.append("00"); // 填充 "00"
            }
        }
        return sb.toString();
    }

    /**
     * The slot table is chosen by type: 0x2A builds one from commandUpdate through
     * CommandTypes.createTypeInfoArray, and 0x2B to 0x2E use TYPE1 to TYPE4. Any other type
     * returns an empty array before the map is read. The result's size is the sum of the slot
     * lengths, and the slots are laid out back to back in table order.
     */
    public static byte[] generateBytesForType(byte type, Map<Short, Serializable> inputMap) throws IllegalArgumentException {
        CommandTypes.TypeInfo[] typeInfos;
        switch (type) {
            case (byte) 0x2A:
                typeInfos = CommandTypes.createTypeInfoArray(commandUpdate, 2);
                break;
            case (byte) 0x2B:
                typeInfos = CommandTypes.TYPE1;
                break;
            case (byte) 0x2C:
                typeInfos = CommandTypes.TYPE2;
                break;
            case (byte) 0x2D:
                typeInfos = CommandTypes.TYPE3;
                break;
            case (byte) 0x2E:
                typeInfos = CommandTypes.TYPE4;
                break;
            default:
                return new byte[0]; // 如果未知类型，则返回空字节数组
        }

        // 计算总设定字节数
        int totalBytes = 0;
        for (CommandTypes.TypeInfo info : typeInfos) {
            totalBytes += info.getLength();
        }

        // 创建结果字节数组
        byte[] resultBytes = new byte[totalBytes];

        int currentPosition = 0;
        for (CommandTypes.TypeInfo info : typeInfos) {
            short fullCode = info.getCode();
            int expectedLength = info.getLength();

            // A slot whose code is missing from the map stays all zero. A byte[] value is used as
            // it is, and any other value is converted big-endian to the slot length. A byte[]
            // longer than the slot keeps only its first bytes, and a shorter one is padded with
            // zeros on the right.
            if (inputMap.containsKey(fullCode)) {
                Serializable value = inputMap.get(fullCode);
                byte[] valueBytes;

                if (value instanceof byte[]) {
                    valueBytes = (byte[]) value;
                } else {
                    valueBytes = convertToBytes(value, expectedLength);
                }

                if (valueBytes.length != expectedLength) {
                    valueBytes.toString();
                }

                // 将数据复制到结果数组中
                int copyLength = Math.min(valueBytes.length, expectedLength);
                System.arraycopy(valueBytes, 0, resultBytes, currentPosition, copyLength);

                // 如果数据少于预期长度，用0填充剩余部分
                if (valueBytes.length < expectedLength) {
                    Arrays.fill(resultBytes, currentPosition + copyLength, currentPosition + expectedLength, (byte) 0);
                }
            } else {
                // 没有数据，全部填充为0
                Arrays.fill(resultBytes, currentPosition, currentPosition + expectedLength, (byte) 0);
            }

            currentPosition += expectedLength;
        }

        return resultBytes;
    }

    /**
     * Only Short and Integer are encoded. Any other Serializable, such as a Long or a String,
     * yields zeros of the requested length, so its value does not appear in the payload.
     */
    private static byte[] convertToBytes(Serializable value, int length) {
        if (value instanceof Short) {
            return shortToBytes((Short) value, length);
        } else if (value instanceof Integer) {
            return intToBytes((Integer) value, length);
        } else {
            // 如果是其他类型，返回一个全零的字节数组
            return new byte[length];
        }
    }

    /**
     * Fills from the last byte backwards, so the value ends up right-aligned and big-endian. The
     * shift is arithmetic, so negative values fill the leading bytes with 0xFF: -2 at length 3
     * gives FF FF FE. A length shorter than the value keeps only the low bytes.
     */
    private static byte[] shortToBytes(short value, int length) {
        byte[] bytes = new byte[length];
        for (int i = length - 1; i >= 0; i--) {
            bytes[i] = (byte) (value & 0xFF);
            value >>= 8;
        }
        return bytes;
    }

    /**
     * Same right-aligned big-endian fill as shortToBytes: 300 at length 2 gives 01 2C, and at
     * length 1 just 2C.
     */
    private static byte[] intToBytes(int value, int length) {
        byte[] bytes = new byte[length];
        for (int i = length - 1; i >= 0; i--) {
            bytes[i] = (byte) (value & 0xFF);
            value >>= 8;
        }
        return bytes;
    }

    /**
     * 将一个12位的ASCII字符串转换成6个字节的数组
     * 例如：将字符串 "100000000200" 转换为 [0x10, 0x00, 0x00, 0x00, 0x02, 0x00]
     * @param bcdString 一个12位的十进制数字字符串
     * @return 6个字节的数组
     * @throws IllegalArgumentException 当输入字符串不是12位或包含非数字字符时抛出
     */
    public static byte[] bcdToBytes(String bcdString) {
        if (bcdString == null || bcdString.length() != 12) {
            throw new IllegalArgumentException("BCD string must be exactly 12 digits long");
        }
        if (!bcdString.matches("\\d+")) {
            throw new IllegalArgumentException("BCD string must contain only digits (0-9)");
        }
        byte[] bytes = new byte[6];
        for (int i = 0; i < 6; i++) {
            int high = Character.digit(bcdString.charAt(i * 2), 10);
            int low = Character.digit(bcdString.charAt(i * 2 + 1), 10);
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }

    public static byte[] combineData(int firstByte, byte[] secondByte) {
        int dataLength = secondByte.length;
        // A record is the code byte, a one-byte payload size and then the payload, so four bytes
        // under 0x2B make 2B 04 followed by the four bytes, six bytes in all. The size is masked
        // to 8 bits, so the payload must be at most 253 bytes. A longer one makes the buffer too
        // small, and put then throws BufferOverflowException.
        int dataTotalLength = (dataLength + 2) & 0xFF;
        ByteBuffer buffer = ByteBuffer.allocate(dataTotalLength).order(ByteOrder.BIG_ENDIAN);
        buffer.put((byte) firstByte);
        buffer.put((byte) (dataLength & 0xFF));
        buffer.put(secondByte);
        return buffer.array();
    }

    public static byte[] combineDataWithFunctionLogin(byte[]... data) {
        List<byte[]> dataTotal = new ArrayList<>();
        int totalSize = 0;
        // 功能码 0x2B ~ 0x2E 依次对应 data[0] ~ data[3]
        for (int i = 43; i < 47; i++) {
            // data must hold at least four arrays, or data[i - 43] throws
            // ArrayIndexOutOfBoundsException; any arrays past the fourth are ignored. The four
            // codes are the same type bytes that generateBytesForType maps to TYPE1 to TYPE4.
            byte[] singleDataTotal = combineData(i, data[i - 43]);
            totalSize += singleDataTotal.length;
            dataTotal.add(singleDataTotal);
        }
        // 合并所有数据到一个新的数组中
        ByteBuffer buffer = ByteBuffer.allocate(totalSize).order(ByteOrder.BIG_ENDIAN);
        for (byte[] arr : dataTotal) {
            buffer.put(arr);
        }
        return buffer.array();
    }

    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        // Two hex digits make one byte, high digit first: "0A1F" gives {0x0A, 0x1F}. An odd-length
        // string throws StringIndexOutOfBoundsException at the last charAt. A non-hex character
        // makes Character.digit return -1, which is folded into the byte instead of raising an
        // error.
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }

    public static void parseDataBlocks(byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.BIG_ENDIAN);
        int index = 0;
        // Reads by absolute index and never moves the buffer's position. The length is a signed
        // short, so 0x8000 or more is negative and new byte[length] throws
        // NegativeArraySizeException. A length running past the end of data makes arraycopy throw,
        // and fewer than four bytes left makes getShort throw.
        while (index < data.length) {
            // 读取功能码（2字节）
            short functionCode = buffer.getShort(index);
            index += 2;
            // 读取长度（2字节）
            short length = buffer.getShort(index);
            index += 2;
            // 读取后续内容（根据长度）
            byte[] content = new byte[length];
            System.arraycopy(data, index, content, 0, length);
            index += length;
            // 打印结果
            System.out.printf("功能码: 0x%04X, 长度: %d, 数据: %s%n",
                functionCode & 0xFFFF, length, bytesToHex(content));
        }
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // %02X prints a negative byte as its unsigned value, so 0xFF shows as FF, in upper
            // case with no separators.
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    public static byte[] getFirst6BytesFromBCD(String input) {
        if (input == null || input.length() != 24) {
            throw new IllegalArgumentException("输入必须为24个字符");
        }
        // All 24 characters are packed into 12 bytes, but only the first 6 bytes reach the result,
        // so only the first 12 characters matter.
        byte[] data = convertStringToBCD(input);
        return extractFirst6Bytes(data);
    }

    public static byte[] getFirst6BytesFromBCD(byte[] data) {
        // The byte form skips conversion and needs exactly the 12 bytes that the string form
        // packs.
        if (data == null || data.length != 12) {
            throw new IllegalArgumentException("BCD数据必须为12字节");
        }
        return extractFirst6Bytes(data);
    }

    private static byte[] convertStringToBCD(String input) {
        byte[] result = new byte[12];
        for (int i = 0; i < 24; i += 2) {
            byte digit1 = charToBCD(input.charAt(i));
            byte digit2 = charToBCD(input.charAt(i + 1));
            result[i / 2] = (byte) ((digit1 << 4) | digit2);
        }
        return result;
    }

    private static byte[] extractFirst6Bytes(byte[] data) {
        byte[] result = new byte[6];
        System.arraycopy(data, 0, result, 0, 6);
        return result;
    }

    /**
     * Digits map to 0 to 9 and letters count upward from 10, so 'A' is 10, 'F' is 15 and 'Z' is
     * 35. Letters past 'F' give values above 15, whose upper bits land in the high nibble when
     * convertStringToBCD combines the pair with OR.
     */
    private static byte charToBCD(char c) {
        if (c >= '0' && c <= '9') {
            return (byte) (c - '0');
        }
        if (c >= 'A' && c <= 'Z') {
            return (byte) (c - 'A' + 10);
        }
        if (c >= 'a' && c <= 'z') {
            return (byte) (Character.toUpperCase(c) - 'A' + 10);
        }
        return 0; // 对于无效字符，返回0
    }

    public static byte[] getFirst6Bytes(byte[] bytes) {
        // The bytes are decoded as text, fitted to 24 characters and packed. If any step throws,
        // the original array is returned unchanged, so callers get either 6 packed bytes or their
        // own input.
        String s = BufferDataParser.toUtf8String(bytes);
        try {
            return getFirst6BytesFromBCD(cutTo24Chars(s));
        } catch (Exception e) {
            e.toString();
        }
        return bytes;
    }

    public static String cutTo24Chars(String input) {
        // Longer input keeps its first 24 characters. Shorter input is left-aligned and padded to
        // 24, and replacing spaces with '0' also changes any space already in the input: "12 3"
        // becomes "1203" followed by twenty zeros.
        if (input.length() > 24) {
            return input.substring(0, 24);
        } else {
            String paddedInput = String.format("%-24s", input);
            return paddedInput.replace(' ', '0');
        }
    }

    /**
     * Four battery chemistry labels, looked up by index 0 to 3.
     */
    public static String[] BATTERY_TYPE = {
        "磷 酸 铁 锂",
        "三 元 锂",
        "钛 酸 锂",
        "钠离子电池"
    };

    /**
     * Fifty-nine addresses, handed to CommandTypes.createTypeInfoArray for type 0x2A. After 0x0004
     * they step by two up to 0x000E, then run consecutively from 0x000F to 0x003F, and the
     * trailing comments give each entry's index.
     */
    public static short[] commandUpdate = {
        0x0000,     // - 0x00
        0x0001,     // - 0x01
        0x0002,     // - 0x02
        0x0003,     // - 0x03
        0x0004,     // - 0x04
        0x0006,     // - 0x05
        0x0008,     // - 0x06
        0x000A,     // - 0x07
        0x000C,     // - 0x08
        0x000E,     // - 0x09
        0x000F,     // - 0x0A
        0x0010,     // - 0x0B
        0x0011,     // - 0x0C
        0x0012,     // - 0x0D
        0x0013,     // - 0x0E
        0x0014,     // - 0x0F
        0x0015,     // - 0x10
        0x0016,     // - 0x11
        0x0017,     // - 0x12
        0x0018,     // - 0x13
        0x0019,     // - 0x14
        0x001A,     // - 0x15
        0x001B,     // - 0x16
        0x001C,     // - 0x17
        0x001D,     // - 0x18
        0x001E,     // - 0x19
        0x001F,     // - 0x1A
        0x0020,     // - 0x1B
        0x0021,     // - 0x1C
        0x0022,     // - 0x1D
        0x0023,     // - 0x1E
        0x0024,     // - 0x1F
        0x0025,     // - 0x20
        0x0026,     // - 0x21
        0x0027,     // - 0x22
        0x0028,     // - 0x23
        0x0029,     // - 0x24
        0x002A,     // - 0x25
        0x002B,     // - 0x26
        0x002C,     // - 0x27
        0x002D,     // - 0x28
        0x002E,     // - 0x29
        0x002F,     // - 0x2A
        0x0030,     // - 0x2B
        0x0031,     // - 0x2C
        0x0032,     // - 0x2D
        0x0033,     // - 0x2E
        0x0034,     // - 0x2F
        0x0035,     // - 0x30
        0x0036,     // - 0x31
        0x0037,     // - 0x32
        0x0038,     // - 0x33
        0x0039,     // - 0x34
        0x003A,     // - 0x35
        0x003B,     // - 0x36
        0x003C,     // - 0x37
        0x003D,     // - 0x38
        0x003E,     // - 0x39
        0x003F,     // - 0x3A
    };
}
