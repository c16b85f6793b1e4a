/*
 * Edits a single float between 0.5 and 5.0 for the RESERVE2 command. A watcher checks the field
 * again after each change and shows an error hint when the text is out of range. A click runs the
 * injected command only when the field passes the same check. getValue encodes the field's text as
 * a four-byte big-endian float and falls back to 1.0 when the text does not parse.
 */
package com.obvilor.app.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.obvilor.app.R;
import com.obvilor.app.data.Adders;
import com.obvilor.app.ui.IWriteTarget;
import com.obvilor.app.ui.other.data.BluetoothValueItem;
import com.obvilor.app.utils.ICommand;
import com.obvilor.app.utils.SourceProxy;

import java.nio.ByteBuffer;

public class VersionView extends SourceProxy.SimpleViewHolder<BluetoothValueItem> implements IWriteTarget {
    private ICommand command;
    private EditText editText;

    public VersionView(View itemView) {
        super(itemView);
        // Clicks do nothing until setCommand has supplied a command.
        findViewById(R.id.button).setOnClickListener(this::click);
        editText = (EditText) findViewById(R.id.editText);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean res = validateInputRange(s.toString());
                if (res) {
                    editText.setError(null);
                } else {
                    editText.setError("请输入0.5到5.0之间的数值");
                }
            }
        });
    }

    @Override
    public void setData(BluetoothValueItem bluetoothValueItem) {
        super.setData(bluetoothValueItem);
        // Setting the text fires the watcher, so a stored value outside the range shows its error
        // hint as soon as the item is bound.
        editText.setText(bluetoothValueItem.getValue());
    }

    public void click(View view) {

        if (command != null) {
            boolean res = validateInputRange(editText.getText().toString());
            if (res) command.execute();
        }
    }

    // 校验输入是否在指定范围内
    public static boolean validateInputRange(String input) {
        // Leading and trailing spaces are ignored and both bounds are inclusive: " 2.5 " and "5.0"
        // pass, while "0.49", "" and "abc" fail.
        try {
            // 去除字符串可能的空格
            String trimmedInput = input.trim();

            // 检查是否为空
            if (trimmedInput.isEmpty()) {
                return false;
            }

            // 尝试将字符串解析为float
            float value = Float.parseFloat(trimmedInput);

            // 检查范围
            return value >= 0.5f && value <= 5.0f;

        } catch (NumberFormatException e) {
            // 解析失败，返回false
            return false;
        }
    }


    public static byte[] floatToByteArray(float value) {
        // Uses ByteBuffer's default big-endian order, so 1.0f becomes 3F 80 00 00 and 2.5f becomes
        // 40 20 00 00.
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.putFloat(value);
        return buffer.array(); // 返回一个 4 字节的数组
    }


    @Override
    public byte[] getValue() {
        // Any number that parses is encoded, whether in range or not; 1.0 is the result only when
        // parsing fails.
        byte[] bytes = floatToByteArray(1f);
        try {
            bytes = floatToByteArray(Float.parseFloat(editText.getText().toString()));
        } catch (Exception e) {

        }
        return bytes;
    }

    @Override
    public String getMessage() {
        return "";
    }

    @Override
    public void setCommand(ICommand command) {
        this.command = command;
    }

    @Override
    public int getLength() {
        return 2;
    }

    @Override
    public short getSendCmd() {
        return Adders.Category.RESERVE2.getCode();
    }

}
