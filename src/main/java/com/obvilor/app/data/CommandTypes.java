/*
 * Declares fixed tables, TYPE1 to TYPE4, each pairing a 16-bit command code with a length. TYPE1,
 * TYPE2 and TYPE4 list their TypeInfo entries one by one, while TYPE3 is built by
 * createTypeInfoArray during static initialization. getAllTypes exposes TYPE1 as a list, and main
 * prints TYPE1 and TYPE2. The lengths match BufferDataParser, which steps codes by length / 2. For
 * example, 0x020e has length 4, and the next listed code is 0x0210.
 */
package com.obvilor.app.data;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * TYPE2's 48 entries from 0x0418 to 0x0476, each of length 4, are the same codes that
 * BufferDataParser builds into LOGS and parses as 4-byte custom categories. TYPE3 holds eight
 * codes, 0x0600 to 0x0607, each of length 4.
 */
public class CommandTypes {
    /**
     * An immutable code and length pair. It does not override equals, so two entries with the same
     * values are still different objects.
     */
    public static class TypeInfo {
        /**
         * Every code in the tables is below 0x8000, so each stays positive as a short.
         */
        private final short code;
        /**
         * Every length in the tables is even, ranging from 2 to 32.
         */
        private final int length;

        /**
         * Takes any code and length without checking them.
         */
        public TypeInfo(short code, int length) {
            this.code = code;
            this.length = length;
        }

        public short getCode() {
            return code;
        }

        public int getLength() {
            return length;
        }

        @Override
        public String toString() {
            // %04x pads to four hex digits, so code 0x0200 with length 2 prints "0x0200 (length:
            // 2)".
            return String.format("0x%04x (length: %d)", code, length);
        }
    }

    // Type1 commands
    public static final TypeInfo[] TYPE1 = { new TypeInfo((short) 0x0200, 2), // 0
            new TypeInfo((short) 0x0201, 2), // 1
            new TypeInfo((short) 0x0202, 2), // 2
            new TypeInfo((short) 0x0203, 2), // 3
            new TypeInfo((short) 0x0204, 2), // 4
            new TypeInfo((short) 0x0205, 2), // 5
            new TypeInfo((short) 0x0206, 2), // 6
            new TypeInfo((short) 0x0207, 2), // 7
            new TypeInfo((short) 0x0208, 2), // 8
            new TypeInfo((short) 0x0209, 2), // 9
            new TypeInfo((short) 0x020a, 2), // 10
            new TypeInfo((short) 0x020b, 2), // 11
            new TypeInfo((short) 0x020c, 2), // 12
            new TypeInfo((short) 0x020d, 2), // 13
            new TypeInfo((short) 0x020e, 4), // 14
            new TypeInfo((short) 0x0210, 2), // 16
            new TypeInfo((short) 0x0211, 2), // 17
            new TypeInfo((short) 0x0212, 2), // 18
            new TypeInfo((short) 0x0213, 2), // 19
            new TypeInfo((short) 0x0214, 2), // 20
            new TypeInfo((short) 0x0215, 2), // 21
            new TypeInfo((short) 0x0216, 2), // 22
            new TypeInfo((short) 0x0217, 2), // 23
            new TypeInfo((short) 0x0218, 2), // 24
            new TypeInfo((short) 0x0219, 2), // 25
            new TypeInfo((short) 0x021a, 2), // 26
            new TypeInfo((short) 0x021b, 2), // 27
            new TypeInfo((short) 0x021c, 2), // 28
            new TypeInfo((short) 0x021d, 2), // 29
            new TypeInfo((short) 0x021e, 2), // 30
            new TypeInfo((short) 0x021f, 2), // 31
            new TypeInfo((short) 0x0220, 2), // 32
            new TypeInfo((short) 0x0221, 2), // 33
            new TypeInfo((short) 0x0222, 2), // 34
            new TypeInfo((short) 0x0223, 2), // 35
            new TypeInfo((short) 0x0224, 2), // 36
            new TypeInfo((short) 0x0225, 2), // 37
            new TypeInfo((short) 0x0226, 2), // 38
            new TypeInfo((short) 0x0227, 2), // 39
            new TypeInfo((short) 0x0228, 2), // 40
            new TypeInfo((short) 0x0229, 2), // 41
            new TypeInfo((short) 0x022a, 2), // 42
            new TypeInfo((short) 0x022b, 2), // 43
            new TypeInfo((short) 0x0230, 12), // 48
            new TypeInfo((short) 0x0236, 8), // 54
            new TypeInfo((short) 0x7531, 24), // 30001
            new TypeInfo((short) 0x0246, 8), // 70
            new TypeInfo((short) 0x7532, 24), // 30002
            new TypeInfo((short) 0x0256, 8) // 86
    };

    // Type2 commands
    public static final TypeInfo[] TYPE2 = { new TypeInfo((short) 0x0400, 2), // 0
            new TypeInfo((short) 0x0401, 2), // 1
            new TypeInfo((short) 0x0402, 4), // 2
            new TypeInfo((short) 0x0404, 4), // 4
            new TypeInfo((short) 0x0406, 2), // 6
            new TypeInfo((short) 0x0407, 2), // 7
            new TypeInfo((short) 0x7533, 32), // 30003 // Log
            new TypeInfo((short) 0x0418, 4), // 24 // Log 1
            new TypeInfo((short) 0x041a, 4), // Log 2
            new TypeInfo((short) 0x041C, 4), // Log3
            new TypeInfo((short) 0x041E, 4), // Log4
            new TypeInfo((short) 0x0420, 4), // Log5
            new TypeInfo((short) 0x0422, 4), // Log6
            new TypeInfo((short) 0x0424, 4), // Log7
            new TypeInfo((short) 0x0426, 4), // Log8
            new TypeInfo((short) 0x0428, 4), // Log9
            new TypeInfo((short) 0x042a, 4), // Log10
            new TypeInfo((short) 0x042c, 4), // Log11
            new TypeInfo((short) 0x042e, 4), // Log12
            new TypeInfo((short) 0x0430, 4), // Log13
            new TypeInfo((short) 0x0432, 4), // Log14
            new TypeInfo((short) 0x0434, 4), // Log15
            new TypeInfo((short) 0x0436, 4), // Log16

            new TypeInfo((short) 0x0438, 4), // Log17
            new TypeInfo((short) 0x043a, 4), // Log18
            new TypeInfo((short) 0x043C, 4), // Log19
            new TypeInfo((short) 0x043E, 4), // Log20
            new TypeInfo((short) 0x0440, 4), // Log21
            new TypeInfo((short) 0x0442, 4), // Log22
            new TypeInfo((short) 0x0444, 4), // Log23
            new TypeInfo((short) 0x0446, 4), // Log24
            new TypeInfo((short) 0x0448, 4), // Log25
            new TypeInfo((short) 0x044a, 4), // Log26
            new TypeInfo((short) 0x044c, 4), // Log27
            new TypeInfo((short) 0x044e, 4), // Log28
            new TypeInfo((short) 0x0450, 4), // Log29
            new TypeInfo((short) 0x0452, 4), // Log30
            new TypeInfo((short) 0x0454, 4), // Log31
            new TypeInfo((short) 0x0456, 4), // Log32

            new TypeInfo((short) 0x0458, 4), // Log33
            new TypeInfo((short) 0x045a, 4), // Log34
            new TypeInfo((short) 0x045C, 4), // Log35
            new TypeInfo((short) 0x045E, 4), // Log36
            new TypeInfo((short) 0x0460, 4), // Log37
            new TypeInfo((short) 0x0462, 4), // Log38
            new TypeInfo((short) 0x0464, 4), // Log39
            new TypeInfo((short) 0x0466, 4), // Log40
            new TypeInfo((short) 0x0468, 4), // Log41
            new TypeInfo((short) 0x046a, 4), // Log42
            new TypeInfo((short) 0x046c, 4), // Log43
            new TypeInfo((short) 0x046e, 4), // Log44
            new TypeInfo((short) 0x0470, 4), // Log45
            new TypeInfo((short) 0x0472, 4), // Log46
            new TypeInfo((short) 0x0474, 4), // Log47
            new TypeInfo((short) 0x0476, 4), // Log48

    };

    // Type 3
    public static final TypeInfo TYPE3[] = createTypeInfoArray(new short[] { 0x0600, 0x0601, 0x0602, 0x0603, 0x0604,
            0x0605, 0x0606, 0x0607 }, 4);

    // Type4
    public static final TypeInfo TYPE4[] = { new TypeInfo((short) 0x0800, 2), new TypeInfo((short) 0x0801, 2),
            new TypeInfo((short) 0x0802, 2), new TypeInfo((short) 0x0803, 2), new TypeInfo((short) 0x7534, 32), };

    /**
     * Each code gets len, except 0x0004, 0x0006, 0x0008, 0x000a and 0x000c, which are forced to 4.
     * For example, codes {0x0004, 0x0005} with len 2 give lengths 4 and 2. None of TYPE3's codes
     * is in that set, so all eight take the 4 that is passed in.
     */
    public static TypeInfo[] createTypeInfoArray(short[] codes, int len) {
        TypeInfo[] type = new TypeInfo[codes.length];
        for (int i = 0; i < codes.length; i++) {
            short code = codes[i];
            // The short code is promoted to int before each comparison, so the hex constants need
            // no cast.
            if (code == 0x0004 || code == 0x0006 || code == 0x0008 || code == 0x000a || code == 0x000c) {
                type[i] = new TypeInfo(codes[i], 4);
            } else {
                type[i] = new TypeInfo(codes[i], len);
            }
        }
        return type;
    }

    /**
     * Pairs codes with lengths by index. If the array sizes differ, it throws before building
     * anything.
     */
    private static TypeInfo[] createTypeInfoArray(short[] codes, int[] lengths) {
        if (codes.length != lengths.length) {
            throw new IllegalArgumentException("Codes and lengths arrays must have same size");
        }

        TypeInfo[] result = new TypeInfo[codes.length];
        for (int i = 0; i < codes.length; i++) {
            result[i] = new TypeInfo(codes[i], lengths[i]);
        }
        return result;
    }

    // get TYPE1 entries as a list
    public static List<TypeInfo> getAllTypes() {
        // Builds a new list on each call. The list holds the same TypeInfo instances as the array,
        // but those are immutable.
        return Arrays.stream(CommandTypes.TYPE1).collect(Collectors.toList());
    }

    /**
     * Prints each entry through toString. TYPE3 and TYPE4 are not printed.
     */
    public static void main(String[] args) {
        // Test printing
        System.out.println("Type1 Commands:");
        for (TypeInfo type : TYPE1) {
            System.out.println(type);
        }

        System.out.println("\nType2 Commands:");
        for (TypeInfo type : TYPE2) {
            System.out.println(type);
        }
    }

}
