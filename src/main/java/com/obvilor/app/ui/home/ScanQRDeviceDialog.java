/*
 * Shows a non-cancelable progress dialog that scans for a Bluetooth LE device whose advertised
 * name equals the given name, connects to the first match, then closes. onCreate starts an
 * unfiltered scan and a 25-second timer together. A match hands control to connectToDevice, which
 * cancels the timer and stops the scan before calling BluetoothUtils.connect. A true result
 * notifies the host activity, saves the name, calls checkDeviceBmsTime and dismisses. A false
 * result or an error clears the flags, closes the connection and starts scanning again. Every
 * subscription goes into one CompositeDisposable that onDestroy disposes.
 */
package com.obvilor.app.ui.home;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.obvilor.app.R;
import com.obvilor.app.service.BluetoothManage;
import com.obvilor.app.service.BluetoothUtils;
import com.obvilor.app.service.IUpdateConnect;
import com.obvilor.app.utils.ScanConnectHelper;
import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.scan.ScanFilter;
import com.polidea.rxandroidble2.scan.ScanSettings;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * 蓝牙扫描对话框
 * 按设备名扫描蓝牙设备，找到后连接
 */
public class ScanQRDeviceDialog extends AppCompatDialogFragment {
    private String deviceName;
    private Disposable scanDisposable;
    private Disposable timerDisposable;
    /**
     * Holds the scan, timer and connection subscriptions, so close() can cancel whatever is still
     * running with one call.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private BluetoothManage manage = BluetoothManage.getInstance();
    /**
     * True from the start of a connection attempt until it fails, errors or completes. It keeps
     * the timer from dismissing and blocks a second connect.
     */
    private boolean isConnecting = false;
    /**
     * Set by the first name match and reset only on failure. Repeated advertisements from the same
     * device, which CALLBACK_TYPE_ALL_MATCHES reports each time, therefore cannot start another
     * connect.
     */
    volatile boolean  matched=false;

    public ScanQRDeviceDialog() {
    }

    /**
     * The name goes in the arguments, so the dialog the system re-creates (after a rotation or a
     * restored process) through the constructor above scans for it again.
     */
    public ScanQRDeviceDialog(String deviceName) {
        Bundle arguments = new Bundle();
        arguments.putString("deviceName", deviceName);
        setArguments(arguments);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        // requireArguments throws IllegalStateException when no arguments were set, so the dialog
        // must first be created through the name constructor.
        deviceName = requireArguments().getString("deviceName");

        // 开始扫描蓝牙设备
        startBluetoothScan();
        // 启动25秒定时器
        startDismissTimer();
    }

    /**
     * 开始扫描蓝牙设备
     */
    private void startBluetoothScan() {
        try {
            // 使用RxBleClient进行连续扫描
            RxBleClient rxBleClient = RxBleClient.create(requireContext());
            // The empty ScanFilter matches every device, so the name check happens in the result
            // callback instead.
            scanDisposable = rxBleClient.scanBleDevices(
                            new ScanSettings.Builder()
                                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)  // 最高扫描频率
                                    .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)  // 每次匹配都回调
                                    .build(),
                            new ScanFilter.Builder().build()
                    )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            result -> {
                                RxBleDevice bleDevice = result.getBleDevice();
                                String deviceNameFound = bleDevice.getName();

                                Log.d("ScanQRDeviceDialog", "找到设备: "+deviceName+"   "+deviceNameFound);

                                // 检查设备名称是否匹配
                                if (!TextUtils.isEmpty(deviceNameFound) &&
                                        deviceName.trim().equalsIgnoreCase(deviceNameFound.trim()) && !matched) {
                                    matched=true;
                                    Log.d("ScanQRDeviceDialog", "找到匹配设备: " + deviceNameFound);
                                    connectToDevice(bleDevice);
                                }
                            },
                            throwable -> {
                                // A scan error is only logged; the pending 25-second timer still
                                // closes the dialog.
                                Log.e("ScanQRDeviceDialog", "蓝牙扫描错误", throwable);
                                updateStatus(getString(R.string.scan_failed) + ":" + throwable.getMessage());
                            }
                    );

            disposables.add(scanDisposable);

        } catch (Exception e) {
            Log.e("ScanQRDeviceDialog", "启动蓝牙扫描失败", e);
            updateStatus(getString(R.string.start_scan_failed) + e.getMessage());
        }
    }

    /**
     * 启动25秒自动关闭定时器
     */
    private void startDismissTimer() {
        timerDisposable = Observable.timer(25, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        aLong -> {
                            // 如果定时器到期且没有正在连接设备，关闭对话框
                            if (!isConnecting) {
                                Log.d("ScanQRDeviceDialog", "扫描超时，未找到设备");
                                dismiss();
                            }
                        },
                        throwable -> {
                            Log.e("ScanQRDeviceDialog", "Timer Error", throwable);
                        }
                );

        disposables.add(timerDisposable);
    }

    /**
     * 取消定时器（开始连接时）
     */
    private void cancelDismissTimer() {
        // Clearing the field after disposal makes a repeat call a no-op.
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
            timerDisposable = null;
            Log.d("ScanQRDeviceDialog", "已取消自动关闭定时器");
        }
    }

    /**
     * 连接设备（使用BluetoothUtils.connect）
     */
    private void connectToDevice(RxBleDevice bleDevice) {
        // Guards against a second connect while one is in progress, while matched already filters
        // most repeats.
        if (isConnecting) {
            return;
        }

        isConnecting = true;
        cancelDismissTimer();
        // Stopping the scan first keeps further results from arriving while connecting. The scan
        // restarts only if the attempt fails.
        stopScanning();

        Log.d("ScanQRDeviceDialog", "开始连接设备: " + bleDevice.getName());


        BluetoothUtils.connect(bleDevice)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Adding the connection subscription to the composite lets onDestroy
                        // cancel an attempt that is still in flight.
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(Boolean result) {
                        if (result) {
                            Log.d("ScanQRDeviceDialog", "设备连接成功");

                            // 通知Activity更新连接状态
                            if (getActivity() instanceof IUpdateConnect) {
                                ((IUpdateConnect) getActivity()).update(manage.getConnection());
                                // BluetoothUtils.update is reached only when the activity
                                // implements IUpdateConnect.
                                BluetoothUtils.update(manage.getConnection());
                            }

                            // 保存扫描连接信息
                            if (getActivity() != null) {
                                ScanConnectHelper.save(getActivity(), deviceName);
                            }

                            // 检查BMS时间
                            BluetoothUtils.checkDeviceBmsTime(manage.getConnection());

                            // 关闭对话框
                            dismiss();
                        } else {
                            Log.d("ScanQRDeviceDialog", "设备连接失败");
                            // Resetting both flags lets the restarted scan match and connect to
                            // the same device again.
                            isConnecting = false;
                            matched = false;

                            // 清理连接
                            if (manage.getConnection() != null) {
                                // The connection left by the failed attempt is closed before
                                // scanning resumes.
                                manage.getConnection().close();
                            }
                            updateStatus(getString(R.string.connection_failed));
                            // 重新开始扫描
                            startBluetoothScan();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("ScanQRDeviceDialog", "连接错误", e);
                        isConnecting = false;
                        matched = false;

                        // 清理连接
                        if (manage.getConnection() != null) {
                            manage.getConnection().close();
                        }

                        updateStatus(getString(R.string.connection_failed));


                        // 重新开始扫描
                        startBluetoothScan();
                    }

                    @Override
                    public void onComplete() {
                        isConnecting = false;
                    }
                });
    }

    /**
     * 停止扫描
     */
    private void stopScanning() {
        if (scanDisposable != null && !scanDisposable.isDisposed()) {
            scanDisposable.dispose();
        }
    }

    /**
     * 记录状态信息
     */
    private void updateStatus(String status) {
        Log.d("ScanQRDeviceDialog", status);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.progress_view, container, false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            // A transparent window background leaves only the progress_view content visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // close() repeats the scan disposal and also disposes the composite and the timer. Once
        // the composite is disposed, RxJava disposes anything added to it later.
        stopScanning();
        close();
    }

    private void close() {
        if (scanDisposable != null && !scanDisposable.isDisposed()) {
            scanDisposable.dispose();
        }
        if (disposables != null && !disposables.isDisposed()) {
            disposables.dispose();
        }
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
        }
    }
}
