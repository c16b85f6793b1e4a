/*
 * A list row for changing the device password. onClick validates the three fields against the
 * password known for the device, then either shows the first failing rule or runs the injected
 * command. The write path afterwards reads the new password through getValue, one byte per digit,
 * while getLength and getSendCmd give the register count and the command.
 */
package com.obvilor.app.view;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obvilor.app.R;
import com.obvilor.app.data.BufferDataParser;
import com.obvilor.app.service.BluetoothManage;
import com.obvilor.app.ui.IWriteTarget;
import com.obvilor.app.ui.other.data.BluetoothValueItem;
import com.obvilor.app.utils.ICommand;
import com.obvilor.app.utils.SourceProxy;

/**
 * Device password change. The command runs only when the old password matches the device's, and
 * the new one is four digits typed the same twice; otherwise the error is shown and nothing is
 * written.
 */
public class PasswordView extends SourceProxy.SimpleViewHolder<BluetoothValueItem> implements IWriteTarget {
    private final EditText oldPassword = (EditText) findViewById(R.id.oldPasswordLayout);
    private final EditText newPassword = (EditText) findViewById(R.id.newPasswordLayout);
    private final EditText confirmPassword = (EditText) findViewById(R.id.confirmPasswordLayout);
    private final TextView tvErrorTip = (TextView) findViewById(R.id.tvErrorTip);
    private ICommand command;

    public PasswordView(View itemView) {
        super(itemView);
        findViewById(R.id.button).setOnClickListener(this::onClick);
    }

    private void onClick(View view) {
        String newPass = newPassword.getText().toString();
        // Zero means no error, since Android resource ids are never zero.
        int error = 0;
        // The checks run in order and the first failure wins: a wrong old password is reported
        // even when the new one is also malformed.
        if (!oldPassword.getText().toString().equals(getDevicePassword())) {
            error = R.string.original_password_error;
        } else if (!newPass.matches("\\d{4}")) {
            error = R.string.password_format_error;
        } else if (!newPass.equals(confirmPassword.getText().toString())) {
            error = R.string.password_verification_failed;
        }
        if (error != 0) {
            tvErrorTip.setText(error);
            tvErrorTip.setVisibility(View.VISIBLE);
            return;
        }
        // Hides an error left over from an earlier failed attempt.
        tvErrorTip.setVisibility(View.GONE);
        if (command != null) {
            command.execute();
        }
    }

    /**
     * Read from the connection cache, which a successful write updates, so a second change in the
     * same screen checks against the new password. Without a connection the item's value is used.
     */
    private String getDevicePassword() {
        BluetoothManage.DeviceConnection connection = BluetoothManage.getInstance().getConnection();
        if (connection != null) {
            return BufferDataParser.getPassValue(connection.getCacheInfo(), data.getCmd());
        }
        // Falls back on the bound item, so setData must have run.
        return data.getValue();
    }

    /**
     * One byte per digit, e.g. "1234" gives {1, 2, 3, 4}, as BufferDataParser.getPassValue reads it.
     */
    @Override
    public byte[] getValue() {
        String text = newPassword.getText().toString();
        byte[] bytes = new byte[text.length()];
        for (int i = 0; i < bytes.length; i++) {
            // Subtracting '0' turns a digit character into its value; for example, '7' gives 7.
            bytes[i] = (byte) (text.charAt(i) - '0');
        }
        return bytes;
    }

    @Override
    public int getLength() {
        // Four bytes are two registers.
        return 2;
    }

    @Override
    public short getSendCmd() {
        return data.getCmd();
    }

    @Override
    public String getMessage() {
        return " " + data.getTitle() + "?";
    }

    @Override
    public void setCommand(ICommand command) {
        this.command = command;
    }
}
