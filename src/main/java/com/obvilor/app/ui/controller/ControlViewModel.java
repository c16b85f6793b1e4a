/*
 * Builds the three-row list for the controller screen and publishes it through LiveData. update
 * reads the device password from the active connection's cached data and hands it to both
 * ControlItem rows. getItems exposes the result to the observing fragment.
 */
package com.obvilor.app.ui.controller;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.obvilor.app.R;
import com.obvilor.app.data.Adders;
import com.obvilor.app.data.BufferDataParser;
import com.obvilor.app.data.type.IDeviceItem;
import com.obvilor.app.service.BluetoothManage;
import com.obvilor.app.utils.SourceProxy;

public class ControlViewModel extends ViewModel {
    private final MutableLiveData<SourceProxy.IItems[]> items = new MutableLiveData<>();

    public ControlViewModel() {

    }

    /**
     * The argument is never read. The rows depend only on the connection state at the moment this
     * runs.
     */
    public void update(IDeviceItem item) {
        BluetoothManage.DeviceConnection connection = BluetoothManage.getInstance().getConnection();
        // The password falls back to the literal "0000" in three cases: there is no connection,
        // its cache is empty, or the parsed value comes back empty.
        String pwd = "0000";
        if (connection!=null&&!BluetoothManage.getInstance().getConnection().getCacheInfo().isEmpty()) {
            pwd = BufferDataParser.getPassValue(BluetoothManage.getInstance().getConnection().getCacheInfo(), Adders.Category.BMS_PASSWORD.getCode());
        }
        if(pwd.isEmpty()){
            pwd = "0000";
        }
        SourceProxy.IItems[] temp = new SourceProxy.IItems[]{
                (SourceProxy.SimpleItem.setup("", R.layout.list_item)),
                (ControlItem.setup(R.layout.collteroller_list_off, new short[]{6, 7, 8, 3, 4, 5},pwd)),
                (ControlItem.setup(R.layout.controller_button, new short[]{1, 0, 2},pwd))
        };
        items.postValue(temp);
    }

    public LiveData<SourceProxy.IItems[]> getItems() {
        return items;
    }
}
