/*
 * Writes a value from an IWriteTarget to the connected device after an optional password prompt
 * and a confirmation dialog. action() checks the password against PassWordDialogView's shared map.
 * _action() refuses while transparent mode is on or no device is connected, and otherwise asks the
 * user to confirm. send() builds the write commands, reports the result and updates the connection
 * cache. Command 513 also closes the connection and asks MainModelView to reconnect after the
 * write.
 */
package com.obvilor.app.commands;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.obvilor.app.MainModelView;
import com.obvilor.app.R;
import com.obvilor.app.data.Adders;
import com.obvilor.app.data.Commands;
import com.obvilor.app.service.BluetoothManage;
import com.obvilor.app.ui.IPasswordTarget;
import com.obvilor.app.ui.IWriteTarget;
import com.obvilor.app.utils.ICommand;
import com.obvilor.app.utils.PassWordDialogView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class WriteItemReceiver implements ICommand.IReceiver {

    private final Context context;
    private final IWriteTarget target;

    public WriteItemReceiver(Context context, IWriteTarget target) {
        this.context = context;
        this.target = target;
    }

    /**
     * On a match, the password is recorded in the shared map so later actions with the same
     * password skip the prompt, and the flow continues to _action(). A mismatch only shows a
     * toast.
     */
    private PassWordDialogView getPassWordDialogView(String pass){
        PassWordDialogView view = new PassWordDialogView();
        view.setPasswordEvent(new PassWordDialogView.PasswordEvent() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onClick(String password) {
                if (pass.equals(password)){
                    PassWordDialogView.password.put(pass, true);
                    _action();
                }else{
                    Toast.makeText(context, R.string.password_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
        return view;
    }

    @Override
    public void action() {
        if (target instanceof IPasswordTarget){
            String pass = ((IPasswordTarget)target).getPassword();
            // An empty password, or one already in the shared map, skips the prompt.
            if (PassWordDialogView.password.containsKey(pass) || pass.isEmpty()){
                _action();
            }else{
                // Without an AppCompatActivity context no dialog can be shown, so the write does
                // not happen and no message appears.
                if (context instanceof AppCompatActivity){
                    PassWordDialogView view = getPassWordDialogView(pass);
                    view.show(((AppCompatActivity) context).getSupportFragmentManager(), "Pwd");
                }
            }

        }else{
            _action();
        }
    }

    private void _action(){
        BluetoothManage.DeviceConnection connection = BluetoothManage.getInstance().getConnection();
        // Transparent mode is checked before the connection, so the wait toast appears even when
        // no device is connected.
        if (BluetoothManage.getInstance().isTransparentMode()){
            Toast.makeText(context, R.string.transmission_mode_wait, Toast.LENGTH_SHORT).show();
            return;
        }
        if (connection != null && connection.isConnection()){
            new AlertDialog.Builder(context)
                    .setMessage(target.getMessage())
                    .setNegativeButton(R.string.setting, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            send(connection);
                        }
                    })
                    .setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .create().show();
        }else{
            Toast.makeText(context, R.string.connect_the_device, Toast.LENGTH_SHORT).show();
        }
    }

    private void send(BluetoothManage.DeviceConnection connection){
        byte[] original = target.getValue();
        final short cmd = target.getSendCmd();
        // An empty value is replaced by two zero bytes so the command always carries a payload;
        // getValue() returning {} sends {0, 0}.
        if (original.length == 0) {original = new byte[]{0, 0};}

        final byte [] finalBytes = original;
        List<ByteBuffer> byteBuffers = new ArrayList<>();
        // The FCC command is followed by a DC write built from target.getValue() directly, not
        // from the padded bytes, so an empty value stays empty in that second write.
        if (cmd == Adders.Category.READ_WRITE_FCC.getCode()){
            byteBuffers.add(Commands.getWriteCommand(cmd, finalBytes, target.getLength()));
            byteBuffers.add(Commands.getWriteCommand(Adders.Category.READ_WRITE_DC.getCode(),
                    target.getValue(), target.getLength()));
        }else {
            byteBuffers.add(Commands.getWriteCommand(cmd, finalBytes, target.getLength()));
        }
        connection.writeCommandsIndividually(byteBuffers, connection.getCharacteristic())
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        // On success only the cache entry for cmd is updated, with the padded
                        // bytes; no DC entry is written alongside FCC.
                        if (aBoolean){
                            Toast.makeText(context, R.string.setup_successful, Toast.LENGTH_SHORT).show();
                            // 更新缓存
                            connection.getCacheInfo().put(cmd, finalBytes);
                        }else{
                            Toast.makeText(context, R.string.setup_failed, Toast.LENGTH_SHORT).show();
                        }
                        // 命令 513 写入后断开并重新连接设备
                        if (cmd == 513){
                            // This runs whether the write succeeded or failed. The reconnect needs
                            // an AppCompatActivity context to reach MainModelView, and any
                            // exception here is ignored.
                            try {
                                if (context instanceof AppCompatActivity){
                                    AppCompatActivity activity = (AppCompatActivity) context;
                                    MainModelView view =  new ViewModelProvider(activity).get(MainModelView.class);
                                    connection.close();
                                    view.reConnect();
                                }
                            }catch (Exception e){}
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A write error only shows the failure toast: the cache is unchanged and
                        // the 513 reconnect does not run.
                        Toast.makeText(context, R.string.setup_failed, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void unAction() {

    }
}
