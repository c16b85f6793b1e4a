/*
 * Joins related byte fields from a map of short codes to values into fixed-length byte arrays, and
 * defines the catalogue of field codes with their value types and byte sizes. mergeAndData reads
 * three parts per group from the shared map through Category codes and writes the joined result
 * back under a new key. It calls mergeByteArraysWithPadding, which zero-fills any leftover room.
 * Two other mergers accept any Serializable and fill leftover room with a space byte or a chosen
 * byte. Category also derives a default byte length from each field's value class.
 */
package com.obvilor.app.data;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

/**
 * Holds only static helpers, the type constants and the nested enum; it has no instance state.
 */
public class Adders {

    /**
     * Mutates the given map in place and keeps the original parts. Each of the four groups is
     * handled on its own, so one incomplete group does not stop the others. Every part that is
     * present must be a byte[], or the cast throws ClassCastException.
     */
    public static void mergeAndData(Map<Short, Serializable> data) {
        Serializable first = data.get(Category.READ_WRITE_MANUFACTURE_MODEL.getCode());
        Serializable second = data.get(Category.READ_WRITE_MANUFACTURE_MODEL2.getCode());
        Serializable third = data.get(Category.READ_WRITE_MANUFACTURE_MODEL3.getCode());
        // A group is merged only when all three parts are present; with any of them missing, no
        // merged key is written for that group.
        if (first != null && second != null && third != null) {
            // With a target of 24 and parts of 10, 10 and 10 bytes, the result holds 10 + 10 + 4
            // bytes, and the third part is cut short.
            byte[] mergedModel = mergeByteArraysWithPadding((byte[]) first, (byte[]) second, (byte[]) third, 12 * 2);
            // The merged key lies outside every Category code, so it cannot overwrite a source
            // entry; an existing merged value is replaced on each call.
            data.put((short) 30001, mergedModel);
        }
        first = data.get(Category.READ_WRITE_CUSTOMER_MODEL.getCode());
        second = data.get(Category.READ_WRITE_CUSTOMER_MODEL2.getCode());
        third = data.get(Category.READ_WRITE_CUSTOMER_MODEL3.getCode());
        if (first != null && second != null && third != null) {
            byte[] mergedModel = mergeByteArraysWithPadding((byte[]) first, (byte[]) second, (byte[]) third, 12 * 2);
            data.put((short) 30002, mergedModel);
        }
        first = data.get(Category.READ_WRITE_BT_CODE.getCode());
        second = data.get(Category.READ_WRITE_BT_CODE2.getCode());
        third = data.get(Category.READ_WRITE_BT_CODE3.getCode());
        if (first != null && second != null && third != null) {
            // This group and the next use a 32-byte target, so three 12-byte parts fill 12 + 12 +
            // 8 bytes.
            byte[] mergedModel = mergeByteArraysWithPadding((byte[]) first, (byte[]) second, (byte[]) third, 16 * 2);
            data.put((short) 30003, mergedModel);
        } else {
            data.toString();
        }
        // OPTION5 and OPTION6 are declared as strings, but this cast still requires their stored
        // values to be byte[].
        first = data.get(Category.OPTION5.getCode());
        second = data.get(Category.OPTION6.getCode());
        third = data.get(Category.OPTION7.getCode());
        if (first != null && second != null && third != null) {
            byte[] mergedModel = mergeByteArraysWithPadding((byte[]) first, (byte[]) second, (byte[]) third, 16 * 2);
            data.put((short) 30004, mergedModel);
        }
    }

    /**
     * Decodes each byte[] argument as UTF-8 text and treats any other argument, including null, as
     * empty text. It joins the three texts, re-encodes them, then truncates or pads to
     * targetLength.
     */
    public static byte[] mergeAndPadSerializables(Serializable first, Serializable second, Serializable third, int targetLength) {
        // Decoding turns invalid UTF-8 into a replacement character, so the re-encoded bytes can
        // be longer than the input.
        String strA = first instanceof byte[] ? new String((byte[]) first, StandardCharsets.UTF_8) : "";
        String strB = second instanceof byte[] ? new String((byte[]) second, StandardCharsets.UTF_8) : "";
        String strC = third instanceof byte[] ? new String((byte[]) third, StandardCharsets.UTF_8) : "";
        String mergedString = strA + strB + strC;
        byte[] mergedBytes = mergedString.getBytes(StandardCharsets.UTF_8);
        byte[] resultBytes = new byte[targetLength];
        // Truncation counts bytes, not characters, so a multi-byte character at the cut can be
        // split.
        int copyLength = Math.min(mergedBytes.length, targetLength);
        System.arraycopy(mergedBytes, 0, resultBytes, 0, copyLength);
        if (copyLength < targetLength) {
            // Unused room is filled with 0x20, the ASCII space. For example, "AB" + "C" + "" with
            // targetLength 5 gives "ABC" followed by two spaces.
            Arrays.fill(resultBytes, copyLength, targetLength, (byte) 0x20);
        }
        return resultBytes;
    }

    /**
     * Copies the three arrays one after another into a buffer of targetLength bytes and drops
     * whatever does not fit. Null arrays throw NullPointerException and a negative targetLength
     * throws NegativeArraySizeException.
     */
    public static byte[] mergeByteArraysWithPadding(byte[] first, byte[] second, byte[] third, int targetLength) {
        // Java zero-initialises new arrays, so any room left after the three copies stays 0x00. No
        // explicit padding step happens here.
        byte[] resultBytes = new byte[targetLength];
        int currentPos = 0;
        // If the first array already fills the target, the two checks below skip the second and
        // third arrays entirely.
        int copyLength = Math.min(first.length, targetLength);
        System.arraycopy(first, 0, resultBytes, currentPos, copyLength);
        currentPos += copyLength;
        if (currentPos < targetLength) {
            copyLength = Math.min(second.length, targetLength - currentPos);
            System.arraycopy(second, 0, resultBytes, currentPos, copyLength);
            currentPos += copyLength;
        }
        // Each copy is capped at targetLength - currentPos, so the total never exceeds the buffer.
        if (currentPos < targetLength) {
            copyLength = Math.min(third.length, targetLength - currentPos);
            System.arraycopy(third, 0, resultBytes, currentPos, copyLength);
        }
        return resultBytes;
    }

    /**
     * Works like mergeByteArraysWithPadding but is tolerant of its inputs. A null or non-byte[]
     * argument counts as an empty array, and unused room gets paddingValue instead of zero. For
     * example, parts of 3, 0 and 2 bytes with targetLength 8 copy 5 bytes and then write 3 padding
     * bytes.
     */
    public static byte[] mergeAndAdjustArrays(Serializable first, Serializable second, Serializable third, int targetLength, byte paddingValue) {
        // The instanceof test is false for null, so null arguments also become empty arrays rather
        // than failing.
        byte[] arrA = first instanceof byte[] ? (byte[]) first : new byte[0];
        byte[] arrB = second instanceof byte[] ? (byte[]) second : new byte[0];
        byte[] arrC = third instanceof byte[] ? (byte[]) third : new byte[0];
        byte[] result = new byte[targetLength];
        int currentPos = 0;

        // 复制arrA的内容
        if (targetLength > 0) {
            // The targetLength > 0 guard skips copying for a zero target, and the method then
            // returns an empty array.
            currentPos = Math.min(arrA.length, targetLength);
            System.arraycopy(arrA, 0, result, 0, currentPos);
        }

        // 复制arrB的内容，如果空间不足则调整
        if (currentPos < targetLength) {
            int nextPos = Math.min(arrB.length, targetLength - currentPos);
            System.arraycopy(arrB, 0, result, currentPos, nextPos);
            currentPos += nextPos;
        }

        // 复制arrC的内容，如果空间不足则调整
        if (currentPos < targetLength) {
            int nextPos = Math.min(arrC.length, targetLength - currentPos);
            System.arraycopy(arrC, 0, result, currentPos, nextPos);
            currentPos += nextPos;
        }

        // 剩余空间使用指定值填充
        for (int i = currentPos; i < targetLength; i++) {
            result[i] = paddingValue;
        }

        return result;
    }

    /**
     * These Class values tag each Category with the Java type used for its value. The constructor
     * also compares them to pick a byte length.
     */
    public final static Class<Short> DATA_TYPE_INT16 = Short.class;
    /**
     * Unsigned 16-bit fields use Character because char covers 0 to 65535, which short cannot.
     */
    public final static Class<Character> DATA_TYPE_U_INT16 = Character.class;
    public final static Class<Integer> DATA_TYPE_INT32 = Integer.class;
    /**
     * Unsigned 32-bit fields use Long because int cannot hold values above 2^31 - 1.
     */
    public final static Class<Long> DATA_TYPE_U_INT32 = Long.class;
    public final static Class<Float> DATA_TYPE_FLOAT = Float.class;
    public final static Class<String> DATA_TYPE_STRING = String.class;

    /**
     * Each constant pairs a short field code with a value class, and the class sets the default
     * byte length. Enum constants are single shared instances, so changing a code or length
     * through getCode(int) or apply affects every user of that constant.
     */
    public enum Category {
        MOS_TEMP((short) 0x0000, DATA_TYPE_U_INT16),
        BATTERY_TEMP_0((short) 0x0001, DATA_TYPE_U_INT16),
        BATTERY_TEMP_1((short) 0x0002, DATA_TYPE_U_INT16),
        BATTERY_TEMP_3((short) 0x0003, DATA_TYPE_U_INT16),
        BATTERY_GROUPS_VOLTAGE((short) 0x0004, DATA_TYPE_U_INT32),
        BATTERY_GROUPS_CURRENT((short) 0x0006, DATA_TYPE_INT32),
        BATTERY_REMAINING_CAPACITY((short) 0x0008, DATA_TYPE_U_INT32),
        BALANCED_STATUS((short) 0x000A, DATA_TYPE_U_INT32),
        AFE_STATUS((short) 0x000C, DATA_TYPE_U_INT32),
        WARN_STATUS((short) 0x000E, DATA_TYPE_U_INT16),
        BATTERY_STATUS((short) 0x000F, DATA_TYPE_U_INT16),
        BATTERY_TWO_VOLTAGE((short) 0x0010, DATA_TYPE_U_INT16),
        BATTERY_TWO_CURRENT((short) 0x0011, DATA_TYPE_U_INT16),
        BATTERY_TWO_TEMP((short) 0x0012, DATA_TYPE_U_INT16),
        DEVICE_VERSION((short) 0x0013, DATA_TYPE_U_INT16),
        BATTERY_PERC_AND_HEALTH((short) 0x0014, DATA_TYPE_U_INT16),
        RTC_YEAR_MOUTH((short) 0x0015, DATA_TYPE_U_INT16),
        RTC_DAY_HOUR((short) 0x0016, DATA_TYPE_U_INT16),
        RTC_MINUTE_SECOND((short) 0x0017, DATA_TYPE_U_INT16),
        BATTERY_COUNT_TYPE((short) 0x0018, DATA_TYPE_U_INT16),
        ANALOG_FRONT_CODE((short) 0x0019, DATA_TYPE_U_INT16),
        FOR_COUNT((short) 0x001A, DATA_TYPE_U_INT16),
        FULL_CAPACITY((short) 0x001B, DATA_TYPE_U_INT16),
        DESIGN_CAPACITY((short) 0x001C, DATA_TYPE_U_INT16),
        MAC_NOT_CHARGE_TIME((short) 0x001D, DATA_TYPE_U_INT16),
        BEFORE_NOT_CHARGE_TIME((short) 0x001E, DATA_TYPE_U_INT16),
        FUNCTION_CONFIG((short) 0x001F, DATA_TYPE_U_INT16),
        MIN_BATTERY_ADDRESS((short) 0x0020, DATA_TYPE_U_INT16),
        MAC_BATTERY_ADDRESS((short) 0x003F, DATA_TYPE_U_INT16),


        READ_WRITE_BATTERY_COUNT((short) 0x0200, DATA_TYPE_U_INT16),
        READ_WRITE_BATTERY_TYPE((short) 0x0201, DATA_TYPE_U_INT16),
        READ_WRITE_AFE_CODE((short) 0x0202, DATA_TYPE_U_INT16),
        READ_WRITE_CUSTOMER_CODE((short) 0x0203, DATA_TYPE_U_INT16),
        READ_WRITE_DEVICE_VERSION((short) 0x0204, DATA_TYPE_U_INT16),
        READ_WRITE_FUNCTION_CONFIG((short) 0x0205, DATA_TYPE_U_INT16),
        READ_WRITE_SLEEP_DELAY((short) 0x0206, DATA_TYPE_U_INT16),
        READ_WRITE_SHUT_DOWN_DELAY((short) 0x0207, DATA_TYPE_U_INT16),
        READ_WRITE_RATED_VOLTAGE((short) 0x0208, DATA_TYPE_U_INT16),
        READ_WRITE_RATED_CURRENT((short) 0x0209, DATA_TYPE_U_INT16),
        READ_WRITE_FULL_VOLTAGE((short) 0x020A, DATA_TYPE_U_INT16),
        READ_WRITE_FULL_CURRENT((short) 0x020B, DATA_TYPE_U_INT16),
        READ_WRITE_FULL_DELAY((short) 0x020C, DATA_TYPE_U_INT16),
        READ_WRITE_CURRENT_THRESHOLD((short) 0x020D, DATA_TYPE_U_INT16),
        READ_WRITE_SAMPLE_R_VALUE((short) 0x020E, DATA_TYPE_FLOAT),
        READ_WRITE_OV_VOLTAGE((short) 0x0210, DATA_TYPE_U_INT16),
        READ_WRITE_OVR_VOLTAGE((short) 0x0211, DATA_TYPE_U_INT16),
        READ_WRITE_OVT_VOLTAGE((short) 0x0212, DATA_TYPE_U_INT16),
        READ_WRITE_VL0V_VOLTAGE((short) 0x0213, DATA_TYPE_U_INT16),
        READ_WRITE_VOB_VOLTAGE((short) 0x0214, DATA_TYPE_U_INT16),
        READ_WRITE_BALD((short) 0x0215, DATA_TYPE_U_INT16),
        READ_WRITE_BELT((short) 0x0216, DATA_TYPE_U_INT16),
        READ_WRITE_UV((short) 0x0217, DATA_TYPE_U_INT16),
        READ_WRITE_UVR((short) 0x0218, DATA_TYPE_U_INT16),
        READ_WRITE_UVT((short) 0x0219, DATA_TYPE_U_INT16),
        READ_WRITE_OCD1((short) 0x021A, DATA_TYPE_U_INT16),
        READ_WRITE_OCD1T((short) 0x021B, DATA_TYPE_U_INT16),
        READ_WRITE_OCD2((short) 0x021C, DATA_TYPE_U_INT16),
        READ_WRITE_OCD2T((short) 0x021D, DATA_TYPE_U_INT16),
        READ_WRITE_SHORT_CIRCUIT((short) 0x021E, DATA_TYPE_U_INT16),
        READ_WRITE_SHORT_CIRCUIT_DALEY((short) 0x021F, DATA_TYPE_U_INT16),
        READ_WRITE_OCC((short) 0x0220, DATA_TYPE_U_INT16),
        READ_WRITE_OCC_DALEY((short) 0x0221, DATA_TYPE_U_INT16),
        READ_WRITE_OTC((short) 0x0222, DATA_TYPE_INT16),
        READ_WRITE_OTC_R((short) 0x0223, DATA_TYPE_INT16),
        READ_WRITE_UTC((short) 0x0224, DATA_TYPE_INT16),
        READ_WRITE_UTC_R((short) 0x0225, DATA_TYPE_INT16),
        READ_WRITE_OTD((short) 0x0226, DATA_TYPE_INT16),
        READ_WRITE_OTD_R((short) 0x0227, DATA_TYPE_INT16),
        READ_WRITE_UTD((short) 0x0228, DATA_TYPE_INT16),
        READ_WRITE_UTD_R((short) 0x0229, DATA_TYPE_INT16),
        READ_MOS_D_TEMP((short) 0x022A, DATA_TYPE_INT16),
        READ_MOS_R_TEMP((short) 0x022B, DATA_TYPE_INT16),
        READ_WRITE_SN((short) 0x0230, DATA_TYPE_STRING),
        READ_WRITE_MANUFACTURE((short) 0x0236, Serializable.class),
        READ_WRITE_MANUFACTURE_MODEL((short) 0x023A, Serializable.class),
        READ_WRITE_MANUFACTURE_MODEL2((short) 0x023E, Serializable.class),
        READ_WRITE_MANUFACTURE_MODEL3((short) 0x0242, Serializable.class),
        READ_WRITE_CUSTOMER_NAME((short) 0x0246, Serializable.class),
        READ_WRITE_CUSTOMER_MODEL((short) 0x024A, Serializable.class),
        READ_WRITE_CUSTOMER_MODEL2((short) 0x024E, Serializable.class),
        READ_WRITE_CUSTOMER_MODEL3((short) 0x0252, Serializable.class),
        READ_WRITE_MNF_DATE((short) 0x0256, Serializable.class),
        READ_WRITE_DESIGN_FOR_COUNT((short) 0x0400, DATA_TYPE_U_INT16),
        READ_WRITE_FOR_COUNT((short) 0x0401, DATA_TYPE_U_INT16),
        READ_WRITE_FCC((short) 0x0402, DATA_TYPE_U_INT32),
        READ_WRITE_DC((short) 0x0404, DATA_TYPE_U_INT32),
        READ_WRITE_MAC_NOT_CHARGE_TIME((short) 0x0406, DATA_TYPE_U_INT16),
        READ_WRITE_BEFORE_NOT_CHARGE_TIME((short) 0x0407, DATA_TYPE_U_INT16),
        READ_WRITE_BT_CODE((short) 0x0408, DATA_TYPE_STRING),
        READ_WRITE_BT_CODE2((short) 0x040E, DATA_TYPE_STRING),
        READ_WRITE_BT_CODE3((short) 0x0414, Serializable.class),
        READ_WRITE_FAST_EVENT((short) 0x0486, DATA_TYPE_U_INT16),

        CIS_STATUS((short) 0x0600, DATA_TYPE_U_INT32),
        CADC_OFFSET((short) 0x0601, DATA_TYPE_INT32),
        CADC_CAIN((short) 0x0602, DATA_TYPE_INT32),
        BMS_PASSWORD((short) 0x0603, DATA_TYPE_INT32),
        VCELL_GAIN((short) 0x0604, DATA_TYPE_INT32),
        RESERVE1((short) 0x0605, DATA_TYPE_INT32),
        TEMP_CAIN((short) 0x0606, DATA_TYPE_INT32),
        RESERVE2((short) 0x0607, DATA_TYPE_FLOAT),
        VCELL_CAIN((short) 0x0608, DATA_TYPE_U_INT32),

        UPDATE_REQUEST((short) 0x1007, DATA_TYPE_INT16),
        UPDATE_SEND_DATA((short) 0x1008, DATA_TYPE_U_INT16),
        UPDATE_SEND_END((short) 0x1009, DATA_TYPE_INT16),
        OPTION1((short) 0x0800, DATA_TYPE_INT16),
        OPTION2((short) 0x0801, DATA_TYPE_INT16),
        OPTION3((short) 0x0802, DATA_TYPE_INT16),
        OPTION4((short) 0x0803, DATA_TYPE_INT16),
        OPTION5((short) 0x0810, DATA_TYPE_STRING),
        OPTION6((short) 0x0816, DATA_TYPE_STRING),
        OPTION7((short) 0x081C, Serializable.class),
        READ_DEVICE_CODE((short) 0x0804, Serializable.class),
        READ_DEVICE_CODE2((short) 0x0810, Serializable.class),
        ZERO_CLEAN((short) 0x0101, DATA_TYPE_U_INT16),

        Custom((short) 0x0000, Byte.class),
        ;


        /**
         * Not final: apply can reassign it at runtime.
         */
        short code;
        /**
         * Byte size of the field's value. It starts from the constructor's default and can be
         * reassigned by getCode(int) or apply.
         */
        int length;
        /**
         * Fixed at construction and never changed by the mutators.
         */
        final Class<?> TYPE_CLASS;


        /**
         * Derives the length from the type: String gives 12, the 32-bit integer types and Float
         * give 4, Serializable gives 8, and every other class gives 2. So the 16-bit types and
         * Byte, as used by Custom, all get 2.
         */
        Category(short code, Class<?> type) {
            this.code = code;
            // This default covers any class not matched below.
            this.length = 2;
            this.TYPE_CLASS = type;
            if (type.equals(String.class))
                this.length = 12;
            else if (type.equals(DATA_TYPE_INT32) || type.equals(DATA_TYPE_U_INT32) || type.equals(DATA_TYPE_FLOAT))
                this.length = 4;
            else if (type.equals(Serializable.class))
                this.length = 8;
        }

        public Class<?> getTypeClass() {
            return TYPE_CLASS;
        }

        /**
         * Returns the current length, which may differ from the constructor's default after
         * getCode(int) or apply.
         */
        public int getLength() {
            return length;
        }

        public short getCode() {
            return code;
        }

        /**
         * Besides returning the code, this overwrites length on the shared constant, so later
         * getLength calls anywhere return the new value.
         */
        public short getCode(int length) {
            this.length = length;
            return code;
        }

        /**
         * Reassigns both code and length on this constant and returns the same instance, not a
         * copy. Later getCode and getLength calls anywhere see the new values.
         */
        public Category apply(short code, int Length) {
            this.code = code;
            this.length = Length;
            return this;
        }
    }
}
