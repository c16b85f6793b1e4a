/*
 * Shows up to three title strings from an item's String[] data in a row of text views, and marks
 * the row's container selected when the item's status is 1. Each bind clears all three labels
 * first, so data that is not a String[] leaves them blank.
 */
package com.obvilor.app.view;

import android.view.View;
import android.widget.TextView;

import com.obvilor.app.R;
import com.obvilor.app.utils.SourceProxy;

public class TabTitleView extends SourceProxy.SimpleViewHolder<SourceProxy.IItems> {
    private final TextView[] textViews = new TextView[]{
            (TextView) findViewById(R.id.text1),
            (TextView) findViewById(R.id.text2),
            (TextView) findViewById(R.id.text3)
    };
    private final View box_view;

    public TabTitleView(View itemView) {
        super(itemView);
        box_view = findViewById(R.id.linearLayout);
    }

    @Override
    public void setData(SourceProxy.IItems iItems) {
        super.setData(iItems);
        // Clearing first stops a recycled holder from keeping titles of an earlier item: with a
        // two-title array, the third label ends up empty.
        for (TextView textView : textViews) {
            if (textView != null) textView.setText("");
        }
        box_view.setSelected(iItems.getStatus() == 1);
        if (iItems.getData() instanceof String[]) {
            String[] titles = (String[]) iItems.getData();
            for (int i = 0; i < titles.length; i++) {
                TextView view = textViews[i];
                if (view != null) view.setText(titles[i]);
            }
        }
    }
}
