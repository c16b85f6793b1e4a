/*
 * Checks the link the app keeps with a server for the connected device: the login frame carrying
 * the device code and four register groups, the heartbeat, server-requested reads and pass-through
 * writes, dropped bad frames, failed logins and reconnects. BmsServer records each frame the app
 * sends. frame polls it by command while letting the app run: 0x01 for a login, 0x02 a heartbeat,
 * 0x03 a read answer and 0x00 a pass-through answer. The server settings test starts the app on
 * one server and then moves it to the test's own.
 */
package com.obvilor.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obvilor.app.data.BufferDate;
import com.obvilor.app.phone.BmsDevice;
import com.obvilor.app.server.BmsServer;

import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

public class SocketJobsTest extends PhoneRun {
    /** The device code of pack.txt ("0123456789AB" at 0x0804), the frames' address. */
    private static final byte[] CODE = {0x01, 0x23, 0x45, 0x67, (byte) 0x89, (byte) 0xAB};

    @Test
    public void serverSettingsPointTheSocketAtTheNewServer() throws Exception {
        // A second server the app uses first; the try block closes it at the end.
        try (BmsServer old = new BmsServer(0)) {
            // Overrides the port the constructor set, before the app starts.
            phone.server(old.getPort());
            BmsDevice device = device("BMS-A").powerOn();
            phone.start();
            connectFromList(device);
            assertNotNull(frame(old, 0x01, 20));
            SharedPreferences prefs = phone.application.getSharedPreferences("data", Context.MODE_PRIVATE);

            ContentsActivity settings = openServerSettings();
            View screen = settings.getWindow().getDecorView();
            TextView error = screen.findViewById(R.id.errorTextView);
            // The trailing dot makes the address malformed.
            save(screen, "127.0.0.1.", String.valueOf(server.getPort()));
            assertEquals(settings.getString(R.string.ip_format_error), error.getText().toString());
            // 70000 is past the largest port, 65535.
            save(screen, "127.0.0.1", "70000");
            assertEquals(settings.getString(R.string.format_error), error.getText().toString());
            // Neither rejected save changed the stored port.
            assertEquals(old.getPort(), prefs.getInt("port", 0));

            save(screen, "127.0.0.1", String.valueOf(server.getPort()));
            assertEquals(View.GONE, error.getVisibility());
            // After leaving the screen, the stored port is the new server's, and the app logs in
            // there with the same device code.
            phone.back();
            assertEquals(server.getPort(), prefs.getInt("port", 0));
            BmsServer.Frame login = frame(server, 0x01, 20);
            assertNotNull(login);
            assertArrayEquals(CODE, login.address());
        }
    }

    @Test
    public void logsInWithTheDeviceCodeAndKeepsTheHeartbeat() throws Exception {
        BmsDevice device = discharging(device("BMS-A").powerOn());
        device.setRegister(0x081C, 0x4F37); // OPTION7, after OPTION5 and OPTION6's 6 registers each
        phone.start();
        connectFromList(device);

        BmsServer.Frame login = frame(server, 0x01, 20);
        assertArrayEquals(CODE, login.address());
        // The login carries groups 0x2B to 0x2E in that order, 172, 240, 32 and 40 bytes long.
        assertEquals(List.of(0x2B, 0x2C, 0x2D, 0x2E), List.copyOf(login.groups().keySet()));
        assertEquals(List.of(172, 240, 32, 40), login.groups().values().stream().map(v -> v.length).toList());
        // Each register takes two bytes in a group. Register 0x0200 is the first two bytes of
        // 0x2B, 0x0603 and 0x0604 are bytes 12 to 15 of 0x2D, and the four registers from 0x081C
        // are bytes 32 to 39 of 0x2E.
        assertArrayEquals(device.bytes(0x0200, 1), Arrays.copyOf(login.groups().get(0x2B), 2));
        assertArrayEquals(device.bytes(0x0603, 2), Arrays.copyOfRange(login.groups().get(0x2D), 12, 16));
        assertArrayEquals(device.bytes(0x081C, 4), Arrays.copyOfRange(login.groups().get(0x2E), 32, 40));
        // A heartbeat follows soon after the login.
        assertNotNull(frame(server, 0x02, 5));
        List<String> loggedIn = List.of(phone.activity.get().getString(R.string.login_successful),
                phone.activity.get().getString(R.string.connected_to_server),
                phone.activity.get().getString(R.string.device_connected),
                phone.activity.get().getString(R.string.connected_waiting_for_login));
        // Any of the four texts passes, and on failure the assertion message shows the last one
        // read.
        boolean shown = waitFor(10, () -> loggedIn.contains(notice()));
        assertTrue(notice(), shown);

        // Timing starts at a tick of the heartbeat timer, past the heartbeats sent around login.
        assertNotNull(nextTick());
        long tick = System.currentTimeMillis();
        assertNotNull(frame(server, 0x02, 20));
        long interval = System.currentTimeMillis() - tick;
        // Two ticks must be about 15 seconds apart.
        assertTrue("heartbeat after " + interval + " ms", interval > 13000 && interval < 17000);
    }

    @Test
    public void serverReadRereadsTheGroupsFromTheDevice() throws Exception {
        BmsDevice device = loggedIn();

        // 0x0418 lies in group 0x2C but is not polled, so only a fresh read from the device can
        // show the new value.
        device.setRegister(0x0418, 0x1234); // a custom parameter, not polled
        device.setRegister(0x0419, 0x5678);
        // The server asks for group 0x2C alone.
        server.sendRead((byte) 0x2C);
        BmsServer.Frame read = frame(server, 0x03, 20);
        assertArrayEquals(CODE, read.address());
        assertEquals(List.of(0x2C), List.copyOf(read.groups().keySet()));
        // Registers 0x0418 and 0x0419 are bytes 48 to 51 of group 0x2C, holding the values set
        // above.
        assertArrayEquals(device.bytes(0x0418, 2), Arrays.copyOfRange(read.groups().get(0x2C), 48, 52));
        assertNotNull("heartbeat goes on", frame(server, 0x02, 20));
    }

    @Test
    public void passThroughWritesTheDeviceAndPausesPolling() throws Exception {
        BmsDevice device = loggedIn();

        // The frame writes 0x0042 into register 0x0418: bytes 2 and 3 are the register, followed
        // by a count of 1, a byte count of 2 and the value.
        byte[] write = BufferDate.createCommandCRC(new byte[]{0x16, 0x10, 0x04, 0x18, 0, 1, 2, 0x00, 0x42});
        // Waiting for a pause first means the device's next notification answers the pass-through,
        // not a poll.
        quiet(device);
        server.sendPassThrough(write);
        BmsServer.Frame answer = frame(server, 0x00, 10);
        assertEquals(0x42, device.register(0x0418));
        // The server gets the reply expected for this write as the 0x00 frame's data.
        assertArrayEquals(BufferDate.createCommandCRC(new byte[]{0x16, 0x10, 0x04, 0x18, 2, 0x00, 0x42}), answer.data());
        assertEquals(phone.activity.get().getString(R.string.temp_control_on), notice());

        int polled = device.requests.size();
        // For six seconds after the pass-through, the app sends the device nothing.
        phone.idle(Duration.ofSeconds(6));
        assertEquals(polled, device.requests.size());
        // The notification later reports the mode ending, and polling then resumes.
        assertTrue(waitFor(15, () -> phone.activity.get().getString(R.string.transparent_mode_off).equals(notice())));
        assertTrue(waitFor(8, () -> device.requests.size() > polled));
    }

    @Test
    public void aFrameWithABadSumIsDropped() throws Exception {
        loggedIn();

        // The corrupt 0x2C read goes first, and only the valid 0x2D read after it is answered.
        server.sendCorruptRead((byte) 0x2C);
        server.sendRead((byte) 0x2D);
        BmsServer.Frame read = frame(server, 0x03, 20);
        assertEquals(List.of(0x2D), List.copyOf(read.groups().keySet()));
        // Five more seconds bring no answer to the corrupt frame.
        assertNull(frame(server, 0x03, 5));
    }

    @Test
    public void aNonZeroLoginAnswerIsAFailureUntilTheNextLogin() throws Exception {
        // While this is set, the server answers logins with a non-zero result.
        server.failLogin = true;
        BmsDevice device = device("BMS-A").powerOn();
        phone.start();
        connectFromList(device);
        assertNotNull(frame(server, 0x01, 20));

        // No heartbeat follows a refused login.
        assertNull(frame(server, 0x02, 5));
        assertNotEquals(phone.activity.get().getString(R.string.login_successful), notice());

        server.failLogin = false;
        // With logins accepted again, a dropped link leads to a new login and then heartbeats.
        assertNotNull(dropAndLogIn(false));
        assertNotNull(frame(server, 0x02, 5));
    }

    @Test
    public void aLinkLostInAFrameLogsInAgain() throws Exception {
        loggedIn();

        // The drop cuts the link partway through a frame.
        assertNotNull(dropAndLogIn(true));
        assertNotNull(frame(server, 0x02, 5));
    }

    /** The pack discharges, so the app keeps its shorter heartbeat interval. */
    private static BmsDevice discharging(BmsDevice device) {
        // Together the two registers form 0xFFFFEBB0, which is negative (-5200) when read as a
        // signed 32-bit value.
        device.setRegister(0x0006, 0xFFFF);
        device.setRegister(0x0007, 0xEBB0);
        return device;
    }

    /** A discharging pack connected from the list: its login is past and its heartbeat ticks. */
    private BmsDevice loggedIn() throws Exception {
        BmsDevice device = discharging(device("BMS-A").powerOn());
        phone.start();
        connectFromList(device);
        assertNotNull(frame(server, 0x01, 20));
        assertNotNull(nextTick());
        return device;
    }

    /** The server drops the link once the app's frames so far are past: the app's next login. */
    private BmsServer.Frame dropAndLogIn(boolean midFrame) throws Exception {
        // Two seconds let frames already on their way reach the server.
        phone.idle(Duration.ofSeconds(2));
        // Empties the queued logins and heartbeats without waiting, so the frame returned below is
        // the login after the drop.
        while (server.await(0x01, 0) != null || server.await(0x02, 0) != null) {
        }
        server.drop(midFrame);
        return frame(server, 0x01, 30);
    }

    /** The next frame of this command that the server gets, letting the app run meanwhile. */
    private BmsServer.Frame frame(BmsServer server, int command, long seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000;
        BmsServer.Frame frame;
        // await waits up to 100 ms for the frame, and the app runs for 100 ms between tries. The
        // result is null once the deadline passes.
        while ((frame = server.await(command, 100)) == null && System.currentTimeMillis() < end) {
            phone.idle(Duration.ofMillis(100));
        }
        return frame;
    }

    /** The heartbeat timer's next tick, once the heartbeats sent at login are past. */
    private BmsServer.Frame nextTick() throws InterruptedException {
        // Six seconds let the heartbeats sent around login arrive; they are then thrown away, so
        // the next frame is a timer tick.
        phone.idle(Duration.ofSeconds(6));
        while (server.await(0x02, 0) != null) {
        }
        return frame(server, 0x02, 20);
    }

    /** Waits for a pause between two polls: the app takes the device's next notification as its answer. */
    private void quiet(BmsDevice device) {
        int[] last = {-1};
        // Java reads last[0] before the assignment stores the new size. The check therefore holds
        // once two reads 200 ms apart see the same request count, and the first read, compared
        // with -1, always fails.
        waitFor(10, () -> last[0] == (last[0] = device.requests.size()));
    }

    /** The text of the service's notification. */
    private String notice() {
        // 1001 is the id the service posts its notification under.
        Notification notification = shadowOf(phone.application.getSystemService(NotificationManager.class)).getNotification(1001);
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** Pro mode with the device's password, My tab, the server settings row: its screen. */
    private ContentsActivity openServerSettings() {
        unlockPro("5678");
        openTab(R.id.navigation_my);
        row(phone.activity.get().getString(R.string.server_ip_settings)).performClick();
        return phone.startNext(ContentsActivity.class);
    }

    /** Types the address and port into the settings screen and taps save. */
    private void save(View screen, String address, String port) {
        ((EditText) screen.findViewById(R.id.ipAddressInput)).setText(address);
        ((EditText) screen.findViewById(R.id.portInput)).setText(port);
        screen.findViewById(R.id.saveButton).performClick();
        // The short idle lets the save's check run and the error text update before the caller
        // reads it.
        phone.idle(Duration.ofMillis(200));
    }
}
