/*
 * Presents a control item as a single button that runs an injected command on click. Its
 * write-target methods report a length of 2, a message made of a space and the title, the item's
 * first command code, and the item's Short payload as bytes. These all read the bound item, so
 * setData must run before them.
 */
package com.obvilor.app.view;

import android.view.View;
import android.widget.Button;

import com.obvilor.app.R;
import com.obvilor.app.data.BufferUtils;
import com.obvilor.app.ui.IWriteTarget;
import com.obvilor.app.ui.controller.ControlItem;
import com.obvilor.app.utils.ICommand;
import com.obvilor.app.utils.SourceProxy;

public class ButtonViewItem extends SourceProxy.SimpleViewHolder<ControlItem> implements View.OnClickListener, IWriteTarget {
    private Button button = (Button) findViewById(R.id.button1);

    public ButtonViewItem(View itemView) {
        super(itemView);
        if (button != null) {
            button.setOnClickListener(this);
        }
    }

    @Override
    public int getLength() {
        return 2;
    }

    @Override
    public String getMessage() {
        return " " + data.getTitle();
    }

    @Override
    public void setData(ControlItem data) {
        super.setData(data);
        button.setText(data.getTitle());
    }

    @Override
    public void onClick(View view) {
        // With no command set, clicks do nothing.
        if (command != null) {
            command.execute();
        }
    }

    @Override
    public short getSendCmd() {
        return data.getCommands()[0];
    }

    @Override
    public byte[] getValue() {
        // Any payload that is not a Short, including null, yields an empty byte array.
        if (data.getData() instanceof Short) {
            return BufferUtils.shortToBytes((Short) data.getData());
        }
        return new byte[0];
    }

    private ICommand command;

    @Override
    public void setCommand(ICommand command) {
        this.command = command;
    }
}
