/*
 * Scans a QR code with the camera and hands its text to an IWriteStringTarget. action() needs
 * camera permission before it shows the scanner dialog with this object as the result handler.
 * handleResult() then passes the decoded text to target.setCode().
 */
package com.obvilor.app.commands;

import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.Result;
import com.obvilor.app.R;
import com.obvilor.app.ui.IWriteStringTarget;
import com.obvilor.app.utils.BlePermissionChecker;
import com.obvilor.app.utils.CameraPermissionChecker;
import com.obvilor.app.utils.ICommand;
import com.obvilor.app.utils.ScanQRViewDialog;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ScanQRReceiver implements ICommand.IReceiver, ZXingScannerView.ResultHandler {

    private final AppCompatActivity activity;
    private final IWriteStringTarget target;

    public ScanQRReceiver(final AppCompatActivity activity,
                          final IWriteStringTarget target) {
        this.activity = activity;
        this.target = target;
    }

    @Override
    public void action() {
        // The BLE check runs only when camera permission is missing, and the scanner opens only
        // with it granted. With camera permission granted, the scanner opens without any BLE check.
        if (!CameraPermissionChecker.checkAllPermissions(activity)) {
            // When BLE is not ready, the BLE settings dialog is shown instead of the camera
            // request. The camera request happens only once BLE is ready, and the scanner stays
            // closed on this call either way.
            if (checkBleRequirements()) {
                Toast.makeText(activity, CameraPermissionChecker.getMissingPermissionsMessage(activity), Toast.LENGTH_LONG).show();
                CameraPermissionChecker.requestAllPermissions(activity, 100);
            }
            return;
        }
        ScanQRViewDialog dialog = new ScanQRViewDialog();
        dialog.setHandler(this);
        // The dialog is tagged Scan, and an earlier dialog under that tag is not removed first.
        dialog.show(activity.getSupportFragmentManager(), "Scan");
    }

    @Override
    public void unAction() {

    }

    /**
     * Shows a dialog listing what is missing and returns false at once. OK handles just the first
     * missing item, checking permissions, then Bluetooth, then location, using request code 100
     * where a code applies.
     */
    private boolean checkBleRequirements() {
        if (!BlePermissionChecker.isBleReady(activity)) {
            String message = BlePermissionChecker.getMissingRequirementsMessage(activity);
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.permission_settings_required)
                    .setMessage(message)
                    .setPositiveButton(R.string.ok, (dialog, which) -> {
                        // 根据缺失的具体要求打开相应的设置页面
                        if (!BlePermissionChecker.checkAllPermissions(activity)) {
                            BlePermissionChecker.requestAllPermissions(activity, 100);
                        } else if (!BlePermissionChecker.isBluetoothEnabled()) {
                            BlePermissionChecker.requestEnableBluetooth(activity, 100);
                        } else if (!BlePermissionChecker.isLocationEnabled(activity)) {
                            BlePermissionChecker.requestEnableLocation(activity);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
            return false;
        }
        return true;
    }

    @Override
    public void handleResult(Result rawResult) {
        // The raw text is passed on without checks, so an empty or unexpected code reaches the
        // target unchanged.
        target.setCode(rawResult.getText());
    }
}
