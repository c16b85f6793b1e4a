/*
 * Robolectric tests that drive the app through PhoneRun against BmsDevice instances. They cover
 * scanning and connecting from the list, showing and following register values, connecting
 * automatically at launch, reconnecting after the link drops, setting the device clock, the pro
 * mode password, and dropping a frame whose CRC does not match. Each test waits on the screen or
 * the device with waitFor rather than assuming timing.
 */
package com.obvilor.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvilor.app.data.BufferDate;
import com.obvilor.app.phone.BmsDevice;
import com.obvilor.app.service.BluetoothManage;
import com.obvilor.app.utils.ScanConnectHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Map;

public class DeviceJobsTest extends PhoneRun {
    @Test
    public void connectsFromTheScannerListAndSavesTheName() throws Exception {
        BmsDevice device = device("BMS-A").powerOn();
        // A powered device with an empty name must not appear, which the single-row count below
        // checks.
        device("").powerOn();
        phone.start();

        RecyclerView list = openScanner();
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("BMS-A", ((TextView) row.findViewById(R.id.device_name)).getText().toString());
        assertEquals(device.address, ((TextView) row.findViewById(R.id.device_mac)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.device_rssi)).getText().toString().contains("-60"));

        row.performClick();
        // Both the name on screen and the saved preference must show the device that the tap
        // chose.
        assertTrue(waitFor(15, () -> shows("BMS-A")));
        assertTrue(device.isConnected());
        assertEquals("BMS-A", phone.application.getSharedPreferences("data", Context.MODE_PRIVATE)
                .getString("BLE_DEVICE_NAME", ""));
    }

    @Test
    public void statusTabShowsTheRegistersAndFollowsThem() throws Exception {
        BmsDevice device = device("BMS-A").powerOn();
        phone.start();
        connectFromList(device);
        assertTrue(waitFor(5, () -> shows("13.2V") && shows("55%") && shows("2024-06-01 12:00:00")));
        RecyclerView rows = phone.activity.get().findViewById(R.id.recyclerView);
        // The fourth row's text6 must read Stationary and be in the selected state.
        TextView stationary = rows.getLayoutManager().findViewByPosition(3).findViewById(R.id.text6);
        assertEquals("Stationary", stationary.getText().toString());
        assertTrue(stationary.isSelected());
        // Scrolling to the last row makes the list bind it, so its value can appear.
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        assertTrue(waitFor(2, () -> shows("3.303V")));

        // A register change on the device must reach the screen again, which shows that polling
        // continues after the first read.
        device.setRegister(0x0005, 0x3A98);
        assertTrue(waitFor(8, () -> shows("15.0V")));
    }

    @Test
    public void autoConnectsAtLaunchAndKeepsTheLink() throws Exception {
        BmsDevice device = device("BMS-A").powerOn();
        ScanConnectHelper.save(phone.application, "BMS-A");
        phone.start();
        assertTrue(waitFor(10, () -> shows("13.2V")));

        // Twenty quiet seconds must leave exactly one connection, not a drop followed by a second
        // connect.
        phone.idle(Duration.ofSeconds(20));
        assertTrue(device.isConnected());
        assertEquals(1, device.connections);
    }

    @Test
    public void autoConnectsOnceWhenTheScreenIsRecreatedWhileSearching() throws Exception {
        BmsDevice device = device("BMS-A");
        ScanConnectHelper.save(phone.application, "BMS-A");
        phone.start();
        // Recreating the activity before the device powers on checks that the search does not
        // connect twice.
        phone.activity.recreate();
        device.powerOn();
        assertTrue(waitFor(10, () -> shows("13.2V")));

        phone.idle(Duration.ofSeconds(5));
        assertTrue(device.isConnected());
        assertEquals(1, device.connections);
    }

    @Test
    public void reconnectsAfterTheLinkIsLost() throws Exception {
        BmsDevice device = device("BMS-A").powerOn();
        phone.start();
        connectFromList(device);

        device.powerOff();
        // Waits for text containing )... to appear after the link drops.
        assertTrue(waitFor(25, () -> shows(")...")));
        // The register changes while the device is off, so the value shown after reconnecting
        // proves a fresh read.
        device.setRegister(0x0005, 0x3A98);
        device.powerOn();
        assertTrue(waitFor(40, () -> shows("BMS-A") && shows("15.0V")));
        int polled = device.requests.size();
        // New requests after the reconnect show that polling resumed.
        assertTrue(waitFor(8, () -> device.requests.size() > polled));
    }

    @Test
    public void setsTheDeviceClockToThePhonesDate() throws Exception {
        BmsDevice device = device("BMS-A").powerOn();
        phone.start();
        connectFromList(device);

        LocalDate today = LocalDate.now();
        // Waits until the app has written a nonzero value at 0x0100.
        assertTrue(waitFor(5, () -> device.register(0x0100) != 0));
        // The first three bytes must be the year less 2022, the month and the day of the phone's
        // date.
        assertArrayEquals(new byte[]{(byte) (today.getYear() - 2022), (byte) today.getMonthValue(),
                (byte) today.getDayOfMonth()}, Arrays.copyOf(device.bytes(0x0100, 2), 3));
    }

    @Test
    public void proModeNeedsTheDevicePassword() throws Exception {
        BmsDevice device = device("BMS-A").powerOn();
        MainActivity activity = phone.start();
        connectFromList(device);
        View nav = activity.findViewById(R.id.nav_view);
        // The navigation bar stays hidden until pro mode is unlocked.
        assertEquals(View.GONE, nav.getVisibility());

        View pro = phone.view("Pro");
        pro.performClick();
        phone.idle(Duration.ofMillis(500));
        enterPassword("1111");
        // A wrong password shows password_error and leaves the bar hidden.
        assertEquals(activity.getString(R.string.password_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, nav.getVisibility());

        pro.performClick();
        phone.idle(Duration.ofMillis(500));
        enterPassword("5678");
        // Entering 5678 makes the bar visible.
        assertEquals(View.VISIBLE, nav.getVisibility());
    }

    @Test
    public void aFrameWithABadCrcIsIgnored() throws Exception {
        BmsDevice device = device("BMS-A").powerOn();
        phone.start();
        connectFromList(device);
        Map<Short, Serializable> cache = BluetoothManage.getInstance().getConnection().getCacheInfo();
        byte[] code = (byte[]) cache.get((short) 0x0804);

        byte[] frame = BufferDate.createCommandCRC(new byte[]{0x16, 0x03, 0x08, 0x04, 12, '9', '9', '9', '9', '9', '9', '9', '9', '9', '9', '9', '9'});
        // Flipping the lowest bit of the last CRC byte makes the CRC check fail, so the cached
        // code must stay unchanged.
        frame[frame.length - 1] ^= 1;
        device.send(frame);
        phone.idle(Duration.ofMillis(500));
        assertArrayEquals(code, (byte[]) cache.get((short) 0x0804));

        // Flipping the bit back restores a valid frame, whose twelve '9' bytes must then replace
        // the cached value under 0x0804.
        frame[frame.length - 1] ^= 1;
        device.send(frame);
        phone.idle(Duration.ofMillis(500));
        assertEquals("999999999999", new String((byte[]) cache.get((short) 0x0804)));
    }
}
