/*
 * Checks that hex data text, in either letter case, enters the frame as bytes: "0A1b" gives 0, 2,
 * 0x0A, 0x1B from byte 15 up to the last two.
 */
package com.obvilor.app.scoket;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

import java.util.Arrays;

public class CommDataPacketTest {
    @Test
    public void hexDataGoesIntoTheFrameAsItsBytes() {
        CommDataPacket packet = new CommDataPacket(new byte[]{1, 2, 3, 4, 5, 6}, (byte) 0xF0, (byte) 3);
        packet.setData("0A1b");
        byte[] frame = packet.buildFrame();
        assertArrayEquals(new byte[]{0, 2, 0x0A, 0x1B}, Arrays.copyOfRange(frame, 15, frame.length - 2));
    }
}
