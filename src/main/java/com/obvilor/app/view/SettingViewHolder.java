/*
 * A settings menu row whose whole view is clickable. setData fills the title for any item, and the
 * icon and background only for a BluetoothItem. Taps forward to the command set through
 * setCommand.
 */
package com.obvilor.app.view;

import android.view.View;

import com.obvilor.app.databinding.SettingListItemBinding;
import com.obvilor.app.ui.options.data.BluetoothItem;
import com.obvilor.app.utils.ICommand;
import com.obvilor.app.utils.SourceProxy;

/**
 * Settings menu row. A BluetoothItem supplies the icon, and its status holds the drawable used as
 * the row background. A tap runs the command.
 */
public class SettingViewHolder extends SourceProxy.SimpleViewHolder<SourceProxy.IItems> implements ICommand.ITargetInvoker {
    /**
     * Binds against itemView in the field initializer, which runs after the super constructor.
     */
    private final SettingListItemBinding binding = SettingListItemBinding.bind(itemView);
    private ICommand command;

    public SettingViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this::onClick);
    }

    @Override
    public void setData(SourceProxy.IItems data) {
        super.setData(data);
        binding.text1.setText(data.getTitle());
        if (data instanceof BluetoothItem) {
            binding.iconView.setImageResource(((BluetoothItem) data).getIcons());
            // Other item types skip this, so a reused row keeps the icon and background of its
            // last BluetoothItem.
            binding.boxView.setBackgroundResource(data.getStatus());
        }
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
