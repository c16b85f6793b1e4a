/*
 * Asks the user for the target's password and, on a match, toggles the pro version in
 * MainActivity. action() needs a live Bluetooth connection and then shows a password dialog. Its
 * callback compares the input with the expected password, records a match in PassWordDialogView's
 * shared map and flips the current pro flag.
 */
package com.obvilor.app.commands;

import android.content.Context;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.obvilor.app.MainActivity;
import com.obvilor.app.R;
import com.obvilor.app.service.BluetoothManage;
import com.obvilor.app.ui.IPasswordTarget;
import com.obvilor.app.utils.ICommand;
import com.obvilor.app.utils.PassWordDialogView;

public class ProItemReceiver implements ICommand.IReceiver{
    private final Context context;
    private final IPasswordTarget target;

    public ProItemReceiver(Context context, IPasswordTarget target) {
        this.context = context;
        this.target = target;
    }

    @Override
    public void action() {
        String password = this.target.getPassword();
        // The connection check comes before the dialog is built, so nothing is shown while
        // disconnected.
        if (!BluetoothManage.isConnection()){
            Toast.makeText(context, R.string.please_connect_device, Toast.LENGTH_SHORT).show();
            return;
        }

        PassWordDialogView view = getPassWordDialogView(password);
        // The dialog is only added when the context is an AppCompatActivity; otherwise action()
        // shows nothing.
        if (context instanceof AppCompatActivity){
            ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction()
                    .add(view, "dialog").commit();
        }
    }

    @Override
    public void unAction() {

    }

    private PassWordDialogView getPassWordDialogView(String pass){
        PassWordDialogView view = new PassWordDialogView();
        view.setPasswordEvent(new PassWordDialogView.PasswordEvent() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onClick(String password) {
                if (pass.equals(password)){
                    // Recording the password in the shared map lets WriteItemReceiver skip its own
                    // prompt for the same password.
                    PassWordDialogView.password.put(pass, true);
                    if (context instanceof MainActivity){
                        ((MainActivity)context).setupProVersion(!MainActivity.isPro);
                    }
                }else{
                    Toast.makeText(context, R.string.password_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
        return view;
    }
}
