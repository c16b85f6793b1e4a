package com.obvilor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obvilor.app.commands.ScanQRReceiver;
import com.obvilor.app.phone.Camera;
import com.obvilor.app.phone.Phone;
import com.obvilor.app.ui.IWriteStringTarget;
import com.obvilor.app.utils.ICommand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CameraTryTest {
    static class Target implements IWriteStringTarget {
        String code;
        public void setCommand(int id, ICommand cmd) {}
        public String getString() { return ""; }
        public int getStringLength() { return 0; }
        public short getStringCmd() { return 0; }
        public String getStringMessage() { return ""; }
        public void setCode(String code) { this.code = code; }
    }

    @Test
    public void homeScanButton() {
        Phone phone = new Phone();
        MainActivity activity = phone.start();
        android.view.View button = activity.findViewById(R.id.scan_button);
        System.out.println("scan_button: " + button + " shown=" + (button != null && button.isShown()));
        button.performClick();
        phone.idle(Duration.ofMillis(300));
        androidx.fragment.app.Fragment scan1 = activity.getSupportFragmentManager().findFragmentByTag("Scan1");
        System.out.println("Scan1: " + scan1);
        Camera.show("BMS-001");
        phone.idle(Duration.ofMillis(300));
        androidx.fragment.app.Fragment scan3 = activity.getSupportFragmentManager().findFragmentByTag("Scan3");
        System.out.println("Scan3: " + scan3 + " Scan1 after: " + activity.getSupportFragmentManager().findFragmentByTag("Scan1"));
        org.junit.Assert.assertTrue(scan3 instanceof com.obvilor.app.ui.home.ScanQRDeviceDialog);
        try {
            Camera.show("again");
            org.junit.Assert.fail();
        } catch (IllegalStateException e) {
            System.out.println("no scanner: " + e.getMessage());
        }
        // open it again and scan a long text
        button.performClick();
        String longText = "X".repeat(300);
        Camera.show(longText);
    }

    @Test
    public void scannerReadsTheCode() {
        Phone phone = new Phone();
        MainActivity activity = phone.start();
        Target target = new Target();
        ScanQRReceiver receiver = new ScanQRReceiver(activity, target);
        receiver.action();
        phone.idle(Duration.ofMillis(300));
        Camera.show("BMS-12345 ü");
        assertEquals("BMS-12345 ü", target.code);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("Scan"));
    }
}
