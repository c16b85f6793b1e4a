/*
 * A list row that shows the saved server address and port and saves edits. setData fills the
 * fields. onClick passes the trimmed text to ServiceData.save, then either confirms with a toast
 * and raises IS_UPDATE or shows the exception's message.
 */
package com.obvilor.app.view;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obvilor.app.R;
import com.obvilor.app.ui.my.data.ServiceData;
import com.obvilor.app.utils.SourceProxy;

import java.io.IOException;

/**
 * Server address and port editor. A rejected entry shows ServiceData's message and saves nothing.
 */
public class ServiceAdderView extends SourceProxy.SimpleViewHolder<SourceProxy.IItems> {
    /**
     * Set after a successful save; MyFragment clears it on resume and reconnects the socket.
     */
    public static boolean IS_UPDATE = false;

    private final EditText ipAddressInput = (EditText) findViewById(R.id.ipAddressInput);
    private final EditText portInput = (EditText) findViewById(R.id.portInput);
    private final TextView errorTextView = (TextView) findViewById(R.id.errorTextView);

    public ServiceAdderView(View itemView) {
        super(itemView);
        findViewById(R.id.saveButton).setOnClickListener(this::onClick);
    }

    @Override
    public void setData(SourceProxy.IItems data) {
        super.setData(data);
        // Any other data leaves both fields as they were, so a reused holder keeps its previous
        // text.
        if (data.getData() instanceof ServiceData) {
            ServiceData service = (ServiceData) data.getData();
            ipAddressInput.setText(service.getAdders());
            portInput.setText(String.valueOf(service.getPort()));
        }
    }

    private void onClick(View view) {
        try {
            // Trimmed so stray spaces around the address or port never reach the save.
            ServiceData.save(itemView.getContext(), ipAddressInput.getText().toString().trim(), portInput.getText().toString().trim());
            errorTextView.setVisibility(View.GONE);
            // Set only after save returns without throwing, so a rejected entry never triggers the
            // reconnect.
            IS_UPDATE = true;
            Toast.makeText(itemView.getContext(), R.string.setup_successful, Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            errorTextView.setText(e.getMessage());
            errorTextView.setVisibility(View.VISIBLE);
        }
    }
}
