/*
 * Shows a bottom sheet that scans for BLE devices, lists them and connects to the one the user
 * taps. onCreate registers a listener on the BluetoothManage singleton. startScan builds an
 * RxBleClient scan and hands it to manage.startScan, and each device reported back goes through
 * updateOrAddDevice, which keeps one row per MAC address and refreshes the list at most once a
 * second. A row tap stops the radio scan and runs BluetoothUtils.connect. On success the
 * connection is passed to the host activity, the device name is saved and the sheet closes.
 * isScanning and isConnecting gate scans, row taps and the cancel button, and onCreate must run
 * before onCreateView because the adapter and progress dialog are built there.
 */
package com.obvilor.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.obvilor.app.R;
import com.obvilor.app.service.BluetoothManage;
import com.obvilor.app.service.BluetoothUtils;
import com.obvilor.app.service.IUpdateConnect;
import com.obvilor.app.utils.ScanConnectHelper;
import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.scan.ScanFilter;
import com.polidea.rxandroidble2.scan.ScanResult;
import com.polidea.rxandroidble2.scan.ScanSettings;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceScannerDialog extends BottomSheetDialogFragment {
    private static final String TAG = "BleDeviceScanner";
    /**
     * Throttles adapter refreshes: scan results arriving inside this window are stored but appear
     * only at the next refresh.
     */
    private static final long REFRESH_INTERVAL_MS = 1000; // 1 second refresh interval
    private RecyclerView recyclerView;
    private TextView statusText;
    private TextView emptyView;

    private CompositeDisposable disposables = new CompositeDisposable();
    private DeviceAdapter deviceAdapter;

    /**
     * Display order for the adapter, in order of discovery; positions here are the row positions.
     */
    private List<DiscoveredDevice> discoveredDevices = new ArrayList<>();
    /**
     * Index from MAC address to the same objects held in discoveredDevices; the two are always
     * cleared and filled together.
     */
    private Map<String, DiscoveredDevice> deviceMap = new HashMap<>();
    private boolean isScanning = false;

    /**
     * While true, new scans, row taps and the cancel button are all ignored.
     */
    private boolean isConnecting = false;

    private ProgressDialog progressBar;

    private BluetoothManage manage = BluetoothManage.getInstance();

    /**
     * Starting at zero makes the first scan result always trigger a refresh.
     */
    private long lastRefreshTime = 0;

    public static DeviceScannerDialog newInstance() {
        return new DeviceScannerDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceAdapter = new DeviceAdapter();
        // Not cancelable, so the user cannot dismiss the progress dialog during a connect; it is
        // dismissed by the connect callbacks and startScan.
        progressBar = new ProgressDialog(getContext());
        progressBar.setCancelable(false);
        progressBar.setMessage(getString(R.string.connecting));

        // 设置扫描结果监听器
        manage.setScanResultListener(new BluetoothManage.ScanResultListener() {
            @Override
            public void onDeviceFound(RxBleDevice device, int rssi) {
                updateOrAddDevice(device, rssi);
            }

            @Override
            public void onScanFailed(Throwable throwable) {
                updateStatus(getString(R.string.scan_failed) + ":" + throwable.getMessage());
                stopScan();
            }
        });
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        // Back presses and outside touches do not close the sheet; only the cancel button or a
        // successful connect dismiss it.
        bottomSheetDialog.setCancelable(false); // Dialog 关闭键无效

        // The sheet's container view exists only once the dialog is shown, so its height and state
        // are set in this listener.
        bottomSheetDialog.setOnShowListener(dialog -> {
            BottomSheetDialog bottomDialog = (BottomSheetDialog) dialog;
            FrameLayout bottomSheet = bottomDialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);

            if (bottomSheet != null) {
                BottomSheetBehavior<FrameLayout> sheetBehavior = BottomSheetBehavior.from(bottomSheet);

                // 设置 BottomSheetDialog 的最大高度为屏幕高度的 90%
                ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
                // For example, a 2000 px window gives 2000 * 90 / 100 = 1800 px; multiplying
                // before dividing keeps the integer math exact.
                layoutParams.height = getBottomSheetDialogDefaultHeight();
                bottomSheet.setLayoutParams(layoutParams);

                // Dragging is off, so the sheet cannot be swiped away.
                sheetBehavior.setDraggable(false);
                sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED); // 初始展开状态
            }
        });

        return bottomSheetDialog;
    }

    private int getBottomSheetDialogDefaultHeight() {
        return getWindowHeight() * 90 / 100;
    }

    private int getWindowHeight() {
        // Screen height in pixels
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_ble_scanner, container, false);

        recyclerView = view.findViewById(R.id.recycler_view);
        emptyView = view.findViewById(R.id.empty_view);
        statusText = view.findViewById(R.id.status_text);

        View cancelButton = view.findViewById(R.id.button);
        cancelButton.setOnClickListener(this::onClick);

        setupRecyclerView();

        return view;
    }

    public void onClick(View v) {
        // While a connect is running, the button does nothing.
        if (!isConnecting) {
            dismiss();
            disposables.clear();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the fragment starts; startScan returns at once if a scan or connect is
        // already under way.
        startScan();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing disposes any running connect subscription before the scan is stopped.
        disposables.clear();
        stopScan();
    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(deviceAdapter);

        deviceAdapter.setOnItemClickListener(position -> {
            // The bounds check skips taps on positions past the end of the list. Any exception
            // from the lookup or from connectToDevice is swallowed, leaving the sheet unchanged.
            if (!isConnecting && discoveredDevices.size() > position) {
                try {
                    connectToDevice(discoveredDevices.get(position).getBleDevice());
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Also removes any fragment tagged "Scan" from the activity. commitAllowingStateLoss lets
        // this run even after the activity has saved its state.
        if (getActivity() instanceof AppCompatActivity) {
            FragmentManager fm = ((AppCompatActivity) getActivity()).getSupportFragmentManager();
            Fragment scanDialog = fm.findFragmentByTag("Scan");
            if (scanDialog != null) {
                fm.beginTransaction().remove(scanDialog).commitAllowingStateLoss();
            }
        }
    }

    private void startScan() {
        if (isScanning || isConnecting)
            return;

        isScanning = true;
        // The list and map are reset together so row positions and MAC keys stay consistent for
        // the new scan.
        discoveredDevices.clear();
        deviceMap.clear();
        deviceAdapter.notifyDataSetChanged();
        // Hides a progress dialog that may have been left showing by an earlier connect.
        progressBar.dismiss();
        emptyView.setVisibility(View.GONE);
        updateStatus(getString(R.string.scanning));

        try {
            // A new client is created for every scan. The empty ScanFilter matches every
            // advertiser, and CALLBACK_TYPE_ALL_MATCHES reports each advertisement, not just the
            // first per device.
            RxBleClient client = RxBleClient.create(requireContext());
            // 直接使用RxBleClient开始扫描
            Observable<ScanResult> scanObservable = client.scanBleDevices(
                    new ScanSettings.Builder()
                            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                            .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                            .build(),
                    new ScanFilter.Builder()
                            .build());

            manage.startScan(scanObservable);

        } catch (Exception e) {
            // Failing to build or start the scan shows the error and resets the scanning state
            // through stopScan.
            updateStatus(getString(R.string.scan_failed) + ":" + e.getMessage());
            stopScan();
        }
    }

    private void stopScan() {
        // Repeated calls do nothing, so stopScan can be called from several teardown paths.
        if (!isScanning) return;

        isScanning = false;
        manage.stopScan();

        updateStatus(getString(R.string.scan_stopped));

        // The empty view is shown only when nothing was found; an existing list stays visible
        // after the scan stops.
        if (discoveredDevices.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void updateOrAddDevice(RxBleDevice device, int rssi) {
        // Keying by MAC address means repeated advertisements from one device update its RSSI in
        // place instead of adding a second row.
        String macAddress = device.getMacAddress();
        DiscoveredDevice discoveredDevice = deviceMap.get(macAddress);

        if (discoveredDevice != null) {
            discoveredDevice.updateRssi(rssi);
            discoveredDevice.updateTimestamp();

        } else {
            // 新设备，添加到列表
            discoveredDevice = new DiscoveredDevice(device, rssi);
            discoveredDevices.add(discoveredDevice);
            deviceMap.put(macAddress, discoveredDevice);
        }

        // 检查刷新间隔
        long currentTime = System.currentTimeMillis();
        // Example with lastRefreshTime 0: results at 1000, 1400 and 2100 ms refresh at 1000 (gap
        // 1000) and 2100 (gap 1100); the result at 1400 (gap 400) is stored and shown at 2100.
        if (currentTime - lastRefreshTime >= REFRESH_INTERVAL_MS) {
            lastRefreshTime = currentTime;

            // 在主线程中更新RecyclerView
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    // 通知适配器更新，不进行排序操作
                    deviceAdapter.notifyDataSetChanged();

                    // 更新空视图可见性
                    if (discoveredDevices.isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }

                } catch (Exception ignored) {
                }
            });
        }
    }

    private void connectToDevice(RxBleDevice device) {
        // A second tap while connecting is ignored; the adapter and the item click listener check
        // the same flag.
        if (isConnecting)
            return;

        isConnecting = true;
        updateStatus(getString(R.string.connecting) + " " + device.getName());
        progressBar.show();

        // Stops the radio scan directly, without stopScan, so the status text is left as it is.
        // isScanning is cleared, so a later startScan can scan again after a failed connect.
        isScanning = false;
        manage.stopScan();

        // The connect runs on the io scheduler, and its results are delivered on the main thread
        // so the callbacks can touch views.
        BluetoothUtils.connect(device)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registering the subscription lets onDestroyView and the cancel button
                        // dispose an in-flight connect.
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(Boolean connected) {
                        progressBar.dismiss();

                        // On success the host activity is updated only if it implements
                        // IUpdateConnect. The BMS time check and saving the device name run
                        // regardless, and the sheet is then dismissed with isConnecting still
                        // true.
                        if (connected) {
                            if (getActivity() instanceof IUpdateConnect) {
                                ((IUpdateConnect) getActivity()).update(manage.getConnection());
                                BluetoothUtils.update(manage.getConnection());
                            }
                            BluetoothUtils.checkDeviceBmsTime(manage.getConnection());
                            if (getActivity() != null) {
                                ScanConnectHelper.save(getActivity(), device.getName());
                            }
                            dismiss();
                        } else {
                            // On failure the flag is reset so another device can be tapped, and
                            // any connection manage holds is closed. The scan is not restarted.
                            isConnecting = false;
                            progressBar.dismiss();
                            if (manage.getConnection() != null) {
                                manage.getConnection().close();
                            }
                            updateStatus(getString(R.string.connection_failed));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error takes the same cleanup path as a false result, and the status
                        // also shows the error message.
                        isConnecting = false;
                        progressBar.dismiss();
                        if (manage.getConnection() != null) {
                            manage.getConnection().close();
                        }
                        updateStatus(getString(R.string.connection_failed) + ":" + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        // Completion resets the flag even after a success, but by then the sheet
                        // is already being dismissed.
                        isConnecting = false;
                        progressBar.dismiss();
                    }
                });
    }

    private void updateStatus(String message) {
        // requireActivity throws once the fragment is detached. The catch logs that case, so late
        // scan or connect callbacks do not crash.
        try {
            requireActivity().runOnUiThread(() -> {
                statusText.setText(message);
                Log.d(TAG, message);
            });
        } catch (Exception e) {
            Log.e(TAG, "Error updating status", e);
        }
    }

    private String getSignalStrengthText(int rssi) {
        // Boundaries are inclusive: -55 dBm is strong, -70 mid and -85 weak, while -86 or lower is
        // very weak.
        if (rssi >= -55)
            return getString(R.string.strong);
        if (rssi >= -70)
            return getString(R.string.mid);
        if (rssi >= -85)
            return getString(R.string.weak);
        return getString(R.string.very_weak);
    }

    /**
     * Holds one scanned device with its latest RSSI and the time it was last seen; instances are
     * shared between discoveredDevices and deviceMap.
     */
    private static class DiscoveredDevice {
        private final RxBleDevice bleDevice;

        private int rssi;

        private long lastUpdated;

        DiscoveredDevice(RxBleDevice bleDevice, int rssi) {
            this.bleDevice = bleDevice;
            this.rssi = rssi;

            this.lastUpdated = System.currentTimeMillis();
        }

        RxBleDevice getBleDevice() {
            return bleDevice;
        }

        int getRssi() {
            return rssi;
        }

        void updateRssi(int newRssi) {
            this.rssi = newRssi;
            this.lastUpdated = System.currentTimeMillis();
        }

        void updateTimestamp() {
            this.lastUpdated = System.currentTimeMillis();
        }
    }

    private class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.DeviceViewHolder> {
        private OnItemClickListener itemClickListener;

        void setOnItemClickListener(OnItemClickListener listener) {
            this.itemClickListener = listener;
        }

        @NonNull
        @Override
        public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_ble_device, parent, false);
            return new DeviceViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull DeviceViewHolder holder, int position) {
            // Rows are read straight from the outer list, so the adapter shows whatever the list
            // holds at the last notifyDataSetChanged.
            holder.bind(discoveredDevices.get(position));
        }

        @Override
        public int getItemCount() {
            return discoveredDevices.size();
        }

        class DeviceViewHolder extends RecyclerView.ViewHolder {
            TextView nameText;
            TextView macText;
            TextView rssiText;
            TextView signalText;

            DeviceViewHolder(@NonNull View itemView) {
                super(itemView);
                nameText = itemView.findViewById(R.id.device_name);
                macText = itemView.findViewById(R.id.device_mac);
                rssiText = itemView.findViewById(R.id.device_rssi);
                signalText = itemView.findViewById(R.id.signal_text);

                itemView.setOnClickListener(v -> {
                    // Passes the holder's current adapter position, so a row that moved since it
                    // was bound still maps to the right device.
                    if (itemClickListener != null && !isConnecting) {
                        itemClickListener.onItemClick(getAdapterPosition());
                    }
                });
            }

            void bind(DiscoveredDevice device) {
                RxBleDevice bleDevice = device.getBleDevice();

                // Devices that advertise no name are shown with the unknown string.
                nameText.setText(bleDevice.getName() != null ? bleDevice.getName() : getString(R.string.unknown));
                macText.setText(bleDevice.getMacAddress());
                rssiText.setText(String.format("%d dBm", device.getRssi()));
                signalText.setText(getSignalStrengthText(device.getRssi()));
            }
        }
    }

    /**
     * Delivers a tapped row's adapter position to setupRecyclerView's handler.
     */
    interface OnItemClickListener {
        void onItemClick(int position);
    }
}
