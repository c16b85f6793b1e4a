/*
 * Covers connecting by a scanned name and the language picker. Camera.show hands a code to the
 * open scanner as if the camera read it. The app then looks for a device with that name, connects
 * when one appears and gives up after a timeout when none does. The tests also check the camera
 * permission request, a search that outlives a recreated activity, a code scanned into the
 * production plate field, and a picked language being saved, applied and checked again after the
 * screen is recreated.
 */
package com.obvilor.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvilor.app.phone.BmsDevice;
import com.obvilor.app.phone.Camera;
import com.obvilor.app.utils.LanguageUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class QrAndLanguageTest extends PhoneRun {
    @Test
    public void connectsToTheDeviceTheQrCodeNames() throws Exception {
        BmsDevice device = device("BMS-A").powerOn();
        // A second device is on as well, so connecting to BMS-A shows the scan picked the device
        // by name, not the only one in range.
        device("BMS-BB").powerOn();
        MainActivity activity = phone.start();
        // Permissions are granted or denied on the application's shadow, which the activity's
        // permission checks read.
        shadowOf(phone.application).denyPermissions(Manifest.permission.CAMERA);
        View scan = activity.findViewById(R.id.scan_button);

        scan.performClick();
        // Without the camera the app shows this toast and requests the camera permission alone.
        assertEquals("缺少摄像头权限:相机", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        shadowOf(phone.application).grantPermissions(Manifest.permission.CAMERA);
        scan.performClick();
        // The scanned code is simply the device name BMS-A.
        Camera.show("BMS-A");
        // The name could come from the search alone; the 13.2V reading shows values were read
        // after connecting.
        assertTrue(waitFor(15, () -> shows("BMS-A") && shows("13.2V")));
        assertTrue(device.isConnected());
    }

    @Test
    public void aNameNoDeviceHasEndsInTheTimeout() throws Exception {
        BmsDevice device = device("BMS-A").powerOn();
        MainActivity activity = phone.start();
        FragmentManager fragments = activity.getSupportFragmentManager();
        activity.findViewById(R.id.scan_button).performClick();
        Camera.show("BMS-Z");
        // Scan3 is the fragment shown while the app looks for the scanned name.
        assertNotNull(fragments.findFragmentByTag("Scan3"));

        // No device named BMS-Z exists, so the fragment goes away only when the search times out,
        // which 40 seconds covers.
        assertTrue(waitFor(40, () -> fragments.findFragmentByTag("Scan3") == null));
        assertFalse(device.isConnected());
        // The powered BMS-A is left alone because its name does not match the code.
        assertTrue(shows(activity.getString(R.string.device_not_connected)));
    }

    @Test
    public void theNameSearchGoesOnOverARecreatedScreen() throws Exception {
        BmsDevice device = device("BMS-A");
        MainActivity activity = phone.start();
        activity.findViewById(R.id.scan_button).performClick();
        Camera.show("BMS-A");
        // The device is still off when the screen is recreated, so the later connection can only
        // come from the search begun before it.
        phone.activity.recreate();
        device.powerOn();
        assertTrue(waitFor(15, () -> shows("BMS-A") && shows("13.2V")));
        assertTrue(device.isConnected());
    }

    @Test
    public void aScannedCodeLandsInTheProductionPlateField() throws Exception {
        BmsDevice device = device("BMS-A").powerOn();
        MainActivity activity = phone.start();
        connectFromList(device);
        unlockPro("5678");
        openTab(R.id.navigation_value);

        RecyclerView rows = activity.findViewById(R.id.recyclerView);
        // The value tab's last row opens the production plate screen; scrolling first makes its
        // view holder exist.
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        phone.idle(Duration.ofMillis(500));
        rows.findViewHolderForAdapterPosition(rows.getAdapter().getItemCount() - 1).itemView.performClick();
        phone.idle(Duration.ofMillis(500));
        // 4321 is the production plate's own password; the pro mode password 5678 is refused
        // there.
        typePassword("4321");

        // The first row of the opened screen holds the plate code field and its buttons.
        View plate = ((RecyclerView) phone.startNext(ContentsActivity.class).findViewById(R.id.recyclerView)).getChildAt(0);
        // Without the camera, and with Bluetooth not ready either, the scanner stays shut.
        shadowOf(phone.application).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        // button3 is the row's Scan code button.
        plate.findViewById(R.id.button3).performClick();
        phone.idle(Duration.ofMillis(300));
        // Scan is the scanner sheet's tag, so its absence shows the tap opened nothing.
        assertNull(((AppCompatActivity) phone.shown()).getSupportFragmentManager().findFragmentByTag("Scan"));
        shadowOf(phone.application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        plate.findViewById(R.id.button3).performClick();
        // The field is read back with no idle in between, so the code is already in it once
        // Camera.show returns.
        Camera.show("BT-2024-0042");
        assertEquals("BT-2024-0042", ((EditText) plate.findViewById(R.id.editText)).getText().toString());
    }

    @Test
    public void theLanguagePickerSavesTheChoiceAndRecreatesTheScreenInIt() {
        MainActivity activity = phone.start();
        ListView choices = openLanguages(activity);
        // The picker lists every entry of LANGUAGE_LIST in order, and on a fresh install item 1 is
        // checked.
        assertEquals(LanguageUtils.LANGUAGE_LIST.length, choices.getCount());
        assertEquals(LanguageUtils.LANGUAGE_LIST[1], choices.getItemAtPosition(1));
        assertEquals(1, choices.getCheckedItemPosition());

        // Picking item 10 selects the language whose code, saved below, is ko.
        choices.performItemClick(choices.getChildAt(10), 10, 10);
        phone.idle(Duration.ofMillis(500));
        // The pick recreates the activity, so phone.activity now holds a new instance.
        MainActivity recreated = phone.activity.get();
        assertNotSame(activity, recreated);
        assertEquals("ko", phone.application.getSharedPreferences("data_language", Context.MODE_PRIVATE)
                .getString("language_value", ""));
        // The new activity's resources use the saved language.
        assertEquals("ko", recreated.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // Reopened on the recreated screen, the picker checks the saved choice.
        assertEquals(10, openLanguages(recreated).getCheckedItemPosition());
    }

    /** Taps the toolbar's language icon on the status tab: the picker's list. */
    private ListView openLanguages(MainActivity activity) {
        ViewGroup toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The first ImageButton among the toolbar's children is taken as the language icon.
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
                break;
            }
        }
        phone.idle(Duration.ofMillis(300));
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), 0);
        // A 2000-pixel height lays out enough children for item 10 to exist as a view.
        list.layout(0, 0, 1000, 2000);
        return list;
    }
}
