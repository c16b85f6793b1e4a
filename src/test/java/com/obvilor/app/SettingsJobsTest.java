/*
 * Runs writes from the value tab, the BMS tab and the status tab against a device loaded from
 * settings.txt, in pro mode. A typical test opens a value tab row's details screen, reads a field,
 * types a value and taps its Set button. It then answers the app's question with confirm, waits
 * for the device register to change, and often reopens the screen to see the value read back.
 * writes() filters the device's received frames down to register writes. Tests use it to check
 * both the order of command writes and that refused input sent nothing.
 */
package com.obvilor.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obvilor.app.phone.BmsDevice;
import com.obvilor.app.service.BluetoothManage;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingsJobsTest extends PhoneRun {
    /**
     * Set by proMode, which every test calls first.
     */
    private BmsDevice device;
    private MainActivity activity;

    /** Connects and unlocks pro mode with the device's password. */
    private void proMode() throws Exception {
        device = device("BMS-A", "settings.txt").powerOn();
        activity = phone.start();
        connectFromList(device);
        assertTrue(waitFor(5, () -> shows("13.2V")));
        // 5678 is the device's password; it unlocks pro mode but not the production plate screen.
        unlockPro("5678");
    }

    private String text(int id) {
        return activity.getString(id);
    }

    /** The details screen of a value tab row. */
    private void open(int row) {
        row(text(row)).performClick();
        phone.startNext(ContentsActivity.class);
    }

    /** Types the value into the row's field and taps its Set button. */
    private void set(int row, String value) {
        // row waits for the row and scrolls it into view; text3 is that row's Set button.
        View view = row(text(row));
        ((EditText) view.findViewById(R.id.editText)).setText(value);
        view.findViewById(R.id.text3).performClick();
    }

    private String value(int row) {
        return ((TextView) row(text(row)).findViewById(R.id.editText)).getText().toString();
    }

    @Test
    public void valueRowsShowTheDeviceAndSetAValue() throws Exception {
        proMode();
        openTab(R.id.navigation_value);
        // Each pair is a value tab row and one row of its details screen, matched by index with
        // the expected values below.
        int[][] rows = {{R.string.quick_setup, R.string.physical_capacity_battery},
                {R.string.voltage_parameter, R.string.overcharge_recovery_voltage},
                {R.string.temperature_parameter, R.string.low_temperature_protection_charging},
                {R.string.current_parameters, R.string.charging_overcurrent_protection},
                {R.string.equilibrium_parameters, R.string.balanced_delay},
                {R.string.system_parameters, R.string.sleep_delay}};
        String[] values = {"100", "3400", "-10", "50", "1000", "300"};
        for (int i = 0; i < rows.length; i++) {
            open(rows[i][0]);
            assertEquals(values[i], value(rows[i][1]));
            // Returns to the value tab before the next row is opened.
            phone.back();
        }

        open(R.string.voltage_parameter);
        set(R.string.overcharge_protection_voltage, "3600");
        // The device password was asked once, for pro mode: the write asks only its question.
        confirm();
        // The typed 3600 lands in 0x0210 unchanged.
        assertTrue(waitFor(5, () -> device.register(0x0210) == 3600
                && text(R.string.setup_successful).equals(ShadowToast.getTextOfLatestToast())));
        phone.back();
        open(R.string.voltage_parameter);
        // Reopening the screen reads the register again, so the field now shows the written value.
        assertEquals("3600", value(R.string.overcharge_protection_voltage));
    }

    @Test
    public void quickSetupWritesTypeCellsAndCapacity() throws Exception {
        proMode();
        openTab(R.id.navigation_value);
        open(R.string.quick_setup);
        // Counts the device's connections before the type write, so the later check can see a new
        // link.
        int links = device.connections;
        phone.view(text(R.string.set_ternary_value)).performClick();
        confirm();
        // The ternary button writes 1 into 0x0201.
        assertTrue(waitFor(5, () -> device.register(0x0201) == 1));
        // The app connects again after the type write; the wait covers both the new link and
        // BluetoothManage reporting it.
        assertTrue(waitFor(30, () -> device.connections > links && BluetoothManage.isConnection()));

        set(R.string.battery_count, "8");
        confirm();
        set(R.string.physical_capacity_battery, "200");
        confirm();
        // The cell count goes to 0x0200. The capacity is a 32-bit value across 0x0402 and 0x0403,
        // stored as the typed number times 1000, so 200 becomes 200000.
        assertTrue(waitFor(5, () -> device.register(0x0200) == 8
                && ByteBuffer.wrap(device.bytes(0x0402, 2)).getInt() == 200000));
        phone.back();
        open(R.string.quick_setup);
        assertEquals("8", value(R.string.battery_count));
        assertEquals("200", value(R.string.physical_capacity_battery));
    }

    @Test
    public void productionPlateWritesCodeVersionAndModel() throws Exception {
        proMode();
        openTab(R.id.navigation_value);
        row(text(R.string.production_plate)).performClick();
        phone.idle(Duration.ofMillis(500));
        // The production plate screen asks for its own password, 4321.
        typePassword("4321");
        phone.startNext(ContentsActivity.class);
        // Three rows: the plate code with its Write Bluetooth name, Set and Scan code buttons, the
        // version 1.00, and the manufacturer model.
        assertEquals(List.of("Production plate | BT-PLATE-0001 | Write Bluetooth name | Set | Scan code", "1.00 | Set",
                "Manufacturer model | LFP-12V-100AH-4S-BT | Set"), rows());

        View plate = row(text(R.string.production_plate));
        // 32 characters, filling the 16 registers from 0x0408 at two characters each.
        String code = "BT-PLATE-0002-ABCDEFGHIJKLMNOPQR";
        ((EditText) plate.findViewById(R.id.editText)).setText(code);
        // button1 is Write Bluetooth name and button2 is Set; both are checked to write the same
        // 16 registers.
        plate.findViewById(R.id.button1).performClick();
        confirm();
        assertTrue(waitFor(5, () -> device.text(0x0408, 16).equals(code)));
        ((EditText) plate.findViewById(R.id.editText)).setText("PLATE-3");
        plate.findViewById(R.id.button2).performClick();
        confirm();
        // device.text must return exactly PLATE-3 over the same 16 registers, so this write
        // replaces the whole of the longer code.
        assertTrue(waitFor(5, () -> device.text(0x0408, 16).equals("PLATE-3")));

        View version = row("1.00");
        ((EditText) version.findViewById(R.id.editText)).setText("2.5");
        version.findViewById(R.id.button).performClick();
        confirm();
        // The version is written as a 32-bit float across 0x0607 and 0x0608, and shows as 2.50 on
        // reopening.
        assertTrue(waitFor(5, () -> ByteBuffer.wrap(device.bytes(0x0607, 2)).getFloat() == 2.5f));

        View model = row(text(R.string.manufacturer_model));
        ((EditText) model.findViewById(R.id.editText)).setText("MODEL-24-CHARACTERS-LONG");
        model.findViewById(R.id.button).performClick();
        confirm();
        // The 24 characters fill the 12 registers from 0x023A.
        assertTrue(waitFor(5, () -> device.text(0x023A, 12).equals("MODEL-24-CHARACTERS-LONG")));

        phone.back();
        row(text(R.string.production_plate)).performClick();
        phone.startNext(ContentsActivity.class);
        assertEquals(List.of("Production plate | PLATE-3 | Write Bluetooth name | Set | Scan code", "2.50 | Set",
                "Manufacturer model | MODEL-24-CHARACTERS-LONG | Set"), rows());
    }

    @Test
    public void controlButtonsWriteTheirRegisters() throws Exception {
        proMode();
        openTab(R.id.navigation_bms);
        // A shuffled order shows that each CMD button writes its own register, not the next one in
        // a sequence.
        int[] order = {6, 7, 8, 3, 4, 5, 1, 0, 2};
        for (int register : order) {
            phone.view("CMD " + register).performClick();
            phone.idle(Duration.ofMillis(300));
            confirm();
        }
        // Waits until each tap has produced exactly one write frame.
        assertTrue(waitFor(5, () -> writes().size() == order.length));
        List<byte[]> writes = writes();
        for (int i = 0; i < order.length; i++) {
            // Bytes 2 and 3 of a write frame hold its start register, and bytes 6 and 7 its first
            // value.
            assertEquals(order[i], ByteBuffer.wrap(writes.get(i)).getChar(2));
            assertArrayEquals(new byte[]{1, 0}, Arrays.copyOfRange(writes.get(i), 6, 8));
        }
    }

    private List<byte[]> writes() {
        List<byte[]> writes = new ArrayList<>();
        for (byte[] frame : new ArrayList<>(device.requests)) {
            // Keeps command 0x10 frames except those that start at register 0x0100.
            if (frame[1] == 0x10 && ByteBuffer.wrap(frame).getChar(2) != 0x0100) {
                writes.add(frame);
            }
        }
        return writes;
    }

    @Test
    public void temperatureControlTogglesTheHeatingBit() throws Exception {
        proMode();
        // The temperature control rows are on the status tab, so no tab is opened.
        row(text(R.string.Temp_control_off)).findViewById(R.id.button).performClick();
        confirm();
        // Only bit 0x4000 changes between the two writes; the low 0x0004 stays set.
        assertTrue(waitFor(5, () -> device.register(0x0205) == 0x4004));
        row(text(R.string.temp_control_on)).findViewById(R.id.button).performClick();
        confirm();
        assertTrue(waitFor(5, () -> device.register(0x0205) == 0x0004));
    }

    @Test
    public void outOfRangeValuesAndWrongPasswordsAreRefused() throws Exception {
        proMode();
        openTab(R.id.navigation_value);
        row(text(R.string.production_plate)).performClick();
        phone.idle(Duration.ofMillis(500));
        // The pro password is refused here, so no screen is started.
        typePassword("5678");
        assertNull(shadowOf(phone.application).getNextStartedActivity());

        open(R.string.voltage_parameter);
        set(R.string.overcharge_protection_voltage, "6000");
        phone.idle(Duration.ofSeconds(1));
        // 6000 is outside the range 1000 to 5000 that the toast names, so nothing is written.
        assertEquals("输入值超出范围 1000-5000", ShadowToast.getTextOfLatestToast());
        assertTrue(writes().isEmpty());
        // 0x0E42 is 3650, the value the register held before.
        assertEquals(0x0E42, device.register(0x0210));

        // A delay is a 16-bit register: 70000 is refused, not written as 4464.
        phone.back();
        open(R.string.current_parameters);
        set(R.string.charging_overcurrent_delay, "70000");
        phone.idle(Duration.ofSeconds(1));
        // The delay's range ends at 65535, the largest 16-bit value.
        assertEquals("输入值超出范围 100-65535", ShadowToast.getTextOfLatestToast());
        assertTrue(writes().isEmpty());
    }
}
