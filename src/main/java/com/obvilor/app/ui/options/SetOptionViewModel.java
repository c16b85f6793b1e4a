/*
 * Turns a connection's cached parameter map into the rows of the settings list and publishes them
 * through LiveData. setup parses the map into seven details objects on an io thread; updateItems
 * then wraps them with titles, icons and backgrounds on the main thread. update skips parsing and
 * wraps a given array directly. Each setup call and onCleared dispose the previous subscription,
 * so an older parse cannot deliver after a newer one starts.
 */
package com.obvilor.app.ui.options;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.obvilor.app.DetailsStyle;
import com.obvilor.app.R;
import com.obvilor.app.UIApplication;
import com.obvilor.app.data.IDetailsData;
import com.obvilor.app.ui.options.data.BluetoothItem;
import com.obvilor.app.ui.options.data.ControlItemData;
import com.obvilor.app.ui.options.data.CurrentInfoData;
import com.obvilor.app.ui.options.data.EquilibriumData;
import com.obvilor.app.ui.options.data.QuickInfoData;
import com.obvilor.app.ui.options.data.SystemData;
import com.obvilor.app.ui.options.data.TemperatureInfoData;
import com.obvilor.app.ui.options.data.VoltageInfoData;
import com.obvilor.app.utils.SourceProxy;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.Map;

public class SetOptionViewModel extends ViewModel {
    /**
     * Placeholder for each section, in the same order that createDetailsData builds and
     * updateItems reads by index: quick, voltage, temperature, current, equilibrium, system,
     * control.
     */
    public static final IDetailsData[] EMPTY_DATA_SET = new IDetailsData[]{
            QuickInfoData.Empty, VoltageInfoData.Empty, TemperatureInfoData.Empty, CurrentInfoData.Empty, EquilibriumData.Empty, SystemData.Empty, ControlItemData.Empty
    };

    private final MutableLiveData<SourceProxy.IItems[]> items = new MutableLiveData<>();

    /**
     * Subscription from the latest setup call, kept so a newer call or onCleared can cancel it
     * before it delivers.
     */
    private Disposable disposable;

    @Override
    protected void onCleared() {
        super.onCleared();
        this.disposeCurrentOperation();
    }

    public void setup(final Map<Short, Serializable> map) {
        this.disposeCurrentOperation();
        // Parsing runs on Schedulers.io and results arrive on the main thread. Any exception
        // thrown by a section's setup is replaced by EMPTY_DATA_SET, so the list still shows every
        // section.
        this.disposable = Observable.fromCallable(() -> this.createDetailsData(map))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn((error) -> EMPTY_DATA_SET)
                .subscribe(this::updateItems);
    }

    /**
     * This order is fixed: it must match EMPTY_DATA_SET and the indexes 0 to 6 that updateItems
     * reads.
     */
    private IDetailsData[] createDetailsData(final Map<Short, Serializable> map) {
        return new IDetailsData[]{
                QuickInfoData.setup(map),
                VoltageInfoData.setup(map),
                TemperatureInfoData.setup(map),
                CurrentInfoData.setup(map),
                EquilibriumData.setup(map),
                SystemData.setup(map),
                ControlItemData.setup(map)
        };
    }

    /**
     * Builds eight rows: a blank list_item row, then one setting_list_item row per section taking
     * data[0] to data[6]. The first and last sections get the top and bottom backgrounds so the
     * group draws as one block. A non-empty array must therefore hold at least seven entries. For
     * example, setup(map) ends with items[1] being the quick setup row holding
     * QuickInfoData.setup(map).
     */
    private void updateItems(IDetailsData[] data) {
        if (data == null || data.length == 0) data = EMPTY_DATA_SET;
        var context = UIApplication.getApplication();
        var arr = new SourceProxy.IItems[]{
                SourceProxy.SimpleItem.setup("", R.layout.list_item),
                createBluetoothItem(context.getString(R.string.quick_setup), R.drawable.ic_power, R.drawable.setting_item_bg_top, DetailsStyle.QuickSetup, data[0]),
                createBluetoothItem(context.getString(R.string.voltage_parameter), R.drawable.ic_voltage, R.drawable.setting_item_bg, DetailsStyle.Voltage, data[1]),
                createBluetoothItem(context.getString(R.string.temperature_parameter), R.drawable.icon_temp2, R.drawable.setting_item_bg, DetailsStyle.Temperature, data[2]),
                createBluetoothItem(context.getString(R.string.current_parameters), R.drawable.ic_current, R.drawable.setting_item_bg, DetailsStyle.Current, data[3]),
                createBluetoothItem(context.getString(R.string.equilibrium_parameters), R.drawable.ic_home_status_24dp, R.drawable.setting_item_bg, DetailsStyle.Equilibrium, data[4]),
                createBluetoothItem(context.getString(R.string.system_parameters), R.drawable.setting, R.drawable.setting_item_bg, DetailsStyle.System, data[5]),
                createBluetoothItem(context.getString(R.string.production_plate), R.drawable.icon_numcycles, R.drawable.setting_item_bg_bottom, DetailsStyle.Control, data[6])
        };
        // postValue hands the array to the main thread, so observers get it on a later loop pass
        // even when called there. If several arrive before delivery, only the last is dispatched.
        this.items.postValue(arr);
    }

    private BluetoothItem createBluetoothItem(String title, int icons, int viewStyle, DetailsStyle style, IDetailsData data) {
        return BluetoothItem.setup(title, R.layout.setting_list_item, icons, viewStyle, style, data);
    }


    /**
     * Disposes only a subscription still running; a finished one is left in place until the next
     * setup replaces it.
     */
    private void disposeCurrentOperation() {
        if (this.disposable != null && !this.disposable.isDisposed()) {
            this.disposable.dispose();
            this.disposable = null;
        }
    }

    public LiveData<SourceProxy.IItems[]> getItems() {
        return this.items;
    }

    /**
     * Null or empty input falls back to EMPTY_DATA_SET. Unlike setup, no parsing or background
     * work is done.
     */
    public void update(IDetailsData[] data) {
        var arr = EMPTY_DATA_SET;
        if (data != null && data.length > 0) {
            arr = data;
        }
        this.updateItems(arr);
    }
}
