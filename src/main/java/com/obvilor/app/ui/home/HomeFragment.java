/*
 * Drives the home screen. HomeViewModel turns a device item into seven typed rows, and this
 * fragment mirrors each posted array into the inherited sourceData list shown by the adapter. A
 * placeholder device seeds the list at creation, and each later device from the inherited
 * mainModelView triggers a rebuild through onChanged. When the adapter creates a holder, a type
 * check picks its command: a ScanDeviceReceiver for the connect row, a ProItemReceiver for the
 * info row, a WriteItemReceiver for the temperature row, and a list refresh for the battery row.
 */
package com.obvilor.app.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.obvilor.app.BaseFragment;
import com.obvilor.app.R;
import com.obvilor.app.commands.ProItemReceiver;
import com.obvilor.app.commands.ScanDeviceReceiver;
import com.obvilor.app.commands.WriteItemReceiver;
import com.obvilor.app.data.type.IDeviceItem;
import com.obvilor.app.service.BluetoothManage;
import com.obvilor.app.service.IUpdateConnect;
import com.obvilor.app.ui.IPasswordTarget;
import com.obvilor.app.utils.ICommand;
import com.obvilor.app.utils.SourceProxy;
import com.obvilor.app.view.AlarmInfoView;
import com.obvilor.app.view.BatterInfoView;
import com.obvilor.app.view.BatterStatusView;
import com.obvilor.app.view.BatterValueView;
import com.obvilor.app.view.DeviceConnectView;
import com.obvilor.app.view.SingleBatteryView;
import com.obvilor.app.view.TemperInfoView;

public class HomeFragment extends BaseFragment implements SourceProxy.IAdapter.ViewBinder<SourceProxy.IItems, SourceProxy.SimpleViewHolder<SourceProxy.IItems>> {

    private HomeViewModel model;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        model= new ViewModelProvider(this).get(HomeViewModel.class);

        // IDeviceItem.Empty is used rather than null because HomeViewModel.update calls getters on
        // the item, and those calls would fail on null.
        model.update(IDeviceItem.Empty);

        model.getItems().observe(this, new Observer<SourceProxy.IItems[]>() {
            @Override
            public void onChanged(SourceProxy.IItems[] items) {
                sourceData.clear();
                sourceData.addItems(items);
                sourceData.update();
            }
        });

        mainModelView.getDevice().observe(this,this::onChanged );

        adapter = getBuilder().create();
        adapter.setViewBinder(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On each resume the host activity, if it implements IUpdateConnect, is told the current
        // connection. That connection may be null when nothing is connected.
        if(getActivity() instanceof IUpdateConnect) {
            ((IUpdateConnect) getActivity()).update(BluetoothManage.getInstance().getConnection() );
        }
    }

    public void onChanged(IDeviceItem item ) {
        model.update(item);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater,container,savedInstanceState);
    }

    /**
     * These are the same seven layout ids that HomeViewModel.update emits. Each row's layout id
     * selects the holder class created for it.
     */
    private SourceProxy.SimpleAdapter.Builder getBuilder() {
        SourceProxy.SimpleAdapter.Builder builder = new SourceProxy.SimpleAdapter.Builder(getContext());
        builder.addTypeClassItem(R.layout.device_connect_item, DeviceConnectView.class);
        builder.addTypeClassItem(R.layout.device_info, BatterInfoView.class);
        builder.addTypeClassItem(R.layout.device_voltage, BatterValueView.class);
        builder.addTypeClassItem(R.layout.device_status, BatterStatusView.class);
        builder.addTypeClassItem(R.layout.device_log_info, AlarmInfoView.class);
        builder.addTypeClassItem(R.layout.device_temp_info, TemperInfoView.class);
        builder.addTypeClassItem(R.layout.deivce_battery_item, SingleBatteryView.class);
        builder.setSource(sourceData);
        return builder;
    }

    @Override
    public void onCreateViewHolder(SourceProxy.SimpleViewHolder<SourceProxy.IItems> viewHolder) {
        if (viewHolder instanceof DeviceConnectView) {
            ((DeviceConnectView) viewHolder).setCommand(ICommand.SimpleCommand.setup(new ScanDeviceReceiver((AppCompatActivity) getActivity())));
        }

        // The holder is also cast to IPasswordTarget, so BatterInfoView has to implement that
        // interface or creating this holder throws ClassCastException.
        if(viewHolder instanceof  BatterInfoView){
            ((BatterInfoView) viewHolder).setCommand(ICommand.SimpleCommand.setup(new ProItemReceiver(getContext(), ((IPasswordTarget)viewHolder))));
        }

        if (viewHolder instanceof TemperInfoView) {
            TemperInfoView target = (TemperInfoView) viewHolder;
            target.setCommand(ICommand.SimpleCommand.setup(new WriteItemReceiver(getContext(), target)));
        }

        if (viewHolder instanceof SingleBatteryView) {
            ((SingleBatteryView) viewHolder).setCommand(ICommand.SimpleCommand.setup(new ICommand.IReceiver() {
                @Override
                public void action() {
                    // Any action from a battery row re-renders the whole list from sourceData,
                    // while unAction does nothing.
                    sourceData.update();
                }

                @Override
                public void unAction() {

                }
            }));
        }

    }

    @Override
    public void onBindViewHolder(SourceProxy.SimpleViewHolder<SourceProxy.IItems> viewHolder, SourceProxy.IItems item, int position) {

    }
}
