/*
 * Starts the app with no device powered on and checks the first screen: a four-item bottom
 * navigation from the status tab to the My tab, the status title, a status list of more than one
 * row and the not-connected text.
 */
package com.obvilor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Menu;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;

public class MainActivityTest extends PhoneRun {
    @Test
    public void startsOnTheStatusTabWithItsRows() {
        MainActivity activity = phone.start();

        Menu menu = ((BottomNavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        assertEquals(4, menu.size());
        assertEquals(R.id.navigation_status, menu.getItem(0).getItemId());
        assertEquals(R.id.navigation_my, menu.getItem(3).getItemId());
        assertEquals(activity.getString(R.string.title_status), activity.getTitle().toString());

        RecyclerView rows = activity.findViewById(R.id.recyclerView);
        assertTrue(rows.getAdapter().getItemCount() > 1);
        // No device is created in this test, so the status rows can only show the not-connected
        // text.
        assertTrue(phone.texts().contains(activity.getString(R.string.device_not_connected)));
    }
}
