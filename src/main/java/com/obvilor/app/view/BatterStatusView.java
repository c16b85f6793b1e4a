/*
 * Shows six battery status flags as the selected and enabled states of six text views. setData
 * unwraps an IBatteryInfo or falls back to IBatteryInfo.Empty. update clears every view's
 * selection, then maps each status code onto its view through checkStatus.
 */
package com.obvilor.app.view;

import android.view.View;
import android.widget.TextView;

import com.obvilor.app.R;
import com.obvilor.app.data.type.IBatteryInfo;
import com.obvilor.app.utils.SourceProxy;

public class BatterStatusView extends SourceProxy.SimpleViewHolder<SourceProxy.IItems> {
    private final TextView textView1 = (TextView) findViewById(R.id.text1);
    private final TextView textView2 = (TextView) findViewById(R.id.text2);
    private final TextView textView3 = (TextView) findViewById(R.id.text3);
    private final TextView textView4 = (TextView) findViewById(R.id.text4);
    private final TextView textView5 = (TextView) findViewById(R.id.text5);
    private final TextView textView6 = (TextView) findViewById(R.id.text6);

    public BatterStatusView(View itemView) {
        super(itemView);
    }

    @Override
    public void setData(SourceProxy.IItems data) {
        super.setData(data);
        if (data.getData() instanceof IBatteryInfo) {
            update((IBatteryInfo) data.getData());
        } else {
            update(IBatteryInfo.Empty);
        }
    }

    private void update(IBatteryInfo data) {
        // Selection is cleared on every bind so a reused row carries no highlight from an earlier
        // item; the enabled state is left to checkStatus.
        textView1.setSelected(false);
        textView2.setSelected(false);
        textView3.setSelected(false);
        textView4.setSelected(false);
        textView5.setSelected(false);
        textView6.setSelected(false);
        // Status entries are not in view order: entries 0, 1 and 2 go to views 1, 3 and 5, and
        // entries 3, 4 and 5 go to views 2, 4 and 6. An empty status array leaves all views
        // unselected.
        if (data.getStatusInfo().length > 0) {
            int status_0 = data.getStatusInfo()[0];
            int status_1 = data.getStatusInfo()[1];
            int status_2 = data.getStatusInfo()[2];
            int status_3 = data.getStatusInfo()[3];
            int status_4 = data.getStatusInfo()[4];
            int status_5 = data.getStatusInfo()[5];
            checkStatus(status_0, textView1);
            checkStatus(status_1, textView3);
            checkStatus(status_2, textView5);
            checkStatus(status_3, textView2);
            checkStatus(status_4, textView4);
            checkStatus(status_5, textView6);
        }
    }

    /**
     * Maps one status code to a view: -1 gives enabled and unselected, 0 gives disabled and
     * unselected, and 1 gives selected and enabled. Any other code leaves the view as update last
     * set it.
     */
    private void checkStatus(int status, TextView textView) {
        if (status == -1) {
            textView.setSelected(false);
            textView.setEnabled(true);
        } else if (status == 0) {
            textView.setSelected(false);
            textView.setEnabled(false);
        } else if (status == 1) {
            textView.setSelected(true);
            textView.setEnabled(true);
        }
    }
}
