/*
 * Computes the CRC-16/MODBUS checksum bit by bit and uses it in both directions. createCommandCRC
 * appends the two check bytes to an outgoing command. validateByteCRC recomputes them over a
 * received frame without its last two bytes and compares.
 */
package com.obvilor.app.data;

import java.util.Arrays;

/**
 * CRC-16/MODBUS for the Modbus RTU frames exchanged over Bluetooth: initial value 0xFFFF,
 * reflected polynomial 0xA001, sent low byte first.
 */
public class BufferDate {

    /**
     * The CRC of the first length bytes of data, low byte first. 01 03 00 00 00 01 gives 84 0A.
     */
    static byte[] getCRCBytes(byte[] data, int length) {
        int crc = 0xFFFF;
        for (int i = 0; i < length; i++) {
            // The mask stops a negative byte from sign-extending into the upper bits of crc.
            crc ^= data[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                // crc never leaves 16 bits, because it starts at 0xFFFF, only shifts right, and is
                // XORed only with a 16-bit value.
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        return new byte[]{(byte) crc, (byte) (crc >>> 8)};
    }

    /**
     * Returns a new array: the command followed by its two CRC bytes.
     */
    public static byte[] createCommandCRC(byte[] command) {
        byte[] crc = getCRCBytes(command, command.length);
        byte[] frame = Arrays.copyOf(command, command.length + 2);
        frame[command.length] = crc[0];
        frame[command.length + 1] = crc[1];
        return frame;
    }

    /**
     * Checks the last two bytes against the CRC of the rest. Null or anything shorter than the
     * smallest RTU frame (address, function, CRC) gives false.
     */
    public static boolean validateByteCRC(byte[] frame) {
        if (frame == null || frame.length < 4) {
            return false;
        }
        byte[] crc = getCRCBytes(frame, frame.length - 2);
        return frame[frame.length - 2] == crc[0] && frame[frame.length - 1] == crc[1];
    }
}
