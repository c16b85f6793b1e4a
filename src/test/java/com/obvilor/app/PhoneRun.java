/*
 * Base of the app tests. Each test class runs under Robolectric with a Phone holding the app and a
 * BmsServer on a free local port, and shares the steps a user takes: scanning and connecting,
 * typing passwords, unlocking pro mode, switching tabs, reading list rows and confirming writes.
 * The constructor must point the phone at the server before any test starts the app, and closeApp
 * shuts both after each test. Waiting always goes through phone.idle in small steps, so helpers
 * poll a condition rather than sleep.
 */
package com.obvilor.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obvilor.app.phone.BmsDevice;
import com.obvilor.app.phone.Phone;
import com.obvilor.app.server.BmsServer;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** A phone with the app and the stand-in device, and the steps a user takes on it. */
@RunWith(RobolectricTestRunner.class)
public abstract class PhoneRun {
    /**
     * Built fresh for each test instance, so every test has its own server and port.
     */
    protected final BmsServer server;
    protected final Phone phone = new Phone();

    protected PhoneRun() {
        try {
            // Port 0 lets the system pick a free port; getPort reports the one chosen.
            server = new BmsServer(0);
        } catch (IOException e) {
            // The final field must be assigned or the constructor must fail, so a failed server
            // start is rethrown unchecked and fails the test.
            throw new UncheckedIOException(e);
        }
        phone.server(server.getPort());
    }

    @After
    public void closeApp() throws IOException {
        phone.close();
        server.close();
    }

    protected BmsDevice device(String name) throws IOException {
        // The address ends in the name's length: BMS-A gives AA:BB:CC:00:00:05 and BMS-BB gives
        // AA:BB:CC:00:00:06. Names of one to nine characters keep that last part two digits, and
        // two names of equal length share an address. The registers come from pack.txt.
        return new BmsDevice(name, "AA:BB:CC:00:00:0" + name.length(), Path.of("src/test/resources/pack.txt"));
    }

    /** A device holding the registers of a file in src/test/resources. */
    protected BmsDevice device(String name, String registers) throws IOException {
        return new BmsDevice(name, "AA:BB:CC:00:00:0" + name.length(), Path.of("src/test/resources", registers));
    }

    /** Lets the app run until the condition holds, at most the given seconds. */
    protected boolean waitFor(long seconds, BooleanSupplier condition) {
        // The deadline is wall-clock time. The condition is checked before any idling, so one that
        // already holds returns true at once.
        long end = System.currentTimeMillis() + seconds * 1000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // On timeout the screen's texts are printed to show what the app displayed
                // instead.
                System.out.println("Screen: " + phone.texts());
                return false;
            }
            phone.idle(Duration.ofMillis(200));
        }
        return true;
    }

    protected boolean shows(String text) {
        return phone.texts().stream().anyMatch(t -> t.contains(text));
    }

    /** Status tab, connect row's button: the scanner sheet's list of devices. */
    protected RecyclerView openScanner() {
        // On the status tab, R.id.button is the connect row's button.
        phone.activity.get().findViewById(R.id.button).performClick();
        // Two seconds let the scan list the powered devices before the sheet is read.
        phone.idle(Duration.ofSeconds(2));
        DialogFragment sheet = (DialogFragment) phone.activity.get().getSupportFragmentManager().findFragmentByTag("Scan");
        RecyclerView list = sheet.getDialog().findViewById(R.id.recycler_view);
        // No real window lays the sheet out, so the list is measured by hand at 1000 pixels wide
        // with an unbounded height and laid out. Without this, getChildAt finds no rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 1000, 1000);
        return list;
    }

    /** Connects from the scanner sheet, as a user taps the device's row. */
    protected void connectFromList(BmsDevice device) {
        // Taps the first row, so the device to connect must be listed first. The wait's result is
        // not checked here; callers assert the connection afterwards.
        openScanner().getChildAt(0).performClick();
        waitFor(15, () -> shows(device.name));
    }

    /** Types into the dialog's field and taps its confirm button. */
    protected void enterPassword(String password) {
        // This prompt is a DialogFragment tagged dialog; typePassword handles the plain Dialog
        // that other password prompts use.
        DialogFragment dialog = (DialogFragment) phone.activity.get().getSupportFragmentManager().findFragmentByTag("dialog");
        ((EditText) dialog.requireView().findViewById(R.id.editText)).setText(password);
        dialog.requireView().findViewById(R.id.button2).performClick();
        phone.idle(Duration.ofMillis(500));
    }

    /** Status tab's Pro button, answered with the password. */
    protected void unlockPro(String password) {
        phone.view("Pro").performClick();
        phone.idle(Duration.ofMillis(500));
        enterPassword(password);
    }

    /** Taps a tab of the bottom navigation. */
    protected void openTab(int id) {
        phone.activity.get().findViewById(id).performClick();
        phone.idle(Duration.ofMillis(500));
    }

    /** The row of the list on the screen that shows the text, scrolled into view; null if none. */
    protected View row(String text) {
        // A one-element array, because the lambda cannot assign a local variable.
        View[] found = new View[1];
        // Rescans the whole list every 200 ms until the text turns up, since rows may load after
        // the screen opens. After 10 seconds found[0] is still null.
        waitFor(10, () -> {
            RecyclerView list = phone.shown().findViewById(R.id.recyclerView);
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                View row = scrollTo(list, i);
                if (row != null && Phone.texts(row).contains(text)) {
                    found[0] = row;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The texts of each row of the list on the screen, joined by " | ", as the user scrolls it. */
    protected List<String> rows() {
        RecyclerView list = phone.shown().findViewById(R.id.recyclerView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = scrollTo(list, i);
            // A row the layout manager did not attach after scrolling becomes an empty string, so
            // the list keeps one entry per adapter position.
            rows.add(row == null ? "" : String.join(" | ", Phone.texts(row)));
        }
        return rows;
    }

    private View scrollTo(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // The scroll only takes effect after a layout pass, which the idle lets run.
        // findViewByPosition returns null for a position still off screen.
        phone.idle(Duration.ofMillis(100));
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** Types into the password dialog on the screen and taps its confirm button. */
    protected void typePassword(String password) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText(password);
        dialog.findViewById(R.id.button2).performClick();
        phone.idle(Duration.ofMillis(500));
    }

    /** Taps the Set button of the question the app asks before a write. */
    protected void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The app puts its Set action on this question's negative button; the idle lets the write
        // start.
        phone.idle(Duration.ofMillis(500));
    }
}
