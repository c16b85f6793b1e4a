/*
 * Asks the user to confirm, then writes a string from an IWriteCodeTarget to the connected
 * Bluetooth device under a command number that the target also supplies. action opens the dialog
 * only for a live connection from BluetoothManage. The setting button calls send, which pads the
 * text to 24 characters, wraps it with Commands.getWriteCommand and writes it as one chunked
 * command. The result is shown as a toast on the main thread. A successful write caches the padded
 * bytes under the target's command and under key 30001.
 */
package com.obvilor.app.commands;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.obvilor.app.R;
import com.obvilor.app.data.Commands;
import com.obvilor.app.service.BluetoothManage;
import com.obvilor.app.ui.IWriteCodeTarget;
import com.obvilor.app.utils.ICommand;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class WriterOtherReceiver implements ICommand.IReceiver {

    private final Context context;
    private final IWriteCodeTarget target;

    public WriterOtherReceiver(Context context,IWriteCodeTarget target)
    {
        this.context = context;
        this.target = target;
    }
    @Override
    public void action() {
        _action();
    }

    private void _action()
    {
        final var connection= BluetoothManage.getInstance().getConnection();
        // If there is no connection or it is not connected, action returns with no dialog and no
        // feedback.
        if(connection!=null && connection.isConnection())
        {
            new AlertDialog.Builder(context)
                    .setMessage(target.getStringMessage())
                    .setNegativeButton(R.string.setting, new DialogInterface.OnClickListener()
                    {
                        // Pressing the setting button is the only path to send; cancel does
                        // nothing.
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
    private void send(BluetoothManage.DeviceConnection connection)
    {

        // 字符串不足24字节补\0
        StringBuilder str=new StringBuilder(target.getString());
        // Padding stops at 24 characters, and longer text is kept whole, so the byte array can
        // exceed 24, as it also can when a character encodes to several bytes.
        while (str.length()<24)
            str.append("\0");

        // Encoded with the platform default charset.
        final byte[] buf= str.toString().getBytes();

        // 命令号由target提供
        short cmd= target.getCmd();

        // 命令(cmd)转为命令内容
        final var value = Commands.getWriteCommand(cmd, buf, 12);

        // One command is written with the argument 100L; subscribeOn io keeps the write off the UI
        // thread, while observeOn main thread lets the observer show toasts.
        List<ByteBuffer> commands = new ArrayList<ByteBuffer>();
        commands.add(value);

        // 执行命令并获取执行结果
        connection.writeCommandsIndividuallyWithChunking(commands,connection.getCharacteristic(),100L).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Boolean value) {
                // Only a true result counts as success; false falls through to the failure toast.
                if(value) {
                    // 提示 设置成功
                    Toast.makeText(context, R.string.setup_successful,Toast.LENGTH_SHORT).show();
                    connection.getCacheInfo().put(cmd,buf);
                    connection.getCacheInfo().put((short) 30001,buf);
                    return;
                }
                // 提示蓝牙 设置失败
                Toast.makeText(context, R.string.setup_failed,Toast.LENGTH_SHORT).show();
            }

            // Errors show the failure toast and leave the cache untouched.
            @Override
            public void onError(Throwable e) {
                // 提示蓝牙 设置失败
                Toast.makeText(context, R.string.setup_failed,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * No cleanup is needed here.
     */
    @Override
    public void unAction() {

    }

}
