/*
 * A list row that edits the manufacturer model text. setData fills the field from the item, and
 * the button runs whatever command was injected through setCommand. The write path then reads the
 * text, register count and command code back through the IWriteCodeTarget methods.
 */
package com.obvilor.app.view;

import android.view.View;
import android.widget.EditText;

import com.obvilor.app.R;
import com.obvilor.app.ui.IWriteCodeTarget;
import com.obvilor.app.ui.other.data.BluetoothValueItem;
import com.obvilor.app.utils.ICommand;
import com.obvilor.app.utils.SourceProxy;

/**
 * Manufacturer model text of up to 24 characters (the layout caps it). WriterOtherReceiver pads it
 * and writes it to the item's command.
 */
public class ManufactureView extends SourceProxy.SimpleViewHolder<BluetoothValueItem> implements IWriteCodeTarget {
    /**
     * Field initializers run after super(itemView), so this lookup happens once per holder, before
     * the constructor body.
     */
    private final EditText editText = (EditText) findViewById(R.id.editText);
    private ICommand command;

    public ManufactureView(View itemView) {
        super(itemView);
        findViewById(R.id.button).setOnClickListener(this::onClick);
    }

    @Override
    public void setData(BluetoothValueItem data) {
        super.setData(data);
        editText.setText(data.getValue());
    }

    private void onClick(View view) {
        // A tap before setCommand has been called does nothing.
        if (command != null) {
            command.execute();
        }
    }

    @Override
    public String getString() {
        return editText.getText().toString();
    }

    @Override
    public int getLength() {
        // 24 bytes are twelve registers, the length WriterOtherReceiver sends.
        return 12;
    }

    @Override
    public short getCmd() {
        // Uses the item from the last setData, so it is valid only after binding.
        return data.getCmd();
    }

    @Override
    public String getStringMessage() {
        // The item has no title, so the row's label is asked about instead.
        return " " + itemView.getContext().getString(R.string.manufacturer_model) + "?";
    }

    @Override
    public void setCommand(ICommand command) {
        this.command = command;
    }
}
