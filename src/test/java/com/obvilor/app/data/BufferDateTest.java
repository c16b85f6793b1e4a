/*
 * Checks the Modbus CRC helpers, appending and validating, and that a request writing 100
 * registers yields all of its 200 data bytes.
 */
package com.obvilor.app.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BufferDateTest {
    @Test
    public void crcIsModbusLowByteFirstAndChecked() {
        byte[] frame = BufferDate.createCommandCRC(new byte[]{0x01, 0x03, 0x00, 0x00, 0x00, 0x01});
        // The CRC 0x0A84 is appended low byte first: 0x84, then 0x0A.
        assertArrayEquals(new byte[]{0x01, 0x03, 0x00, 0x00, 0x00, 0x01, (byte) 0x84, 0x0A}, frame);
        assertTrue(BufferDate.validateByteCRC(frame));

        frame[3] = 0x10;
        assertFalse(BufferDate.validateByteCRC(frame));
        assertFalse(BufferDate.validateByteCRC(null));
        assertFalse(BufferDate.validateByteCRC(new byte[]{0x01, 0x03}));
    }

    @Test
    public void aPassedThroughWriteOf100RegistersParses() {
        byte[] frame = new byte[7 + 200 + 2];
        frame[0] = 0x16;
        frame[1] = 0x10;
        frame[5] = 100;
        // In a Java byte, 200 is stored as -56; the parser must still give all 200 data bytes.
        frame[6] = (byte) 200;
        assertEquals(200, ModbusRequest.fromBytes(frame).getData().length);
    }
}
