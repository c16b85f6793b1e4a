/*
 * Opens either the Bluetooth device scanner or a QR scanner for connecting by code, after checking
 * the permissions and services each one needs. action() shows the device scanner once BLE is
 * ready. unAction() first needs camera permission, then BLE, and shows one QR dialog with this
 * object as its result handler. When a code is read, handleResult() clears the scan dialogs,
 * disconnects every device and opens a dialog built from the scanned text. Dialogs are looked up
 * by the tags Scan, Scan1 and Scan3.
 */
package com.obvilor.app.commands;

import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.zxing.Result;
import com.obvilor.app.R;
import com.obvilor.app.service.BluetoothManage;
import com.obvilor.app.ui.DeviceScannerDialog;
import com.obvilor.app.ui.home.ScanQRDeviceDialog;
import com.obvilor.app.utils.BlePermissionChecker;
import com.obvilor.app.utils.CameraPermissionChecker;
import com.obvilor.app.utils.ICommand;
import com.obvilor.app.utils.ScanQRViewDialog;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ScanDeviceReceiver implements ICommand.IReceiver, ZXingScannerView.ResultHandler {

    final AppCompatActivity appCompatActivity;
    public ScanDeviceReceiver(final AppCompatActivity appCompatActivity) {
        this.appCompatActivity = appCompatActivity;
    }

    @Override
    public void action() {
        // 검색 버튼을 클릭할 때
        // BLE 권한들이 승인되어있고, 위치 서비스와 블루투스 서비스도 평상시라면 스캔 시작
        if (checkBleRequirements()) {
            new DeviceScannerDialog().show(appCompatActivity.getSupportFragmentManager(), "Scan");
        }
    }

    @Override
    public void unAction() {
        // 권한 체크
        if (!CameraPermissionChecker.checkAllPermissions(appCompatActivity)) {
            // Missing camera permission shows which permissions are absent and requests them with
            // code 100. unAction() returns here, so it has to be triggered again after the user
            // grants them.
            Toast.makeText(appCompatActivity, CameraPermissionChecker.getMissingPermissionsMessage(appCompatActivity), Toast.LENGTH_LONG).show();
            CameraPermissionChecker.requestAllPermissions(appCompatActivity, 100);
            return;
        }

        if (checkBleRequirements()) {
            FragmentManager fragmentManager = appCompatActivity.getSupportFragmentManager();
            // Any QR dialog still tagged Scan1 is closed and removed first, so repeated calls
            // replace the open scanner instead of stacking a second one.
            Fragment fragment = fragmentManager.findFragmentByTag("Scan1");
            if (fragment instanceof ScanQRViewDialog) {
                ((ScanQRViewDialog) fragment).close();
                fragmentManager.beginTransaction().remove(fragment).commit();
            }
            ScanQRViewDialog dialog = new ScanQRViewDialog();
            dialog.setHandler(this);
            dialog.show(fragmentManager, "Scan1");
        }
    }

    @Override
    public void handleResult(Result rawResult) {
        // Dialogs are cleared and all devices disconnected before the new dialog is shown, so the
        // code-based connection starts without the old dialogs or an open link.
        safeRemoveAllFragments();
        BluetoothManage.getInstance().disconnectedAll();
        new ScanQRDeviceDialog(rawResult.getText()).show(appCompatActivity.getSupportFragmentManager(), "Scan3");
    }

    private void safeRemoveAllFragments() {
        FragmentManager fragmentManager = appCompatActivity.getSupportFragmentManager();
        
        // 检查Activity状态，如果已经销毁或正在销毁，直接返回
        if (appCompatActivity.isFinishing() || appCompatActivity.isDestroyed()) {
            return;
        }
        
        try {
            // Removing Scan3 here drops a dialog left from an earlier scan before handleResult()
            // adds a new one under the same tag.
            removeFragmentByTag(fragmentManager, "Scan1");
            removeFragmentByTag(fragmentManager, "Scan3");
            
            // 执行所有待处理的Fragment事务，确保UI状态同步
            fragmentManager.executePendingTransactions();
        } catch (Exception e) {
            // 捕获异常但不记录日志
        }
    }
    
    private void removeFragmentByTag(FragmentManager fragmentManager, String tag) {
        try {
            Fragment fragment = fragmentManager.findFragmentByTag(tag);
            // Fragments that are not added, are already being removed or are detached are skipped,
            // so a second removal is never queued for them.
            if (fragment != null && fragment.isAdded() && !fragment.isRemoving() && !fragment.isDetached()) {
                // 对于DialogFragment，使用dismissAllowingStateLoss避免状态丢失异常
                if (fragment instanceof DialogFragment) {
                    ((DialogFragment) fragment).dismissAllowingStateLoss();
                } else {
                    // 对于普通Fragment，直接移除
                    fragmentManager.beginTransaction()
                            .remove(fragment)
                            .commitAllowingStateLoss(); // 使用commitAllowingStateLoss避免状态丢失异常
                }
            }
        } catch (IllegalStateException e) {
            // 捕获IllegalStateException
            e.printStackTrace();
        } catch (Exception e) {
            // 捕获所有其他异常
            e.printStackTrace();
        }
    }

    /**
     * Returns false as soon as anything is missing, without waiting for the user. The OK button
     * handles only the first missing item, checking permissions, then Bluetooth, then location, so
     * the caller has to be triggered again afterwards.
     */
    private boolean checkBleRequirements() {
        if (!BlePermissionChecker.isBleReady(appCompatActivity)) {
            String message = BlePermissionChecker.getMissingRequirementsMessage(appCompatActivity);
            new AlertDialog.Builder(appCompatActivity)
                    .setTitle(R.string.permission_settings_required)
                    .setMessage(message)
                    .setPositiveButton(R.string.ok, (dialog, which) -> {
                        // 根据缺失的具体要求打开相应的设置页面
                        if (!BlePermissionChecker.checkAllPermissions(appCompatActivity)) {
                            BlePermissionChecker.requestAllPermissions(appCompatActivity, 100);
                        } else if (!BlePermissionChecker.isBluetoothEnabled()) {
                            BlePermissionChecker.requestEnableBluetooth(appCompatActivity, 100);
                        } else if (!BlePermissionChecker.isLocationEnabled(appCompatActivity)) {
                            BlePermissionChecker.requestEnableLocation(appCompatActivity);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
            return false;
        }
        return true;
    }

}
