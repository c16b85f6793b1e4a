/*
 * Shows one cell voltage in a list row: its number as "No." plus the index, and its value divided
 * by 1000 with three decimals and a V suffix, so 3275 becomes "3.275V". The text is coloured with
 * the cell's color. Payloads that are not ISingleVoltage leave the views untouched.
 */
package com.obvilor.app.view;

import android.view.View;
import android.widget.TextView;

import com.obvilor.app.R;
import com.obvilor.app.data.type.ISingleVoltage;
import com.obvilor.app.utils.SourceProxy;

public class DeviceBatteryView extends SourceProxy.SimpleViewHolder<SourceProxy.IItems> {
    private final TextView textView1 = (TextView) findViewById(R.id.text1);
    private final TextView textView2 = (TextView) findViewById(R.id.text2);

    public DeviceBatteryView(View itemView) {
        super(itemView);
    }

    @Override
    public void setData(SourceProxy.IItems data) {
        super.setData(data);
        if (data.getData() instanceof ISingleVoltage) {
            ISingleVoltage cell = (ISingleVoltage) data.getData();
            textView1.setText("No."+cell.getIndex());
            textView2.setText(String.format("%.3fV", (float) cell.getValue() / 1000.0));
            textView2.setTextColor(cell.getColor());
        }
    }
}
