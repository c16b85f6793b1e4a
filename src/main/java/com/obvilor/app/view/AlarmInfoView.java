/*
 * Binds a list row to alarm data, showing three alarm messages in three text views. setData keeps
 * the item through the base class, then update writes the warning, AFE and battery messages. Any
 * payload that is not an IAlarmInfo is shown as IAlarmInfo.Empty, so a reused row never keeps
 * texts from its previous item.
 */
package com.obvilor.app.view;

import android.view.View;
import android.widget.TextView;

import com.obvilor.app.R;
import com.obvilor.app.data.type.IAlarmInfo;
import com.obvilor.app.utils.SourceProxy;

public class AlarmInfoView extends SourceProxy.SimpleViewHolder<SourceProxy.IItems> {
    private final TextView textView1 = (TextView) findViewById(R.id.text1);
    private final TextView textView2 = (TextView) findViewById(R.id.text2);
    private final TextView textView3 = (TextView) findViewById(R.id.text3);

    public AlarmInfoView(View itemView) {
        super(itemView);
    }

    @Override
    public void setData(SourceProxy.IItems data) {
        super.setData(data);
        if (data.getData() instanceof IAlarmInfo) {
            update((IAlarmInfo) data.getData());
        } else {
            // 处理其他类型的数据
            update(IAlarmInfo.Empty);
        }
    }

    private void update(IAlarmInfo data) {
        textView1.setText(data.getWarnMessage());
        textView2.setText(data.getAFEMessage());
        textView3.setText(data.getBatteryMessage());
    }
}
