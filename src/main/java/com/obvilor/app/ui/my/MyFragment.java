/*
 * Drives the settings-style screen whose rows come from MyViewModel. onCreate subscribes to the
 * model's row array and builds an adapter over sourceData. Each onResume refreshes the model from
 * the Bluetooth connection's cached info when connected, or from placeholder data when not.
 * Holders that can take a command get one that opens ContentsActivity with the tapped row's title,
 * style and details.
 */
package com.obvilor.app.ui.my;

import android.os.Bundle;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.obvilor.app.BaseFragment;
import com.obvilor.app.ContentsActivity;
import com.obvilor.app.R;
import com.obvilor.app.service.BluetoothManage;
import com.obvilor.app.ui.my.data.FirmwareData;
import com.obvilor.app.ui.options.data.BluetoothItem;
import com.obvilor.app.utils.ICommand;
import com.obvilor.app.utils.ICommand.SimpleCommand;
import com.obvilor.app.utils.SourceProxy.IAdapter;
import com.obvilor.app.utils.SourceProxy.IItems;
import com.obvilor.app.utils.SourceProxy.SimpleAdapter;
import com.obvilor.app.utils.SourceProxy.SimpleViewHolder;
import com.obvilor.app.view.ServiceAdderView;
import com.obvilor.app.view.SettingViewHolder;

public class MyFragment extends BaseFragment implements IAdapter.ViewBinder<IItems, SimpleViewHolder<IItems>> {

	private MyViewModel model;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		model = new ViewModelProvider(this).get(MyViewModel.class);
		// The fragment is the lifecycle owner, so LiveData only delivers while it is started; the
		// adapter built below therefore exists before the first callback runs.
		model.getItems().observe(this, new Observer<IItems[]>() {
			@Override
			public void onChanged(IItems[] items) {
				// Each emission replaces the whole list rather than appending, so repeated
				// refreshes never duplicate rows.
				sourceData.clear();
				sourceData.addItems(items);
				sourceData.update();
			}
		});

		adapter = getBuilder().create();
		adapter.setViewBinder(this);
	}

	private SimpleAdapter.Builder getBuilder() {
		SimpleAdapter.Builder builder = new SimpleAdapter.Builder(getContext());
		// These two layout ids are the ones MyViewModel assigns to its rows, so each row gets the
		// matching holder class.
		builder.addTypeClassItem(R.layout.setting_list_item, SettingViewHolder.class);
		builder.addTypeClassItem(R.layout.list_item, SimpleViewHolder.class);
		builder.setSource(sourceData);
		return builder;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The static flag is shared with ServiceAdderView and is cleared before the call, so one
		// saved server change triggers one updateService.
		if (ServiceAdderView.IS_UPDATE) {
			ServiceAdderView.IS_UPDATE = false;
			mainModelView.updateService();
		}
		if (mainModelView.isConnect() && !mainModelView.isUpdate()) {
			mainModelView.update();
		}

		// When there is no connection, or it is not connected, the rows still appear, filled from
		// the shared placeholder set.
		if (BluetoothManage.getInstance().getConnection() != null
				&& BluetoothManage.getInstance().getConnection().isConnection()) {
			model.setup(BluetoothManage.getInstance().getConnection().getCacheInfo());
		} else {
			model.update(MyViewModel.EMPTY_DATA_SET);
		}
	}

	@Override
	public void onCreateViewHolder(SimpleViewHolder<IItems> holder) {
		// Holders that do not implement ITargetInvoker get no command.
		if (holder instanceof ICommand.ITargetInvoker) {
			ICommand command = SimpleCommand.setup(new ICommand.IReceiver() {
				@Override
				public void action() {
					if (holder.getData() instanceof BluetoothItem) {
						BluetoothItem data = (BluetoothItem) holder.getData();
						if (data.getDetailsData() != null) {
							// Rows with null details do nothing. Firmware rows first stop
							// mainModelView while it is connected; every other row opens its
							// details directly.
							if (data.getDetailsData() instanceof FirmwareData) {
								if (mainModelView.isConnect()) {
									mainModelView.stop();
								}
							}
							ContentsActivity.start(getContext(), data.getTitle(), data.getStyle(), data.getDetailsData());
						}
					}
				}

				@Override
				public void unAction() {

				}
			});
			((ICommand.ITargetInvoker) holder).setCommand(command);
		}
	}

	@Override
	public void onBindViewHolder(SimpleViewHolder<IItems> holder, IItems data, int position) {

	}
}
