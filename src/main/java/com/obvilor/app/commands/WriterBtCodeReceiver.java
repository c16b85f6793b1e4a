/*
 * Asks the user to confirm, then writes the target's string as a Bluetooth code to the connected
 * device. action shows a dialog only when BluetoothManage reports a live connection. Choosing the
 * setting button calls send, which pads the string, builds one write command with
 * Commands.getWriteCommand and writes it through the connection. The result is shown as a toast on
 * the main thread. On success the written bytes are stored in the connection's cache under two
 * keys.
 */
package com.obvilor.app.commands;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.obvilor.app.R;
import com.obvilor.app.data.Adders;
import com.obvilor.app.data.Commands;
import com.obvilor.app.service.BluetoothManage;
import com.obvilor.app.ui.IWriteStringTarget;
import com.obvilor.app.utils.ICommand;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class WriterBtCodeReceiver implements ICommand.IReceiver {

    private final Context context;
    private final IWriteStringTarget target;

    public WriterBtCodeReceiver(Context context,IWriteStringTarget target)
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
        // Without a connected device nothing happens and no message is shown.
        if(connection!=null && connection.isConnection())
        {
            // Only the negative (setting) button writes; the neutral button just closes the
            // dialog.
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

    private void send(BluetoothManage.DeviceConnection connection)
    {
        // 蓝牙密码以字符串形式写入, 不足32字节补\0
        StringBuilder str=new StringBuilder(target.getString());
        // Padding counts characters, not bytes, so a string of 32 or more characters is neither
        // padded nor cut, and characters that encode to several bytes make the array longer than
        // 32.
        while (str.length()<32)
            str.append("\0");
        // getBytes() with no argument uses the platform default charset.
        byte[] buffer = str.toString().getBytes();
        // 写蓝牙密码
        short cmd = Adders.Category.READ_WRITE_BT_CODE.getCode();
        // 命令(cmd)转为命令内容
        final var value = Commands.getWriteCommand(cmd, buffer,16);
        // The list holds a single command written with the argument 100L; the write is subscribed
        // on the io scheduler and observed on the main thread so the toasts run on the UI thread.
        List<ByteBuffer> commands = new ArrayList<ByteBuffer>();
        commands.add(value);

        // 执行命令并获取执行结果
        connection.writeCommandsIndividuallyWithChunking(commands,connection.getCharacteristic(),100L).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Boolean value) {
                if(value) {
                    // 提示 设置成功
                    Toast.makeText(context, R.string.setup_successful,Toast.LENGTH_SHORT).show();
                    // The padded buffer, not the raw string, is cached under the command code and
                    // again under key 30003.
                    connection.getCacheInfo().put(cmd,buffer);
                    connection.getCacheInfo().put((short) 30003,buffer);
                    return;
                }
                // 提示蓝牙 设置失败
                Toast.makeText(context, R.string.setup_failed,Toast.LENGTH_SHORT).show();
            }

            // An error in the write stream gives the same failure toast as a false result, and
            // nothing is cached.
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
     * Nothing to undo for this receiver.
     */
    @Override
    public void unAction() {

    }

}
