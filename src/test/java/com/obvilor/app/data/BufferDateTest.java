package com.obvilor.app.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BufferDateTest {
    @Test
    public void crcIsModbusLowByteFirstAndChecked() {
        byte[] frame = BufferDate.createCommandCRC(new byte[]{0x01, 0x03, 0x00, 0x00, 0x00, 0x01});
        assertArrayEquals(new byte[]{0x01, 0x03, 0x00, 0x00, 0x00, 0x01, (byte) 0x84, 0x0A}, frame);
        assertTrue(BufferDate.validateByteCRC(frame));

        frame[3] = 0x10;
        assertFalse(BufferDate.validateByteCRC(frame));
        assertFalse(BufferDate.validateByteCRC(null));
        assertFalse(BufferDate.validateByteCRC(new byte[]{0x01, 0x03}));
    }
}
