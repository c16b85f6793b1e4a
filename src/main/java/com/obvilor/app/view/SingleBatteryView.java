/*
 * A row that nests a four-column RecyclerView of cells inside the outer list. The constructor
 * builds an adapter over the row's own SimpleSourceData. setData refills that source from the
 * item's battery info and calls update. Every click, on the row or on a cell, ends in the same
 * onClick and the injected command.
 */
package com.obvilor.app.view;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvilor.app.R;
import com.obvilor.app.data.type.IBatteryInfo;
import com.obvilor.app.data.type.ISingleVoltage;
import com.obvilor.app.utils.ICommand;
import com.obvilor.app.utils.SourceProxy;

/**
 * Cell voltage grid, four cells to a line, each shown by a DeviceBatteryView. A tap on the row or
 * on a cell runs the command.
 */
public class SingleBatteryView extends SourceProxy.SimpleViewHolder<SourceProxy.IItems> implements ICommand.ITargetInvoker {
    private final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
    /**
     * Each row owns its source, so rows never share cell lists.
     */
    private final SourceProxy.SimpleSourceData<SourceProxy.IItems> sourceData = new SourceProxy.SimpleSourceData<>(itemView.getContext());
    private ICommand command;

    public SingleBatteryView(View itemView) {
        super(itemView);
        SourceProxy.SimpleAdapter adapter = new SourceProxy.SimpleAdapter.Builder(itemView.getContext())
                .addTypeClassItem(R.layout.battery_sub, DeviceBatteryView.class)
                .setSource(sourceData)
                .create();
        // The grid consumes touches, so each cell gets the row's click listener too.
        adapter.setViewBinder(new SourceProxy.IAdapter.ViewBinder<SourceProxy.IItems, SourceProxy.SimpleViewHolder<SourceProxy.IItems>>() {
            @Override
            public void onCreateViewHolder(SourceProxy.SimpleViewHolder<SourceProxy.IItems> viewHolder) {
                // Runs for every cell holder the adapter creates, so each cell, including recycled
                // ones, carries the listener.
                viewHolder.setOnClickListener(SingleBatteryView.this::onClick);
            }

            @Override
            public void onBindViewHolder(SourceProxy.SimpleViewHolder<SourceProxy.IItems> viewHolder, SourceProxy.IItems data, int p) {

            }
        });
        recyclerView.setLayoutManager(new GridLayoutManager(itemView.getContext(), 4));
        // Disabled so the inner grid takes no part in the outer list's nested scrolling.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);
        itemView.setOnClickListener(this::onClick);
    }

    @Override
    public void setData(SourceProxy.IItems data) {
        super.setData(data);
        // Cleared first so rebinding a reused row does not append to its previous item's cells.
        sourceData.clear();
        // Data that is not IBatteryInfo leaves the grid empty.
        if (data.getData() instanceof IBatteryInfo) {
            for (ISingleVoltage cell : ((IBatteryInfo) data.getData()).getBattery()) {
                sourceData.addItem(SourceProxy.SimpleItem.setup(R.layout.battery_sub, cell));
            }
        }
        // Called once, after the loop has added every cell.
        sourceData.update();
    }

    private void onClick(View view) {
        if (command != null) {
            command.execute();
        }
    }

    @Override
    public void setCommand(ICommand command) {
        this.command = command;
    }
}
