/*
 * Binds a titled value row whose box reflects a status code. On each bind the box is reset to
 * enabled and unselected. Status 1 then selects it and status 2 disables it, while any other code
 * keeps the reset state.
 */
package com.obvilor.app.view;

import android.view.View;
import android.widget.TextView;

import com.obvilor.app.R;
import com.obvilor.app.utils.SourceProxy;

public class BatteryInfoItemView extends SourceProxy.SimpleViewHolder<SourceProxy.SimpleItem> {
    TextView textView1 = (TextView) findViewById(R.id.text1);
    TextView textView2 = (TextView) findViewById(R.id.text2);
    View boxView = findViewById(R.id.linearLayout);
    public BatteryInfoItemView(View itemView) {
        super(itemView);
    }

    @Override
    public void setData(SourceProxy.SimpleItem data) {
        super.setData(data);
        textView1.setText(data.getTitle());
        textView2.setText(data.getData().toString());
        boxView.setSelected(false);
        boxView.setEnabled(true);
        if (data.getStatus() == 1) {
            boxView.setSelected(true);
        } else if (data.getStatus() == 2) {
            boxView.setEnabled(false);
        }
    }
}
