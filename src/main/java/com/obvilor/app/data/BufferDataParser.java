/*
 * Splits a byte frame into values keyed by 16-bit codes, then turns those values into numbers,
 * strings and floats. getDataParseInfo drops two leading bytes and reads a starting code. It then
 * walks the remaining bytes in segments, taking each length from an Adders.Category found by
 * findCategoryByOffset, checkBattery or getLogs, and stores each segment as a byte[] under its
 * code. The get*Value methods read that map back and return 0, "" or "0000" when a key is missing
 * or does not hold a byte[]. The static block fills LOGS once; after that it is only read.
 */
package com.obvilor.app.data;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class BufferDataParser {
    private static final String TAG = "BufferDataParser";
    private static final boolean BUG = false;
    /**
     * Holds the 48 codes that the static block builds and getLogs matches against.
     */
    private static final short[] LOGS = new short[16 * 3];

    static {
        int arrayIndex = 0;
        // The loop runs 48 times (i = 0, 2, …, 94), so the entries go from 0x418 to 0x476 in steps
        // of 2. These are the same log codes as 0x0418 to 0x0476 in CommandTypes.TYPE2.
        for (int i = 0; i < 16 * 2 * 3; i += 2) {
            LOGS[arrayIndex] = (short) (0x418 + i);
            arrayIndex++;
        }
    }

    /**
     * Writes the four bytes as hex, high byte first, with no zero padding. So 0x01020A0B gives
     * "12ab", and any byte below 0x10 gives a single digit.
     */
    public static String parsePass(int pass) {
        StringBuffer sb = new StringBuffer();
        // The unsigned shift keeps the top byte non-negative, and the lower three bytes use & 0xff
        // for the same reason.
        sb.append(Integer.toHexString(pass >>> 24));
        sb.append(Integer.toHexString(pass >> 16 & 0xff));
        sb.append(Integer.toHexString(pass >> 8 & 0xff));
        sb.append(Integer.toHexString(pass & 0xff));
        return sb.toString();
    }

    public static int getByteValue(Map<Short, Serializable> dataMap, short key, int index) {
        Object objValue = dataMap.get(key);
        if (!(objValue instanceof byte[]))
            return 0;

        byte[] value = (byte[]) objValue;
        // The byte is returned signed, so 0xFF comes back as -1. An index past the end gives 0.
        return index >= value.length ? 0 : value[index];
    }

    public static double getFloatValue(Map<Short, Serializable> dataMap, short key) {
        Object objValue = dataMap.get(key);
        if (!(objValue instanceof byte[]))
            return 0.0;

        byte[] value = (byte[]) objValue;
        // Only a 4-byte array decodes as a float; any other length yields 0.
        return BufferDataParser.bytesToFloat(value);
    }

    public static float bytesToFloat(byte[] bytes) {
        if (bytes == null || bytes.length != 4) {
            return 0.0f;
        }
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        return buffer.getFloat(); // 默认大端字节序
    }

    // 跳过前两个字节，按偏移地址逐段解析数据
    public static Map<Short/* type */, Serializable/* value */> getDataParseInfo(byte[] bytes) {
        Map<Short, Serializable> dataMap = new HashMap<>();
        byte[] datas = BufferUtils.copyBytes(bytes, 2, bytes.length);

        ByteBuffer buffer = ByteBuffer.wrap(datas);

        // The two bytes right after the dropped prefix give the code of the first segment.
        short offset = buffer.getShort(0);// 获得偏移地址

        byte[] valueData = buffer.array();

        // Segment data begins at index 3, after the two-byte starting code and one more byte.
        int start = 3;
        // A segment has to start before the last two bytes of the array.
        for (; start < valueData.length - 2;) {
            Adders.Category category = findCategoryByOffset(offset);
            // findCategoryByOffset already covers the battery range, so a code reaches getLogs
            // only if it is neither an enum code nor in 0x0020–0x003f. An unknown code ends the
            // walk, and the map keeps whatever was read up to that point.
            if (category == null) {
                category = checkBattery(offset);
                if (category == null) {
                    category = getLogs(offset);
                }
                if (category == null) {
                    break;
                }
            }
            int categoryLen = category.length;
            // A length of -1 means "the rest of the array". datasLen then lies past the end, the
            // copy below is clamped to the array length, and the loop stops.
            if (categoryLen == -1) {
                categoryLen = valueData.length;
            }
            int datasLen = start + categoryLen;
            byte[] value = BufferUtils.copyBytes(valueData, start, Math.min(datasLen, valueData.length));
            // If a code repeats, the later segment overwrites the earlier one.
            dataMap.put(offset, value);
            // Codes count two-byte units, so a 4-byte segment at 0x0418 moves the next code to
            // 0x041a. The compound assignment narrows the result back to short. For a length of -1
            // this adds 0, but start is already past the end.
            offset += category.length / 2;
            start = datasLen;
        }

        return dataMap;
    }

    private static Adders.Category getLogs(short offset) {
        for (short logCode : LOGS) {
            if (offset == logCode) {
                // Each matching log code gets a 4-byte custom category that carries that same
                // code.
                return Adders.Category.Custom.apply(offset, 4);
            }
        }
        return null;
    }

    private static Adders.Category checkBattery(short code) {
        // Every code from 0x0020 to 0x003f inclusive maps to the single battery-address category.
        if (code >= 0x0020 && code <= 0x003f) {
            return Adders.Category.MAC_BATTERY_ADDRESS;
        }
        return null;
    }

    public static Adders.Category findCategoryByOffset(short offset) {
        // The first enum constant whose code matches wins. If none matches, the battery range is
        // tried.
        for (Adders.Category category : Adders.Category.values()) {
            if (category.getCode() == offset) {
                return category;
            }
        }
        return checkBattery(offset);
    }

    // 将 in 按每次右移 8 位取低字节，生成 16 字节的数组
    public static byte[] charToByte16(short in) {
        byte[] ret = new byte[16];
        for (int i = 0; i < 16; i++) {
            // The short is sign-extended to int, so byte 0 is the low byte and byte 1 the high
            // byte. The remaining bytes are 0x00 for a non-negative input and 0xFF for a negative
            // one. The shift is capped at 31 because Java masks int shift counts to five bits, so
            // a shift of 32 would wrap to 0. For example, 0x0102 gives 02 01 00 …, and -2 gives FE
            // FF FF ….
            ret[i] = (byte) ((in >> Math.min(i * 8, 31)) & 0xFF);
        }
        return ret;
    }

    public static byte[] intToBit32Byte(int value) {
        byte[] byteArray = new byte[4];
        // The output is big-endian, so 0x12345678 becomes 12 34 56 78.
        byteArray[0] = (byte) (value >>> 24); // 高字节
        byteArray[1] = (byte) (value >>> 16);
        byteArray[2] = (byte) (value >>> 8);
        byteArray[3] = (byte) value; // 低字节
        return byteArray;
    }

    public static String toUtf8String(byte[] input) {
        // Malformed UTF-8 decodes to U+FFFD replacement characters, and these are then removed
        // instead of kept.
        return new String(input, java.nio.charset.StandardCharsets.UTF_8).replace("\uFFFD", "");
    }

    // 获取数字
    public static int getIntValue(Map<Short, Serializable> dataMap, short key) {
        Object objValue = dataMap.get(key);
        if (!(objValue instanceof byte[]))
            return 0;

        byte[] value = (byte[]) objValue;
        int valueLen = value.length;

        if (valueLen == 2) {
            // This is a signed 16-bit read: value[0] is sign-extended before the shift, so {0xFF,
            // 0xFE} gives -2.
            return (value[0] << 8) | (value[1] & 0xFF);
        }
        if (valueLen == 4) {
            return (value[0] << 24) | ((value[1] & 0xFF) << 16) | ((value[2] & 0xFF) << 8) | (value[3] & 0xFF);
        }
        if (valueLen == 1) {
            return value[0];
        }

        // Only lengths 3 and 5 to 8 reach this loop. For 3 bytes the sign loop fills the top byte,
        // so {0xFF, 0xFF, 0xFE} gives 0x00FFFFFE | 0xFF000000 = -2. For 5 to 8 bytes, the
        // narrowing (int) cast drops shifts of 32 or more, so only the last four bytes remain and
        // the sign loop does not run. Longer arrays return 0.
        if (valueLen <= 8) {
            boolean isNegative = (value[0] & 0x80) != 0;
            int result = 0;
            for (int i = 0; i < valueLen; i++) {
                result |= (int) ((long) (value[i] & 0xFF) << ((valueLen - 1 - i) * 8));
            }

            // 处理符号扩展
            if (isNegative) {
                for (int i = valueLen; i < 4; i++) {
                    result |= 0xFF << (i * 8);
                }
            }
            return result;
        }
        return 0;
    }

    // 获取passcode
    public static String getPassValue(Map<Short, Serializable> dataMap, short key) {
        Object objValue = dataMap.get(key);
        if (!(objValue instanceof byte[]))
            return "0000";

        byte[] value = (byte[]) objValue;

        int valueLen = value.length;
        if (valueLen == 4) {
            // Joins the four signed bytes as decimals with no separator. So {1, 2, 3, 4} gives
            // "1234", {12, 0, 5, 9} gives "12059", and a byte above 0x7F adds a minus sign.
            return value[0] + "" + value[1] + "" + value[2] + "" + value[3];
        }
        return "0000";
    }

    // 获取UTF-8字符串并去除首尾空白
    public static String getStringValue(Map<Short, Serializable> dataMap, short key) {
        Object objValue = dataMap.get(key);
        if (!(objValue instanceof byte[]))
            return "";

        byte[] value = (byte[]) objValue;

        return toUtf8String(value).trim();
    }

    public static class DataParserInfo {
        public static Serializable readByte(Class<?> type, byte[] bytes) {
            // Chooses a decoding from the requested class. Short and Character read the first two
            // bytes big-endian, and ByteBuffer throws BufferUnderflowException if there are fewer
            // than two. Long and Integer both go through BufferUtils.bytesToInt. Any other class
            // gets the array back unchanged.
            if (type.equals(String.class)) {
                return toUtf8String(bytes);
            }
            ByteBuffer buffer = ByteBuffer.wrap(bytes);
            if (type.equals(Short.class)) {
                return buffer.getShort();
            }
            if (type.equals(Character.class)) {
                return buffer.getChar();
            }
            if (type.equals(Long.class)) {
                return BufferUtils.bytesToInt(bytes);
            }
            if (type.equals(Integer.class)) {
                return BufferUtils.bytesToInt(bytes);
            }
            return bytes;
        }

        public static int bytesToInt(byte[] bytes) {
            if (bytes == null || bytes.length == 0 || bytes.length > 4) {
                throw new IllegalArgumentException("Input byte array must be 1-4 bytes long");
            }

            // 使用ByteBuffer（默认大端序）
            byte[] padded = new byte[4];

            // Right-aligns the input in four zero-filled bytes, so shorter input reads as
            // unsigned: {0xFF} gives 255 and {0x01, 0x00} gives 256.
            System.arraycopy(bytes, 0, padded, 4 - bytes.length, bytes.length);
            ByteBuffer buffer = ByteBuffer.wrap(padded);
            return buffer.getInt();
        }

        public static Float tempParse(byte[] value) {
            if (value == null) {
                return 0.0f;
            }
            float temp = 0.0f;
            try {
                // Reads the first two bytes as a signed big-endian short. With fewer than two
                // bytes, getShort throws, and the catch leaves the result at 0.0.
                short temp16 = ByteBuffer.wrap(value, 0, value.length).getShort(0);
                // For example, 2981 gives (2981 - 2731) / 10.0 = 25.0.
                temp = (float) ((temp16 - 2731) / 10.0);
            } catch (Exception ignored) {
            }
            return temp;
        }

        public static String getVersion(byte[] bytes) {
            if (bytes == null || bytes.length != 2) {
                return "-";
            }
            // Each byte prints as a signed decimal, so {1, 5} gives "1.5".
            return (bytes[0]) + "." + (bytes[1]);
        }
    }
}
