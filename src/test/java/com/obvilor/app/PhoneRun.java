package com.obvilor.app;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obvilor.app.phone.BmsDevice;
import com.obvilor.app.phone.Phone;
import com.obvilor.app.server.BmsServer;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** A phone with the app and the stand-in device, and the steps a user takes on it. */
@RunWith(RobolectricTestRunner.class)
public abstract class PhoneRun {
    protected final BmsServer server;
    protected final Phone phone = new Phone();

    protected PhoneRun() {
        try {
            server = new BmsServer(0);
        } catch (IOException e) {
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
        return new BmsDevice(name, "AA:BB:CC:00:00:0" + name.length(), Path.of("src/test/resources/pack.txt"));
    }

    /** Lets the app run until the condition holds, at most the given seconds. */
    protected boolean waitFor(long seconds, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + seconds * 1000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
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
        phone.activity.get().findViewById(R.id.button).performClick();
        phone.idle(Duration.ofSeconds(2));
        DialogFragment sheet = (DialogFragment) phone.activity.get().getSupportFragmentManager().findFragmentByTag("Scan");
        RecyclerView list = sheet.getDialog().findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 1000, 1000);
        return list;
    }

    /** Connects from the scanner sheet, as a user taps the device's row. */
    protected void connectFromList(BmsDevice device) {
        openScanner().getChildAt(0).performClick();
        waitFor(15, () -> shows(device.name));
    }

    /** Types into the dialog's field and taps its confirm button. */
    protected void enterPassword(String password) {
        DialogFragment dialog = (DialogFragment) phone.activity.get().getSupportFragmentManager().findFragmentByTag("dialog");
        ((EditText) dialog.requireView().findViewById(R.id.editText)).setText(password);
        dialog.requireView().findViewById(R.id.button2).performClick();
        phone.idle(Duration.ofMillis(500));
    }
}
