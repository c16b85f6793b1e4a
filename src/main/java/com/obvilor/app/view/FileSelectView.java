/*
 * Lets the user pick a firmware file and start an update, showing progress in a dialog. Both
 * buttons forward their view id to a ButtonCommand. A picked file arrives through onFileSelected,
 * which shows its name, keeps its bytes for getUpdate and enables the second button. Update
 * callbacks open a non-cancellable dialog with a horizontal bar and move the bar. The dialog is
 * dismissed on completion or failure, and a failure also shows its text in a toast.
 */
package com.obvilor.app.view;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obvilor.app.R;
import com.obvilor.app.commands.FirmwareReceiver;
import com.obvilor.app.ui.IFileSelectTarget;
import com.obvilor.app.ui.IFirmwareTarget;
import com.obvilor.app.utils.FilePickerUtil;
import com.obvilor.app.utils.ICommand;
import com.obvilor.app.utils.SourceProxy;

public class FileSelectView extends SourceProxy.SimpleViewHolder<SourceProxy.SimpleItem> implements
        View.OnClickListener, IFileSelectTarget, IFirmwareTarget, FirmwareReceiver.ProgressListener {
    private TextView textView1 = (TextView) findViewById(R.id.text1);
    private Button button1 = (Button) findViewById(R.id.button1);
    private Button button2 = (Button) findViewById(R.id.button2);

    public FileSelectView(View itemView) {
        super(itemView);
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        // The second button stays disabled until a file has been selected.
        button2.setEnabled(false);
    }

    @Override
    public int getLength() {
        return 0;
    }

    @Override
    public short getSendCmd() {
        return 0;
    }

    @Override
    public void onClick(View view) {
        if (command != null) {
            // Clicking the second button disables it until another file is selected. The id passed
            // to execute tells the command which button was pressed.
            if (button2 == view) {
                button2.setEnabled(false);
            }
            command.execute(view.getId());
        }
    }

    @Override
    public byte[] getValue() {
        return new byte[0];
    }

    @Override
    public String getMessage() {
        return "";
    }


    @Override
    public void onFileSelected(FilePickerUtil.FileData data) {
        if (data != null) {
            textView1.setText(data.getFileName());
            bytes = data.getFileBytes();
            button2.setEnabled(true);
        }
    }

    private ICommand.ButtonCommand command;

    /**
     * Only a ButtonCommand is stored, since clicks pass a view id; any other command leaves the
     * field as it was.
     */
    @Override
    public void setCommand(ICommand command) {
        if (command instanceof ICommand.ButtonCommand) {
            this.command = (ICommand.ButtonCommand) command;
        }
    }

    /**
     * Holds the selected file's contents, and stays empty until a file is chosen.
     */
    private byte[] bytes = new byte[0];

    @Override
    public byte[] getUpdate() {
        return bytes;
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onError(Exception e) {

    }

    @Override
    public void onError(String s) {

    }

    @Override
    public void onStart() {

    }

    private ProgressBar progressBar;

    @Override
    public void onProgressUpdate(int current, int total) {
        // The bar exists only after onUpdateStarted, so progress reported before that is dropped.
        if (progressBar != null) {
            progressBar.setMax(total);
            progressBar.setProgress(current);
        }
    }

    @Override
    public void onUpdateComplete() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onUpdateFailed(String s) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Toast.makeText(itemView.getContext(), s, Toast.LENGTH_SHORT).show();
    }

    private AlertDialog progressDialog;


    @Override
    public void onUpdateStarted(int total) {
        // Any existing dialog is dismissed first so repeated starts do not stack dialogs. The new
        // bar is kept in progressBar for onProgressUpdate.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressBar = new ProgressBar(itemView.getContext(), null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setPadding(40, 40, 40, 40);

        AlertDialog.Builder builder = new AlertDialog.Builder(itemView.getContext());
        builder.setView(progressBar);
        builder.setTitle(R.string.please_wait);
        builder.setMessage(R.string.processing);
        builder.setCancelable(false);

        progressDialog = builder.create();
        progressDialog.show();
    }
}
