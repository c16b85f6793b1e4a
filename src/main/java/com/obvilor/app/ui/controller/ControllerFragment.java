/*
 * Hosts the controller screen. It gets ControlViewModel, asks it to build its rows, and copies
 * each emitted array into the inherited sourceData list that backs the adapter. The adapter maps
 * both control layouts to ControlButtonView and the plain row layout to SimpleViewHolder. Each
 * created holder that is an IWriteTarget receives a command wrapping a WriteItemReceiver bound to
 * that same holder.
 */
package com.obvilor.app.ui.controller;

import android.os.Bundle;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.obvilor.app.BaseFragment;
import com.obvilor.app.R;
import com.obvilor.app.commands.WriteItemReceiver;
import com.obvilor.app.ui.IWriteTarget;
import com.obvilor.app.utils.ICommand;
import com.obvilor.app.utils.SourceProxy;
import com.obvilor.app.view.ControlButtonView;

public class ControllerFragment extends BaseFragment implements SourceProxy.IAdapter.ViewBinder<SourceProxy.IItems, SourceProxy.SimpleViewHolder<SourceProxy.IItems>> {

    private ControlViewModel model;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        model = new ViewModelProvider(this).get(ControlViewModel.class);

        // Null is passed because ControlViewModel.update never reads its argument. The value is
        // posted, and the observer registered next still receives it, because LiveData hands an
        // observer the latest value once it becomes active.
        model.update(null);

        model.getItems().observe(this, new Observer<SourceProxy.IItems[]>() {
            @Override
            public void onChanged(SourceProxy.IItems[] items) {
                // Clearing before adding replaces the whole list, so a repeated update does not
                // append duplicate rows.
                sourceData.clear();
                sourceData.addItems(items);
                sourceData.update();
            }
        });

        adapter = getBuilder().create();
        adapter.setViewBinder(this);
    }


    private SourceProxy.SimpleAdapter.Builder getBuilder() {
        SourceProxy.SimpleAdapter.Builder builder = new SourceProxy.SimpleAdapter.Builder(getContext());
        builder.addTypeClassItem(R.layout.collteroller_list_off, ControlButtonView.class);
        builder.addTypeClassItem(R.layout.controller_button, ControlButtonView.class);
        builder.addTypeClassItem(R.layout.list_item, SourceProxy.SimpleViewHolder.class);
        builder.setSource(sourceData);
        return builder;
    }

    @Override
    public void onCreateViewHolder(SourceProxy.SimpleViewHolder<SourceProxy.IItems> holder) {
        if (holder instanceof IWriteTarget) {
            IWriteTarget target = (IWriteTarget) holder;
            target.setCommand(ICommand.SimpleCommand.setup(new WriteItemReceiver(getContext(), target)));
        }
    }

    @Override
    public void onBindViewHolder(SourceProxy.SimpleViewHolder<SourceProxy.IItems> holder, SourceProxy.IItems item, int position) {

    }
}
