/*
 * Binds a device summary row to an IDeviceItem: versions, battery count, time, capacity, a second
 * count and a state-of-charge gauge, plus a button that runs an injected command. setData unwraps
 * the item, or IDeviceItem.Empty, and update fills every view. The percentage text and the gauge
 * label depend on the reported capacities and on whether the hosting context is an IVersion in pro
 * mode. The same bound item answers getPassword.
 */
package com.obvilor.app.view;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obvilor.app.R;
import com.obvilor.app.data.type.IDeviceItem;
import com.obvilor.app.ui.IPasswordTarget;
import com.obvilor.app.ui.IVersion;
import com.obvilor.app.utils.ICommand;
import com.obvilor.app.utils.SourceProxy;

import java.util.Locale;

public class BatterInfoView extends SourceProxy.SimpleViewHolder<SourceProxy.IItems> implements IPasswordTarget, ICommand.ITargetInvoker {
    private final TextView textView1 = (TextView) findViewById(R.id.text1);
    private final TextView textView2 = (TextView) findViewById(R.id.text2);
    private final TextView textView3 = (TextView) findViewById(R.id.text3);
    private final TextView textView4 = (TextView) findViewById(R.id.text4);
    private final TextView textView5 = (TextView) findViewById(R.id.text5);
    private final TextView textView6 = (TextView) findViewById(R.id.text6);
    private final TextView time = (TextView) findViewById(R.id.time);
    private final SocGaugeView progress = (SocGaugeView) findViewById(R.id.soc_view);
    private final View contentBox = findViewById(R.id.content_box);

    private final Button button;

    public BatterInfoView(View itemView) {
        super(itemView);
        // The extra details box starts hidden, and only update can reveal it, for a pro IVersion
        // context.
        contentBox.setVisibility(View.GONE);
        button = (Button) findViewById(R.id.button);
        // The layout may lack a button, and then no click handling is wired. When it has one, a
        // click runs the command stored by setCommand.
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    command.execute();
                }
            });
        }
    }

    @Override
    public void setData(SourceProxy.IItems data) {
        super.setData(data);
        if (data.getData() instanceof IDeviceItem) {
            update((IDeviceItem) data.getData());
        } else {
            update(IDeviceItem.Empty);
        }
    }

    private void update(IDeviceItem data) {
        textView1.setText(data.getDevice().getDeviceVersion());
        textView2.setText(data.getDevice().getBatteryVersion());
        textView3.setText("" + data.getDevice().getBatteryCount());
        time.setText(data.getDevice().getTime());
        // Capacity is divided by 1000 before the AH unit is appended.
        textView4.setText((data.getBattery().getCapacity() / 1000) + " AH");
        textView5.setText("" + data.getDevice().getBatteryForCount());
        textView6.setText(data.getBattery().getSoc() + "%");
        //电池电量显示
        progress.setValue(data.getBattery().getSoc());
        // Replaces the SOC text with totalCapacity as a percentage of capacity, with one decimal
        // and a dot separator from Locale.US. For example, 45000 over 60000 gives 75.0%. If either
        // value is zero the SOC text set above stays, and any exception shows 0%.
        try {
            if (data.getBattery().totalCapacity() != 0 && data.getBattery().getCapacity() != 0) {
                double value = ((double) data.getBattery().totalCapacity() / (double) data.getBattery().getCapacity()) * 100.0;
                String result = String.format(Locale.US, "%.1f", value);
                textView6.setText(result + "%");
            }
        } catch (Exception e) {
            textView6.setText("0%");
        }
        // In an IVersion context the gauge label and details box follow the pro flag. Pro shows
        // totalCapacity divided by 1000, so 45000 gives "45.0", and reveals the box. Otherwise the
        // label is cleared and the box hidden. Any other context always gets the capacity label.
        if (itemView.getContext() instanceof IVersion) {
            if (((IVersion) itemView.getContext()).isPro()) {
                contentBox.setVisibility(View.VISIBLE);
                try {
                    double result = (double) data.getBattery().totalCapacity() / 1000.0;
                    progress.setText(String.format(Locale.US, "%.1f", result));
                } catch (Exception e) {
                    progress.setText("0");
                }
            } else {
                progress.setText("");
                contentBox.setVisibility(View.GONE);
            }
        } else {
            try {
                double result = (double) data.getBattery().totalCapacity() / 1000.0;
                progress.setText(String.format(Locale.US, "%.1f", result));
                progress.setText("" + (result));
            } catch (Exception e) {
                progress.setText("0");
            }
        }

    }

    @Override
    public String getPassword() {
        if (data.getData() instanceof IDeviceItem) {
            return ((IDeviceItem) data.getData()).getPassword();
        }
        return "";
    }

    private ICommand command;

    @Override
    public void setCommand(ICommand command) {
        this.command = command;
    }
}
