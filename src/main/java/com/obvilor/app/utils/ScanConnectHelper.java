/*
 * Reconnects to a Bluetooth LE device whose name was saved in shared preferences. canConnect
 * checks the saved name, the adapter state, the permissions and the current connection, then
 * replaces any earlier helper with a new one and starts it. Each helper runs a 25-second
 * unfiltered scan and matches advertised names against the saved one. The first match stops the
 * scan and timer and connects through BluetoothUtils. A failed connection closes the link and
 * starts a new scan round, while a timeout or stop() ends the helper for good. All Rx
 * subscriptions share one CompositeDisposable and are delivered on the main thread.
 */
package com.obvilor.app.utils;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.obvilor.app.R;
import com.obvilor.app.service.BluetoothManage;
import com.obvilor.app.service.BluetoothUtils;
import com.obvilor.app.service.IUpdateConnect;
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
import java.util.concurrent.atomic.AtomicBoolean;

public class ScanConnectHelper {

    private static final String TAG = "ScanConnectHelper";
    private static final long SCAN_TIMEOUT_SECONDS = 25;

    /**
     * Stores the name that canConnect later looks for; saving an empty string effectively turns
     * auto-connect off.
     */
    public static void save(Context context, String deviceName) {
        SharedPreferences preferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        preferences.edit().putString("BLE_DEVICE_NAME", deviceName).apply();
    }

    /**
     * Returns an empty string when nothing was saved, which makes canConnect return at its first
     * check.
     */
    private static String getDevice(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        return preferences.getString("BLE_DEVICE_NAME", "");
    }

    /**
     * Holds the most recent helper so the next canConnect can stop it, and so the connected
     * callback can reach its BluetoothManage.
     */
    private static ScanConnectHelper canConnectHelper;

    /**
     * Returns quietly (only logging) when no name is saved, Bluetooth is off, permissions are
     * missing, or BluetoothManage already reports a connection. A helper from an earlier call is
     * stopped before the new one starts.
     */
    public static void canConnect(Context context) {
        // The raw context is kept for the callback below, while the helper itself receives the
        // application context.
        String deviceName = getDevice(context);

        if (TextUtils.isEmpty(deviceName)) return;

        // 1. 检查蓝牙硬件
        if (!isBluetoothEnabled(context)) {
            Log.e(TAG, "蓝牙未开启，无法连接");
            return;
        }

        // 2. 检查权限
        if (!hasBlePermission(context)) {
            Log.e(TAG, "缺少蓝牙权限，无法连接");
            return;
        }
        // 3. 检查当前连接状态，避免重复连接
        if (!BluetoothManage.isConnection()) {
            // Stopping the old helper disposes its scan, timer and any pending connection before
            // the new scan begins.
            if (canConnectHelper != null) canConnectHelper.stop();
            canConnectHelper = new ScanConnectHelper(context, deviceName, new Callback() {
                @Override
                public void onConnected(RxBleDevice device) {
                    // Only a caller context that implements IUpdateConnect is notified, and it
                    // gets the connection held by BluetoothManage.
                    if (context instanceof IUpdateConnect) {
                        ((IUpdateConnect) context).update(canConnectHelper.manage.getConnection());
                    }
                }

                @Override
                public void onFailed(String errorMessage) {
                    Log.e("ScanQRDeviceDialog", "连接失败: " + errorMessage);
                }

                @Override
                public void onTimeout() {

                }
            });
            canConnectHelper.start();
        }
    }


    /**
     * Reports false when the Bluetooth service or adapter is absent, not only when the adapter is
     * switched off.
     */
    private static boolean isBluetoothEnabled(Context context) {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) return false;
        BluetoothAdapter adapter = bluetoothManager.getAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * On API 31 and above both scan and connect permissions are needed; older versions need fine
     * location instead.
     */
    private static boolean hasBlePermission(Context context) {
        // 适配 Android 12 (API 31) 及以上
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
        } else {
            // 旧版本需要定位权限
            return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        }
    }

    // --- 成员变量 ---
    private final Context context;
    private final String deviceName;
    private final BluetoothManage manage = BluetoothManage.getInstance();
    private final Callback callback;
    /**
     * Collects the scan, timer and connection subscriptions. Once disposed in stop(), any later
     * add is disposed immediately by RxJava.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    private Disposable timerDisposable;
    private Disposable scanDisposable;

    // 状态标志
    private final AtomicBoolean matched = new AtomicBoolean(false);
    /**
     * True from the start of a connection attempt until it fails, errors or completes; the timeout
     * handler checks it.
     */
    private volatile boolean isConnecting = false;
    /**
     * Never reset once set, so a stopped helper cannot be restarted and a new instance is needed.
     */
    private volatile boolean isStopped = false; // 核心：彻底停止标志

    public interface Callback {
        void onConnected(com.polidea.rxandroidble2.RxBleDevice device);
        void onFailed(String errorMessage);
        void onTimeout();
    }

    /**
     * Holding the application context keeps a long scan from referencing the caller's Activity.
     */
    public ScanConnectHelper(Context context, String deviceName, Callback callback) {
        // 使用 ApplicationContext
        this.context = context.getApplicationContext();
        this.deviceName = deviceName;
        this.callback = callback;
    }

    /**
     * Call once after construction; it does nothing after stop(), including a stop triggered by a
     * timeout.
     */
    public void start() {
        if (isStopped) {
            Log.w(TAG, "helper 已停止，忽略 start()");
            return;
        }
        // 启动扫描，同时启动超时计时
        startBluetoothScan();
        startTimeoutTimer();
    }

    /**
     * Idempotent: repeated calls find the disposables already disposed, and setting the flag first
     * blocks connectToDevice and retryScan.
     */
    public void stop() {
        isStopped = true;
        stopScanning();
        cancelTimeoutTimer();
        if (!disposables.isDisposed()) {
            disposables.dispose();
        }
    }

    // 1. 启动蓝牙扫描
    private void startBluetoothScan() {
        try {
            // The empty ScanFilter delivers every advertiser, and ALL_MATCHES repeats results, so
            // name filtering happens in the consumer below.
            Disposable scanDisp = scanDisposable = RxBleClient.create(context)
                    .scanBleDevices(
                            new ScanSettings.Builder()
                                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                                    .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                                    .build(),
                            new ScanFilter.Builder().build()
                    )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            scanResult -> {
                                RxBleDevice device = scanResult.getBleDevice();
                                String name = device.getName();
                                Log.d(TAG, "找到设备: " + deviceName+"   "+name);
                                // Devices without an advertised name can never match and are
                                // skipped.
                                if (TextUtils.isEmpty(name)) return;

                                // 严格匹配名称 且 确保只执行一次
                                if (deviceName.trim().equalsIgnoreCase(name.trim()) && matched.compareAndSet(false, true)) {
                                    // Example: saved " Pack-7 " and advertised "PACK-7" trim and
                                    // compare equal ignoring case, so the first such result sets
                                    // matched and later copies fail the compareAndSet.
                                    Log.d(TAG, "找到匹配设备: " + name);
                                    connectToDevice(device);
                                }
                            },
                            throwable -> {
                                Log.e(TAG, "蓝牙扫描错误", throwable);
                                // A scan error is only reported; the timer keeps running and still
                                // ends the helper with onTimeout after 25 seconds.
                                notifyFailed(context.getString(R.string.scan_failed) + ":" + throwable.getMessage());
                            }
                    );
            // Added to the composite as well, so stop() also ends a scan that stopScanning has not
            // reached.
            disposables.add(scanDisp);

        } catch (Exception e) {
            Log.e(TAG, "启动蓝牙扫描失败", e);
            // Covers failures thrown while building the scan, before any subscription exists.
            notifyFailed(context.getString(R.string.start_scan_failed) + e.getMessage());
        }
    }

    // 2. 停止蓝牙扫描硬件
    private void stopScanning() {
        if (scanDisposable != null && !scanDisposable.isDisposed()) {
            // Disposing the subscription is what stops the scan in RxAndroidBle.
            scanDisposable.dispose();
        }
        scanDisposable = null;
    }

    // 3. 启动超时计时器
    private void startTimeoutTimer() {

        // Emits once after 25 seconds; connectToDevice normally cancels it first, and the guard
        // below covers a tick that is already queued.
        timerDisposable = Observable.timer(SCAN_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        aLong -> {
                            if (!isConnecting) {
                                Log.d(TAG, "扫描超时，未找到设备");
                                if (callback != null) {
                                    callback.onTimeout();
                                }
                                // 超时后彻底停止 helper，而不仅仅是停止扫描
                                stop();
                            }
                        },
                        throwable -> Log.e(TAG, "Timer Error", throwable)
                );
        disposables.add(timerDisposable);
    }

    private void cancelTimeoutTimer() {
        // Safe to call when no timer exists or it has already fired.
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
        }
        timerDisposable = null;
    }

    private void connectToDevice(@NonNull RxBleDevice device) {
        // 防止重复调用连接，或者在已停止状态下调用
        if (isConnecting || isStopped) return;
        // Set before the scan and timer are torn down, so a queued timeout or a duplicate match is
        // ignored.
        isConnecting = true;

        // 1. 停止扫描和计时
        cancelTimeoutTimer();
        // Scanning stops for the whole connection attempt and resumes only through retryScan.
        stopScanning();

        Log.d(TAG, "开始连接设备: " + device.getName());

        // 2. 使用 BluetoothUtils 执行连接
        BluetoothUtils.connect(device)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registering the connection subscription lets stop() abort an attempt
                        // that is still in progress.
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        // 成功
                        if (aBoolean) {
                            // After success the scan and timer stay off and the helper is not
                            // stopped; isConnecting stays true until onComplete.
                            Log.d(TAG, "设备连接成功");
                            BluetoothUtils.update(manage.getConnection());
                            BluetoothUtils.checkDeviceBmsTime(manage.getConnection());
                            if (callback != null) {
                                callback.onConnected(device);
                            }
                            // 连接成功后，不再重新扫描
                        }else{
                            Log.d(TAG, "设备连接失败");
                            // Cleared before retrying, because otherwise the guard in
                            // connectToDevice would ignore the next match and the new timer could
                            // never report a timeout.
                            isConnecting = false;
                            closeConnection();
                            notifyFailed(context.getString(R.string.connection_failed));
                            retryScan();
                        }
                    }



                    @Override
                    public void onError(@NonNull Throwable e) {
                        Log.e(TAG, "连接错误", e);
                        isConnecting = false;
                        closeConnection();
                        notifyFailed(context.getString(R.string.connection_failed));
                        // An error takes the same path as a false result: close, report, then a
                        // new scan round.
                        retryScan();
                    }

                    @Override
                    public void onComplete() {
                        isConnecting = false;
                    }
                });

    }

    private void retryScan() {
        // A helper stopped during the attempt does not scan again.
        if (isStopped) return;

        // 恢复标志位，允许再次找到设备
        matched.set(false);

        // 重新启动流程
        startBluetoothScan();
        // Each retry gets a fresh 25-second window, so failures can repeat scan rounds until a
        // timeout or stop().
        startTimeoutTimer();
    }

    private void closeConnection() {
        // Closes whatever connection BluetoothManage currently holds, if any.
        if (manage.getConnection() != null) {
            manage.getConnection().close();
        }
    }

    private void notifyFailed(String msg) {
        if (callback != null) {
            callback.onFailed(msg);
        }
    }
}
