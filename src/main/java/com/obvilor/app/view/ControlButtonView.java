/*
 * Presents a control item as a group of buttons, each picking one of the item's command codes. A
 * click records which view was pressed and then runs the command. getSendCmd and getMessage, when
 * called after that, therefore describe the pressed button. The item's password is exposed for the
 * password-target role.
 */
package com.obvilor.app.view;

import android.view.View;
import android.widget.TextView;

import com.obvilor.app.R;
import com.obvilor.app.ui.IPasswordTarget;
import com.obvilor.app.ui.IWriteTarget;
import com.obvilor.app.ui.controller.ControlItem;
import com.obvilor.app.utils.ICommand;
import com.obvilor.app.utils.SourceProxy;

public class ControlButtonView extends SourceProxy.SimpleViewHolder<ControlItem> implements View.OnClickListener, IWriteTarget, IPasswordTarget {
    View[] buttons = new View[0];

    public ControlButtonView(View itemView) {
        super(itemView);
        // Layouts with button1 use three buttons; failing that, layouts with text1 use six text
        // views. With neither, the array stays empty and nothing is clickable.
        if (findViewById(R.id.button1) != null) {
            buttons = new View[]{findViewById(R.id.button1), findViewById(R.id.button2), findViewById(R.id.button3)};
        } else if (findViewById(R.id.text1) != null) {
            buttons = new View[]{findViewById(R.id.text1), findViewById(R.id.text2), findViewById(R.id.text3), findViewById(R.id.text4), findViewById(R.id.text5), findViewById(R.id.text6)};
        }
        for (View button : buttons) {
            if (button != null) {
                button.setOnClickListener(this);
            }
        }
    }

    @Override
    public int getLength() {
        return 2;
    }

    @Override
    public String getMessage() {
        // Uses the pressed view's own text framed by a space and a question mark, so the text
        // Start gives " Start?".
        return " " + ((TextView) buttons[index]).getText() + "?";
    }

    /**
     * Position of the last pressed view in buttons, starting at 0; it also indexes the item's
     * commands array.
     */
    int index;

    @Override
    public void onClick(View view) {
        for (int i = 0; i < buttons.length; i++) {
            if (view == buttons[i]) {
                index = i;
                break;
            }
        }
        if (command != null) {
            command.execute();
        }
    }

    @Override
    public void setData(ControlItem data) {
        super.setData(data);
    }

    @Override
    public short getSendCmd() {
        return data.getCommands()[index];
    }

    @Override
    public byte[] getValue() {
        return new byte[]{0};
    }

    private ICommand command;

    @Override
    public void setCommand(ICommand command) {
        this.command = command;
    }

    @Override
    public String getPassword() {
        return data.getPassword();
    }
}
