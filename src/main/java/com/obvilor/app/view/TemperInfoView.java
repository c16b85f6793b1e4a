/*
 * Binds a temperature item to four readouts (three battery values and the MOS value) and a toggle
 * button, and acts as a write target for the function-config register. setData takes the item's
 * ITemperature, or ITemperature.Empty, and passes it to update, which also sets the button's label
 * and visibility from the status. A click runs the injected command. The command side then reads
 * getSendCmd, getLength, getValue and getMessage to build the write, and getValue builds its bytes
 * from the item bound at that moment.
 */
package com.obvilor.app.view;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obvilor.app.MainActivity;
import com.obvilor.app.R;
import com.obvilor.app.data.Adders;
import com.obvilor.app.data.type.ITemperature;
import com.obvilor.app.ui.IWriteTarget;
import com.obvilor.app.utils.FunctionConfig;
import com.obvilor.app.utils.ICommand;
import com.obvilor.app.utils.SourceProxy;

public class TemperInfoView extends SourceProxy.SimpleViewHolder<SourceProxy.IItems> implements IWriteTarget, View.OnClickListener {
    /**
     * Holds the last register bytes built by getValue. It starts as an empty array and is returned
     * unchanged when the bound data cannot produce new bytes.
     */
    private byte[] bytes = new byte[0];
    private final TextView textView1 = (TextView) findViewById(R.id.text1);
    private final TextView textView2 = (TextView) findViewById(R.id.text2);
    private final TextView textView3 = (TextView) findViewById(R.id.text3);
    private final TextView textView4 = (TextView) findViewById(R.id.text4);
    private final Button button = (Button) findViewById(R.id.button);
    private ICommand command;

    public TemperInfoView(View itemView) {
        super(itemView);
        button.setOnClickListener(this);
    }

    @Override
    public void setData(SourceProxy.IItems iItems) {
        super.setData(iItems);
        // Any data that is not an ITemperature is shown through ITemperature.Empty, so a recycled
        // holder never keeps the previous item's readings.
        if (iItems.getData() instanceof ITemperature) update((ITemperature) iItems.getData());
        else update(ITemperature.Empty);
    }

    private void update(ITemperature temperature) {
        textView1.setText(temperature.getBattery1());
        textView2.setText(temperature.getBattery2());
        textView3.setText(temperature.getBattery3());
        textView4.setText(temperature.getMos());
        // Status -1 hides the button. Status 0 shows the off label. Any other value shows the on
        // label and replaces the battery readouts with dashes.
        if (temperature.getStatus() == -1) button.setVisibility(View.GONE);
        else {
            if (temperature.getStatus() == 0) button.setText(R.string.Temp_control_off);
            else {
                // MOS_CTL开，MOS进入加热状态，加热过程中，不监测温度，不恢复。
                textView1.setText("--");
                textView2.setText("--");
                textView3.setText("--");
                button.setText(R.string.temp_control_on);
            }
            button.setVisibility(View.VISIBLE);
        }

        // Non-pro builds never see the button, whatever the status branch above decided.
        if (!MainActivity.isPro) button.setVisibility(View.GONE);
    }

    @Override
    public short getSendCmd() {
        return Adders.Category.READ_WRITE_FUNCTION_CONFIG.getCode();
    }

    @Override
    public int getLength() {
        return 1;
    }

    @Override
    public byte[] getValue() {
        if (data.getData() instanceof ITemperature) {
            ITemperature temperature = ((ITemperature) data.getData());
            final byte[] bytes1 = temperature.getValue();
            // Only a two-byte value is decoded into a FunctionConfig. Its reserved9 flag is set
            // true exactly when status is 0, and then the register bytes are encoded again.
            if (bytes1.length == 2) {
                FunctionConfig config = new FunctionConfig(bytes1);
                config.setReserved9(temperature.getStatus() == 0);
                Log.d("TemperInfoView", config.toString());
                bytes = config.getRegisterBytes();
            }
        }
        return bytes;
    }

    @Override
    public String getMessage() {
        return itemView.getContext().getString(R.string.set_temp_on_off);
    }

    @Override
    public void setCommand(ICommand command) {
        this.command = command;
    }

    @Override
    public void onClick(View v) {
        if (this.command != null) this.command.execute();
    }
}
