/*
 * Shows a non-cancelable input dialog with a title, a text field and two buttons, and reports the
 * result through a PasswordEvent listener. The title must be set before the view is built, because
 * it is only read in onCreateView. button1 triggers onCancel and the other button sends the typed
 * text to onClick, then the dialog always dismisses itself.
 */
package com.obvilor.app.utils;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.obvilor.app.R;

import java.util.HashMap;
import java.util.Map;

public class PassWordDialogView extends DialogFragment implements View.OnClickListener {
    private EditText editText;
    /**
     * Callback for the two buttons: onClick receives the field's current text (possibly empty) and
     * onCancel takes no data.
     */
    public interface PasswordEvent{
        public void onClick(String m);
        public void onCancel();
    }
    private PasswordEvent passwordEvent;
    private String title="";
    public static Map<String,Boolean> password=new HashMap<>();
    /**
     * Only takes effect if called before onCreateView; later calls do not change the text already
     * shown.
     */
    public void setTitle(String title){
        this.title=title;
    }
    public void setPasswordEvent(PasswordEvent pe){
        this.passwordEvent=pe;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside touches will not close the dialog, so the two buttons are the
        // only way out.
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.password_input_view,container,false);

        ((TextView)v.findViewById(R.id.text1)).setText(title);
        editText=v.findViewById(R.id.editText);
        v.findViewById(R.id.button1).setOnClickListener(this);
        v.findViewById(R.id.button2).setOnClickListener(this);
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is requested one second later, because showSoftInput is ignored while the
        // field is not yet attached and focused.
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                inputMethodManager.showSoftInput(editText,0);
            }
        }, 1000);
        return v;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, either button still closes the dialog, but the input is discarded.
        if(passwordEvent!=null){
            if(v.getId()==R.id.button1){
                passwordEvent.onCancel();
            }else{
                passwordEvent.onClick(editText.getText().toString());
            }
        }
        // Runs after the callback in both branches, so the listener sees the text before the
        // dialog goes away.
        dismiss();
    }
}
