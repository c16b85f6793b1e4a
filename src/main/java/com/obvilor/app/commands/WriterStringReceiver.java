/*
 * Checks a serial-number string, asks the user to confirm, then writes it to the connected
 * Bluetooth device as its name. action runs SerialNumberProcessor on the target's string and
 * stores the result in a field. send later reads result.current from that field, so it depends on
 * a successful action having run first. The bytes go out as one chunked write command. On success
 * the connection is closed, its name and cache are updated, and the target receives result.next.
 */
package com.obvilor.app.commands;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.obvilor.app.R;
import com.obvilor.app.data.Commands;
import com.obvilor.app.service.BluetoothManage;
import com.obvilor.app.ui.IWriteStringTarget;
import com.obvilor.app.utils.ICommand;
import com.obvilor.app.utils.SerialNumberProcessor;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class WriterStringReceiver implements ICommand.IReceiver {

    private final Context context;
    private final IWriteStringTarget target;

    public WriterStringReceiver(Context context,IWriteStringTarget target)
    {
        this.context = context;
        this.target = target;
    }
    @Override
    public void action() {
        // A null result means the string failed the check: a format-error toast is shown and no
        // dialog opens.
        if((result=SerialNumberProcessor.processSerialNumber(target.getString()))!=null)
        {
            _action();
            return;
        }

        // 提示 格式错误
        Toast.makeText(context, R.string.format_error,Toast.LENGTH_SHORT).show();
    }

    /**
     * Shared between action and send; each call to action overwrites it, setting it to null when
     * the check fails.
     */
    SerialNumberProcessor.SerialNumberResult result;

    private void _action()
    {
        final var connection= BluetoothManage.getInstance().getConnection();
        // Passing the check is not enough: without a live connection nothing further happens and
        // no message is shown.
        if(connection!=null && connection.isConnection())
        {
            new AlertDialog.Builder(context)
                    .setMessage(target.getStringMessage())
                    .setNegativeButton(R.string.setting, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // write
                            send(connection);
                        }
                    }).setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which)
                {
                    // not write
                }
            }).create().show();
        }

    }
    /**
     * Unlike the other writers there is no padding: the UTF-8 bytes of result.current are sent
     * with a length taken from target.getStringLength().
     */
    private void send(BluetoothManage.DeviceConnection connection)
    {

        // 蓝牙Name, 写时应根据命令特性构成(字符串转为byte数组)
        byte[] bytes = result.current.getBytes(StandardCharsets.UTF_8);

        // An empty result.current returns before any write and shows no toast.
        short cmd= target.getStringCmd();

        // 空字符串不写入
        if (bytes.length == 0)
            return;

        // 命令(cmd)转为命令内容
        final var value = Commands.getWriteCommand(cmd, bytes, target.getStringLength());

        // Written through the overload without the 100L argument, with both subscription and
        // observation on the main thread.
        var commands = new ArrayList<ByteBuffer>();
        commands.add(value);




        // 执行命令并获取执行结果
        connection.writeCommandsIndividuallyWithChunking(commands,connection.getCharacteristic()).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                value1 -> {
                    if(value1) {
                        // 提示 设置成功
                        Toast.makeText(context, R.string.setup_successful,Toast.LENGTH_SHORT).show();

                        // 写完后断开连接
                        connection.close();
                        // These updates run after close() and act on the same connection object.
                        connection.setName(result.current);
                        connection.getCacheInfo().put(cmd,bytes);
                        // target.setCode receives result.next, so the target holds the processor's
                        // next value after a successful write.
                        target.setCode(result.next);
                        return;
                    }
                    // 提示蓝牙 设置失败
                    Toast.makeText(context, R.string.setup_failed,Toast.LENGTH_SHORT).show();
                },
                e -> {
                    // 提示蓝牙 设置失败
                    Toast.makeText(context, R.string.setup_failed,Toast.LENGTH_SHORT).show();
                }
        );
    }

    /**
     * No cleanup is needed here.
     */
    @Override
    public void unAction() {

    }

}
