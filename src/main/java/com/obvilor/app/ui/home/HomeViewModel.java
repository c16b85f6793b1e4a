/*
 * Converts one device item into the fixed seven-row list of the home screen and publishes it
 * through LiveData for HomeFragment to display.
 */
package com.obvilor.app.ui.home;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.obvilor.app.R;
import com.obvilor.app.data.type.IDeviceItem;
import com.obvilor.app.utils.SourceProxy;

public class HomeViewModel extends ViewModel {
    private final MutableLiveData<SourceProxy.IItems[]> items = new MutableLiveData<>();

    public HomeViewModel() {

    }


    public void update(IDeviceItem item) {
        // Row order is fixed, and getBattery feeds three of the rows: voltage, status and the
        // battery list. The item must be non-null, since every row calls a getter on it.
        SourceProxy.IItems[] temp = new SourceProxy.IItems[]{
                (SourceProxy.SimpleItem.setup("", R.layout.device_connect_item, item.getDevice())),
                (SourceProxy.SimpleItem.setup("", R.layout.device_info, item)),
                (SourceProxy.SimpleItem.setup("", R.layout.device_voltage, item.getBattery())),
                (SourceProxy.SimpleItem.setup("", R.layout.device_status, item.getBattery())),
                (SourceProxy.SimpleItem.setup("", R.layout.device_log_info, item.getAlarm())),
                (SourceProxy.SimpleItem.setup("", R.layout.device_temp_info, item.getTemp())),
                (SourceProxy.SimpleItem.setup("", R.layout.deivce_battery_item, item.getBattery()))
        };
        // postValue lets this run off the main thread. If several posts land before the main
        // thread runs, observers see only the last array.
        items.postValue(temp);
    }

    public LiveData<SourceProxy.IItems[]> getItems() {
        return items;
    }
}
