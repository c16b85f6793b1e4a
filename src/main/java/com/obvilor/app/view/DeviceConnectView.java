/*
 * Shows a device's name and connection state, with two buttons that drive an injected command. A
 * bound IDeviceInfo selects the text when its status is positive; any other payload shows the item
 * title instead.
 */
package com.obvilor.app.view;

import android.view.View;
import android.widget.TextView;

import com.obvilor.app.R;
import com.obvilor.app.data.type.IDeviceInfo;
import com.obvilor.app.utils.ICommand;
import com.obvilor.app.utils.SourceProxy;

public class DeviceConnectView extends SourceProxy.SimpleViewHolder<SourceProxy.IItems> implements ICommand.ITargetInvoker {

    public DeviceConnectView(View itemView) {
        super(itemView);
        findViewById(R.id.button).setOnClickListener(this::onClick);
        findViewById(R.id.scan_button).setOnClickListener(this::onClick);
    }

    private TextView textView = (TextView) findViewById(R.id.text);

    @Override
    public void setData(SourceProxy.IItems data) {
        super.setData(data);
        if(data.getData() instanceof IDeviceInfo){
            IDeviceInfo deviceInfo = (IDeviceInfo)data.getData();
            textView.setSelected(deviceInfo.getStatus()>0);
            textView.setText(deviceInfo.getName());
        }else{
            textView.setText(data.getTitle());
        }
    }

    private ICommand command;

    /**
     * R.id.button calls execute, and any other view, here the scan button, calls undo. With no
     * command set, clicks do nothing.
     */
    public void onClick(View view) {
        if (command != null) {
            if (view.getId() == R.id.button) {
                command.execute();
            } else {
                command.undo();
            }
        }
    }

    @Override
    public void setCommand(ICommand command) {
        this.command = command;
    }
}
