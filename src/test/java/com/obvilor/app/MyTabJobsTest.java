/*
 * Drives the My tab's jobs against a BmsDevice loaded from settings.txt: the battery information
 * list, the password change form and the firmware upload. Each test first calls open. It connects
 * from the scanner list, waits for the 13.2V reading, unlocks pro mode with 5678 and opens one My
 * tab row's details screen. The tests then act on that screen and check the result in the device's
 * registers, its received frames or its stored firmware.
 */
package com.obvilor.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvilor.app.phone.BmsDevice;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Random;

public class MyTabJobsTest extends PhoneRun {
    /**
     * Set by open; the tests read its registers and the request frames it received.
     */
    private BmsDevice device;
    private MainActivity activity;

    /** Connects, unlocks pro mode with the device's password and opens the My tab's row. */
    private void open(int row) throws Exception {
        device = device("BMS-A", "settings.txt").powerOn();
        activity = phone.start();
        connectFromList(device);
        // Waiting for 13.2V makes sure the device's values are on screen before pro mode is
        // unlocked.
        assertTrue(waitFor(5, () -> shows("13.2V")));
        unlockPro("5678");
        openTab(R.id.navigation_my);
        row(activity.getString(row)).performClick();
        // The tapped row starts ContentsActivity, and the steps that follow act on that screen.
        phone.startNext(ContentsActivity.class);
    }

    /** Fills the password change row's three fields and taps its Set button. */
    private TextView changePassword(String old, String password, String again) {
        Activity screen = phone.shown();
        ((EditText) screen.findViewById(R.id.oldPasswordLayout)).setText(old);
        ((EditText) screen.findViewById(R.id.newPasswordLayout)).setText(password);
        ((EditText) screen.findViewById(R.id.confirmPasswordLayout)).setText(again);
        screen.findViewById(R.id.button).performClick();
        // Half a second lets the form's check run and the error tip update before the caller reads
        // it.
        phone.idle(Duration.ofMillis(500));
        return screen.findViewById(R.id.tvErrorTip);
    }

    @Test
    public void batteryInformationShowsTheDevicesRegisters() throws Exception {
        open(R.string.battery_information);
        // The first row yields an empty string. The rest join each row's label and value, ending
        // with the two event rows under their Time | Events header.
        assertEquals(List.of("", "Battery SN | SN2406000042", "Manufacturer | MAKER-01",
                "Manufacturer model | LFP-12V-100AH-4S-BT", "Customer name | CUSTOMER",
                "Customer model | CUST-12V-100-A", "Version date | 20240601", "Design cycle count | 4000",
                "Cycle count | 50", "Full capacity | 100000", "Design capacity | 105000", "Max uncharged time | 12",
                "Recent uncharged time | 3", "BT | BT-PLATE-0001", "Time | Events",
                "2024-06-01 12:30:15 | 0x00000101", "2024-06-02 08:05:09 | 0x00000202"), rows());
    }

    @Test
    public void passwordChangeWritesTheNewPasswordADigitAByte() throws Exception {
        open(R.string.password_change);
        // A hidden error tip means the form accepted the input and went on to the confirmation
        // question.
        assertEquals(View.GONE, changePassword("5678", "1234", "1234").getVisibility());
        confirm();
        // Each digit of 1234 takes one byte, so 0x0603 becomes 0x0102 and 0x0604 becomes 0x0304.
        assertTrue(waitFor(5, () -> device.register(0x0603) == 0x0102 && device.register(0x0604) == 0x0304
                && activity.getString(R.string.setup_successful).equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void aWrongOldPasswordOrAMismatchWritesNothing() throws Exception {
        open(R.string.password_change);
        TextView tip = changePassword("1111", "1234", "1234");
        assertEquals(activity.getString(R.string.original_password_error), tip.getText().toString());
        assertEquals(View.VISIBLE, tip.getVisibility());
        // The old password is right this time, so only the mismatch between the new password and
        // its repeat is reported.
        tip = changePassword("5678", "1234", "4321");
        assertEquals(activity.getString(R.string.password_verification_failed), tip.getText().toString());
        phone.idle(Duration.ofSeconds(1));
        // Byte 1 of a request is its command and byte 2 the high byte of its start register, so
        // this finds any 0x10 write to a register 0x06xx; there must be none.
        assertFalse(device.requests.stream().anyMatch(f -> f[1] == 0x10 && f[2] == 0x06));
        // 0x0506 is the first two digits of 5678 a byte each, so the old password is still in
        // place.
        assertEquals(0x0506, device.register(0x0603));
    }

    @Test
    public void firmwareUpdateSendsThePickedFile() throws Exception {
        open(R.string.firmware_update);
        byte[] image = new byte[1000];
        // A fixed seed gives the same 1000-byte image on every run.
        new Random(7).nextBytes(image);
        File file = new File(phone.application.getCacheDir(), "bms-2.1.bin");
        Files.write(file.toPath(), image);

        Activity screen = phone.shown();
        screen.findViewById(R.id.button1).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // Answers the file picker with the cached file, as a user choosing it would.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        phone.idle(Duration.ofMillis(500));
        assertTrue(shows("bms-2.1.bin"));

        screen.findViewById(R.id.button2).performClick();
        // device.firmware becomes non-null once the device has received an image, which must then
        // match the file byte for byte; the long wait allows for a slow upload.
        assertTrue(waitFor(30, () -> device.firmware != null));
        assertArrayEquals(image, device.firmware);
        AlertDialog progress = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(waitFor(5, () -> !progress.isShowing()));
        // The progress dialog closes after the upload with its bar left at 100.
        assertEquals(100, ((ProgressBar) shadowOf(progress).getView()).getProgress());
    }
}
