/*
 * Publishes the screen's row array through LiveData and rebuilds it from the device's cached
 * register map. setup parses that map on an RxJava io thread, swaps any error for EMPTY_DATA_SET
 * and posts rows on the main thread. update posts given data straight away. One disposable is
 * shared, so a new setup, an update or onCleared cancels any parse still pending.
 */
package com.obvilor.app.ui.my;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.obvilor.app.DetailsStyle;
import com.obvilor.app.R;
import com.obvilor.app.UIApplication;
import com.obvilor.app.data.IDetailsData;
import com.obvilor.app.ui.my.data.BatteryInfoData;
import com.obvilor.app.ui.my.data.FirmwareData;
import com.obvilor.app.ui.my.data.PassInfoData;
import com.obvilor.app.ui.my.data.ServiceData;
import com.obvilor.app.ui.options.data.BluetoothItem;
import com.obvilor.app.utils.SourceProxy.IItems;
import com.obvilor.app.utils.SourceProxy.SimpleItem;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.Map;

public class MyViewModel extends ViewModel {
	private final MutableLiveData<IItems[]> items;
	private Disposable disposable;

	public MyViewModel() {
		items = new MutableLiveData<>();
	}

	/**
	 * Always builds five rows in this order: blank spacer, battery, firmware, server, password.
	 * data must hold at least three entries, indexed 0 battery, 1 firmware, 2 password. The server
	 * row ignores data and rereads saved preferences on every call.
	 */
	private void updateItems(IDetailsData[] data) {
		IItems[] res = new IItems[]{
				SimpleItem.setup("", R.layout.list_item),
				BluetoothItem.setup(UIApplication.getApplication().getString(R.string.battery_information),
						R.layout.setting_list_item, R.drawable.icon_battery, R.drawable.setting_item_bg_top, DetailsStyle.Battery, data[0]),
				BluetoothItem.setup(UIApplication.getApplication().getString(R.string.firmware_update),
						R.layout.setting_list_item, R.drawable.ic_system_update, R.drawable.setting_item_bg, DetailsStyle.FirmwareUpdate, data[1]),
				BluetoothItem.setup(UIApplication.getApplication().getString(R.string.server_ip_settings),
						R.layout.setting_list_item, R.drawable.ic_power, R.drawable.setting_item_bg, DetailsStyle.SERVICE,
						ServiceData.setup(UIApplication.getApplication())),
				BluetoothItem.setup(UIApplication.getApplication().getString(R.string.password_change),
						R.layout.setting_list_item, R.drawable.setting, R.drawable.setting_item_bg_bottom, DetailsStyle.PASSWORD, data[2])
		};
		// postValue works from any thread; if several posts land before the main thread runs, only
		// the last is delivered.
		items.postValue(res);
	}

	private void disposeCurrentOperation() {
		if (disposable != null && !disposable.isDisposed()) {
			disposable.dispose();
			disposable = null;
		}
	}

	public void setup(Map<Short, Serializable> data) {
		disposeCurrentOperation();
		// onErrorReturn sits after observeOn, so an exception thrown while parsing reaches the
		// subscriber as placeholder rows instead of an error.
		disposable = Observable.fromCallable(() -> createDetailsData(data))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.onErrorReturn((t) -> EMPTY_DATA_SET)
				.subscribe(this::updateItems);
	}

	/**
	 * The order here must match the indices updateItems reads.
	 */
	private IDetailsData[] createDetailsData(Map<Short, Serializable> data) {
		return new IDetailsData[]{
				BatteryInfoData.setup(data),
				FirmwareData.setup(data),
				PassInfoData.setup(data)
		};
	}

	/**
	 * Shared static placeholders, reused on every disconnected resume and on parse failure.
	 */
	public static final IDetailsData[] EMPTY_DATA_SET = new IDetailsData[]{
			BatteryInfoData.Empty,
			FirmwareData.Empty,
			PassInfoData.Empty
	};

	public LiveData<IItems[]> getItems() {
		return items;
	}

	public void update(IDetailsData[] detailsData) {
		// Cancels a pending parse, so its older result cannot replace these rows.
		disposeCurrentOperation();
		updateItems(detailsData);
	}

	@Override
	protected void onCleared() {
		// Stops a pending parse from posting rows after the model is gone.
		disposeCurrentOperation();
	}
}
