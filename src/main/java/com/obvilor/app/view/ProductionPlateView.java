/*
 * A list row with three actions on one text field. Each button's click looks up the command
 * registered under that button's id. The class offers the same text both as a string target and as
 * a byte target, the latter fixed to the item's maximum length. setCode lets a scan result replace
 * the field text.
 */
package com.obvilor.app.view;

import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;

import com.obvilor.app.R;
import com.obvilor.app.ui.IWriteStringTarget;
import com.obvilor.app.ui.IWriteTarget;
import com.obvilor.app.ui.other.data.BluetoothValueItem;
import com.obvilor.app.utils.ICommand;
import com.obvilor.app.utils.SourceProxy;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Production plate code row. Each button runs the command registered under its own id: button1
 * writes the BT code, button2 writes the item, button3 scans a QR code into the field.
 */
public class ProductionPlateView extends SourceProxy.SimpleViewHolder<BluetoothValueItem> implements
        ICommand.IMultipleInvoker, IWriteStringTarget, IWriteTarget {
    private final EditText editText = (EditText) findViewById(R.id.editText);
    /**
     * Keyed by button view id; registering an id again replaces its command.
     */
    private final SparseArray<ICommand> commands = new SparseArray<>();

    public ProductionPlateView(View itemView) {
        super(itemView);
        findViewById(R.id.button1).setOnClickListener(this::onClick);
        findViewById(R.id.button2).setOnClickListener(this::onClick);
        findViewById(R.id.button3).setOnClickListener(this::onClick);
    }

    @Override
    public void setData(BluetoothValueItem data) {
        super.setData(data);
        editText.setText(data.getValue());
    }

    private void onClick(View view) {
        // Ids that were never registered return null, so their buttons do nothing.
        ICommand command = commands.get(view.getId());
        if (command != null) {
            command.execute();
        }
    }

    @Override
    public void setCommand(int id, ICommand cmd) {
        commands.put(id, cmd);
    }

    /**
     * Ignored: button2 already gets its item write through setCommand(R.id.button2, ...).
     */
    @Override
    public void setCommand(ICommand cmd) {

    }

    @Override
    public String getString() {
        return editText.getText().toString();
    }

    @Override
    public int getStringLength() {
        // Both write paths share getLength, so the string write and the byte write cover the same
        // number of registers.
        return getLength();
    }

    @Override
    public short getStringCmd() {
        return data.getCmd();
    }

    @Override
    public String getStringMessage() {
        return getMessage();
    }

    @Override
    public void setCode(String code) {
        editText.setText(code);
    }

    /**
     * The text cut or padded with zero bytes to the item's maximum length, 32 bytes for the BT code.
     */
    @Override
    public byte[] getValue() {
        // Arrays.copyOf cuts longer text and pads shorter text with zero bytes; characters outside
        // ASCII take several UTF-8 bytes each, so fewer of them fit.
        return Arrays.copyOf(getString().getBytes(StandardCharsets.UTF_8), (int) data.getMaxLength());
    }

    @Override
    public int getLength() {
        // Registers are two bytes each.
        return (int) data.getMaxLength() / 2;
    }

    @Override
    public short getSendCmd() {
        return data.getCmd();
    }

    @Override
    public String getMessage() {
        return " " + data.getTitle() + "?";
    }
}
