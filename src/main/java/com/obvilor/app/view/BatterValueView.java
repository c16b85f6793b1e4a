/*
 * Shows six battery measurements as formatted texts, with an extra box visible only in pro mode.
 * setData reads the pro flag from the context when it is an IVersion, and treats it as false
 * otherwise, then sets the box's visibility. update then formats the voltages array of the
 * IBatteryInfo, or of IBatteryInfo.Empty, into the six text views.
 */
package com.obvilor.app.view;

import android.view.View;
import android.widget.TextView;

import com.obvilor.app.R;
import com.obvilor.app.data.type.IBatteryInfo;
import com.obvilor.app.ui.IVersion;
import com.obvilor.app.utils.SourceProxy;

public class BatterValueView extends SourceProxy.SimpleViewHolder<SourceProxy.IItems> {
    private final TextView textView1 = (TextView) findViewById(R.id.text1);
    private final TextView textView2 = (TextView) findViewById(R.id.text2);
    private final TextView textView3 = (TextView) findViewById(R.id.text3);
    private final TextView textView4 = (TextView) findViewById(R.id.text4);
    private final TextView textView5 = (TextView) findViewById(R.id.text5);
    private final TextView textView6 = (TextView) findViewById(R.id.text6);
    private final View content_box = findViewById(R.id.content_box);
    public BatterValueView(View itemView) {
        super(itemView);
    }

    @Override
    public void setData(SourceProxy.IItems data) {
        super.setData(data);
        boolean isPro =false;
        if (itemView.getContext() instanceof IVersion) {
            isPro = ((IVersion) itemView.getContext()).isPro();
        }
        content_box.setVisibility(isPro?View.VISIBLE:View.GONE);
        if (data.getData() instanceof IBatteryInfo) {
            update((IBatteryInfo) data.getData());
        } else {
            update(IBatteryInfo.Empty);
        }
    }

    private void update(IBatteryInfo data) {

        // Placeholder texts are written first on every bind, so an array that is not exactly six
        // long shows dashes instead of stale values.
        textView1.setText("-V");
        textView2.setText("-A");
        textView3.setText("-V");
        textView4.setText("-V");
        textView5.setText("-V");
        textView6.setText("-");
        if (data.getVoltages().length == 6) {
            String text1 = getValue(data.getVoltages(), 0)+"V";
            textView1.setText(text1);
            // Entry 1 is divided by 1000 and shown with two decimals, so 1500 becomes "1.50A".
            double current = getValue(data.getVoltages(), 1)/1000.0;
            String text2 = String.format("%.2fA",current);
            textView2.setText(text2);
            String text3 = String.format("%.3fW", getValue(data.getVoltages(), 2));
            textView3.setText(text3);
            // Entries 3 and 4 are formatted directly with three decimals rather than going through
            // getValue.
            String text4 = String.format("%.3fV", data.getVoltages()[3]);
            textView4.setText(text4);
            String text5 = String.format("%.3fV", data.getVoltages()[4]);
            textView5.setText(text5);
            String text6 = getValue(data.getVoltages(), 5)+"V";
            textView6.setText(text6);
        }
    }

    /**
     * Rounds to three decimals by scaling by 1000, rounding and scaling back, so 3.14159 becomes
     * 3.142. A missing index or a null array yields 0.0 instead of throwing.
     */
    private double getValue(double[] doubles, int index) {
        try {
            return Math.round(doubles[index] * 1000.0) / 1000.0;
        } catch (ArrayIndexOutOfBoundsException | NullPointerException e) {
            return 0.0;
        }
    }
}
