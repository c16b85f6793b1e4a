/*
 * Edits one numeric setting. It shows the setting's title, value name, current value and action
 * label, and writes each text change straight back into the bound BluetoothValueItem. On a click,
 * the item's own range check decides whether the injected command runs; otherwise a toast shows
 * the limits. As a write target it reports the item's command code and password, and it encodes
 * the typed text into bytes whose width follows the class object that the item returns from
 * getMaxValue.
 */
package com.obvilor.app.view;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obvilor.app.R;
import com.obvilor.app.data.Adders;
import com.obvilor.app.ui.IPasswordTarget;
import com.obvilor.app.ui.IWriteTarget;
import com.obvilor.app.ui.other.data.BluetoothValueItem;
import com.obvilor.app.utils.ICommand;
import com.obvilor.app.utils.SourceProxy;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;

public class ValueButtonView extends SourceProxy.SimpleViewHolder<BluetoothValueItem> implements TextWatcher, View.OnClickListener, IWriteTarget, IPasswordTarget {
    private final TextView textView2, textView1;
    private final Button button;
    private EditText editText;
    private ICommand command;
    private View box_view;

    public ValueButtonView(View itemView) {
        super(itemView);
        textView2 = (TextView) findViewById(R.id.text2);
        textView1 = (TextView) findViewById(R.id.text1);
        button = (Button) findViewById(R.id.text3);
        editText = (EditText) findViewById(R.id.editText);
        box_view = findViewById(R.id.linearLayout);
        editText.addTextChangedListener(this);
        button.setOnClickListener(this);
    }

    @Override
    public String getMessage() {
        return " " + data.getTitle() + "?";
    }


    /**
     * super.setData must come first. setText on the edit field fires afterTextChanged, which
     * writes into data, so the other order would copy this value into the previously bound item.
     */
    @Override
    public void setData(BluetoothValueItem valueItem) {
        super.setData(valueItem);
        textView1.setText(valueItem.getTitle());
        textView2.setText(valueItem.getValueName());
        editText.setText(valueItem.getValue());
        button.setText(valueItem.getAction());
        // Status 2 disables the container, and any other status leaves it enabled.
        if (box_view != null) box_view.setEnabled(valueItem.getStatus() != 2);
    }

    @Override
    public int getLength() {
        // Integer and Long settings report 2; every other type reports 1.
        return data.getMaxValue().equals(Long.class) || data.getMaxValue().equals(Integer.class) ? 2 : 1;
    }

    @Override
    public short getSendCmd() {
        return data.getCmd();
    }

    @Override
    public String getPassword() {
        return data.getPassword();
    }

    @Override
    public byte[] getValue() {
        // This empty array is returned when the text is empty, when it fails to parse, or when the
        // type matches none of the branches below.
        byte[] bytesData = new byte[0];
        if (!TextUtils.isEmpty(data.getValue())) {
            try {
                int intValue = 0;
                if (!data.getMaxValue().equals(Float.class)) {
                    // Every non-float type is parsed as a whole number, so a decimal entry such as
                    // "1.5" throws here and the method returns the empty array.
                    intValue = Integer.parseInt(data.getValue());
                }
                if (data.getMaxValue().equals(Integer.class) || data.getMaxValue().equals(Long.class)) {
                    // For the FCC command the typed whole number is scaled by 1000. For example,
                    // "12" becomes 12000 and is sent as 00 00 2E E0.
                    if (data.getCmd() == Adders.Category.READ_WRITE_FCC.getCode()) {
                        intValue *= 1000;
                    }

                    ByteBuffer buffer = ByteBuffer.allocate(4);
                    buffer.order(ByteOrder.BIG_ENDIAN); // 设置为大端字节序
                    buffer.putInt(intValue);
                    return buffer.array();
                }
                // The short cast keeps only the low 16 bits, so 70000 is sent as 4464. ByteBuffer
                // is big-endian by default, the same order as the int branch.
                if (data.getMaxValue().equals(Short.class)) {
                    ByteBuffer buffer = ByteBuffer.allocate(2);
                    buffer.putShort((short) intValue);
                    return buffer.array();
                }
                // Uses the same two-byte big-endian layout as the short branch, so a negative
                // entry such as -1 becomes FF FF.
                if (data.getMaxValue().equals(Character.class)) {
                    ByteBuffer buffer = ByteBuffer.allocate(2);
                    buffer.putChar((char) intValue);
                    return buffer.array();
                }

                if (data.getMaxValue().equals(Float.class)) {
                    // Locale.US keeps a dot as the decimal separator, so the formatted text parses
                    // back with Float.parseFloat on any device locale.
                    ByteBuffer buffer = ByteBuffer.allocate(4);
                    // 一般低于4位小数不会操作，不算的话容易因为小数运算，接收值只有99.9999的情况。
                    // 例如输入99.9，实际接收可能是99.89998
                    buffer.putFloat(Float.parseFloat(String.format(Locale.US, "%.4f", Float.parseFloat(data.getValue()))));
                    return buffer.array();
                }

            } catch (Exception e) {
                toString();
            }
        }
        return bytesData;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each keystroke updates the bound item, so getValue and checkInputValue always see what
        // is in the field.
        data.setValue(s.toString());
    }

    @Override
    public void setCommand(ICommand command) {
        this.command = command;
    }

    @Override
    public void onClick(View v) {
        // checkInputValue decides whether the command runs. The toast shows the item's min and max
        // lengths, cast to int, as the allowed range.
        if (data.checkInputValue()) {
            if (command != null) {
                command.execute();
            }
        } else {
            Toast.makeText(itemView.getContext(), String.format("输入值超出范围 %s-%s", (int) data.getMinLength() + "", (int) data.getMaxLength() + ""), Toast.LENGTH_SHORT).show();
        }
    }
}
