/*
 * Manages Bluetooth LE access for one device at a time: scanning, connecting, service discovery,
 * receiving notifications and writing command batches. A scan result is passed to connectDevice,
 * which closes earlier connections, opens a DeviceConnection and records it by MAC address. When
 * service discovery succeeds, that connection becomes the active one, and the static helpers
 * getResponse, clear and isConnection read it. Notifications are CRC-checked, cached by
 * ModbusResponse and by parsed register number, and forwarded to a subject that request/reply
 * writes wait on. The write methods only send after the state has reached CONNECTED; before that
 * they emit false, an empty array or an error.
 */
package com.obvilor.app.service;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.text.TextUtils;
import android.util.Log;

import com.obvilor.app.data.Adders;
import com.obvilor.app.data.BufferDataParser;
import com.obvilor.app.data.BufferDate;
import com.obvilor.app.data.DataConvert;
import com.obvilor.app.data.ModbusRequest;
import com.obvilor.app.data.ModbusResponse;
import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.exceptions.BleDisconnectedException;
import com.polidea.rxandroidble2.scan.ScanResult;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Singleton: the private constructor and Holder mean the only instance is the one returned by
 * getInstance.
 */
public class BluetoothManage {

    private static final String TAG = "BluetoothManage";

    /**
     * Both flags are volatile so that a read on another thread sees the latest set; this class
     * only stores them and exposes them through its getters.
     */
    private volatile boolean isTransparentMode = false; // 透传模式标志
    private volatile boolean isStopUpdate = false; // 停止更新标志
    /**
     * The active connection, assigned only when service discovery succeeds. disconnected() and
     * close() leave this field in place, so callers must check isConnection rather than null
     * alone.
     */
    private DeviceConnection deviceConnection;
    /**
     * Keyed by MAC address; connectDevice adds entries, and disconnected removes only the active
     * one.
     */
    private final Map<String, DeviceConnection> connections = new HashMap<>();
    private Disposable scanDisposable;
    private static final long SCAN_TIMEOUT_MS = 10000;

    // 查找与请求匹配的已缓存响应
    public static byte[] getResponse(ModbusRequest request) {
        DeviceConnection device = BluetoothManage.getInstance().deviceConnection;
        if (device != null) {
            for (Map.Entry<ModbusResponse, byte[]> entry : device.responseHashMap.entrySet()) {
                if (entry.getKey().matchesRequest(request)) {
                    return entry.getValue(); // 返回匹配的响应
                }
            }
            // 如果没找到，尝试从解析缓存中查找
            byte[] startAddress = request.getStartAddress();
            // Only a two-byte start address is turned into a register number. ByteBuffer reads
            // big-endian, so {0x00, 0x10} becomes 16, which is then looked up in cacheInfo.
            if (startAddress.length == 2) {
                ByteBuffer buffer = ByteBuffer.wrap(startAddress);
                short registerNumber = buffer.getShort();
                return (byte[]) device.getCacheInfo().get(registerNumber);

            }

        }
        return null;
    }

    /**
     * Empties only the Modbus response map of the active device; close() does not touch that map,
     * so this is the way to drop stale replies.
     */
    public static void clear() {
        DeviceConnection device = BluetoothManage.getInstance().deviceConnection;
        if (device != null) {
            device.responseHashMap.clear();
        }
    }

    void setDevice(DeviceConnection deviceConnection) {
        this.deviceConnection = deviceConnection;
    }

    public DeviceConnection getConnection() {
        return deviceConnection;
    }

    /**
     * Closes the active connection and removes it from the map by MAC address.
     */
    public void disconnected() {
        if (deviceConnection != null) {
            connections.remove(deviceConnection.getDevice().getMacAddress());
            deviceConnection.close();
        }
    }


    private BluetoothManage() {
    }

    /**
     * Created once, on the first getInstance call, by JVM class initialization.
     */
    private static class Holder {
        private static final BluetoothManage INSTANCE = new BluetoothManage();
    }

    public static void enterTransparentMode() {
        BluetoothManage.getInstance().isTransparentMode = true;
    }

    public static void exitTransparentMode() {
        BluetoothManage.getInstance().isTransparentMode = false;
    }

    // 获取透传状态
    public boolean isTransparentMode() {
        return isTransparentMode;
    }

    // 获取停止状态
    public boolean isStopUpdate() {
        return isStopUpdate;
    }

    public void setStopUpdate(boolean stopUpdate) {
        isStopUpdate = stopUpdate;
    }

    /**
     * Closes every recorded connection but leaves the entries in the map; a later connectDevice to
     * the same address overwrites its entry.
     */
    public void disconnectedAll() {
        for (Map.Entry<String, DeviceConnection> entry : connections.entrySet()) {
            DeviceConnection value = entry.getValue();
            // 清理连接
            value.close();
        }
    }

    // 扫描监听器
    public interface ScanResultListener {
        void onDeviceFound(RxBleDevice device, int rssi);

        void onScanFailed(Throwable throwable);
    }

    private ScanResultListener scanResultListener;

    public void setScanResultListener(ScanResultListener listener) {
        this.scanResultListener = listener;
    }

    /**
     * Disposing the subscription also unsubscribes from the scan source passed to startScan.
     */
    public void stopScan() {
        if (scanDisposable != null && !scanDisposable.isDisposed()) {
            scanDisposable.dispose();
        }
    }

    /**
     * Forwards every named device, including repeat sightings of the same address; nothing here
     * removes duplicates.
     */
    private void handleScanResult(ScanResult scanResult) {
        RxBleDevice device = scanResult.getBleDevice();
        String deviceAddress = device.getMacAddress();
        Log.d(TAG, "发现设备: " + device.getName() + " (" + deviceAddress + ")");
        if (scanResultListener != null) {
            scanResultListener.onDeviceFound(device, scanResult.getRssi());
        }
    }


    /**
     * Any running scan is disposed first, so only one scan subscription exists at a time.
     */
    public void startScan(Observable<ScanResult> scanResultObservable) {
        stopScan(); // 确保停止之前的扫描
        // The timeout sits before the filter, so unnamed devices also reset the 10-second timer.
        // If the source emits nothing for 10 s, a TimeoutException ends the scan and is passed to
        // onScanFailed.
        scanDisposable = scanResultObservable
                .timeout(SCAN_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .filter(scanResult -> {
                    // 过滤掉没有名称的设备
                    RxBleDevice device = scanResult.getBleDevice();
                    return device.getName() != null && !device.getName().isEmpty();
                })
                .subscribe(
                        this::handleScanResult,
                        throwable -> {
                            Log.e(TAG, "扫描错误", throwable);
                            if (scanResultListener != null) {
                                scanResultListener.onScanFailed(throwable);
                            }
                        }
                );
    }

    public static BluetoothManage getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * True only for the active connection and only after discovery succeeded and before close() or
     * a connection failure.
     */
    public static boolean isConnection() {
        return getInstance().getConnection() != null && getInstance().getConnection().isConnection;
    }


    // 连接管理相关方法
    public DeviceConnection getConnection(String address) {
        return connections.get(address);
    }

    public Map<String, DeviceConnection> getConnections() {
        return connections;
    }

    /**
     * One connection at a time: every recorded connection is closed before the new one starts. The
     * object is returned at once, while the connection is still pending; watch getState() for
     * CONNECTED.
     */
    public DeviceConnection connectDevice(RxBleDevice rxBleDevice) {
        disconnectedAll();
        DeviceConnection deviceConnection = new DeviceConnection(rxBleDevice);
        deviceConnection.connectDevice();
        connections.put(rxBleDevice.getMacAddress(), deviceConnection);
        return deviceConnection;
    }

    /**
     * Published by DeviceConnection.getState(); DISCONNECTING is emitted only inside close(),
     * immediately followed by DISCONNECTED.
     */
    public static enum ConnectionState {
        DISCONNECTED, CONNECTING, CONNECTED, DISCONNECTING
    }

    /**
     * One link to one device. It holds the RxBle connection, the subscriptions that close()
     * cancels, the response caches fed by notifications, and the lock that spaces out blocking
     * writes.
     */
    public static class DeviceConnection {
        private static final long CONNECTION_TIMEOUT = 10;
        private final RxBleDevice device;
        String name = "";
        /**
         * Static, so a name set through setName on any instance overrides the name of every
         * DeviceConnection.
         */
        private static String DEVICE_NAME = "";
        private RxBleConnection connection;
        private BluetoothGattCharacteristic characteristic;
        private volatile boolean isConnection = false;

        private final PublishSubject<byte[]> notificationSubject = PublishSubject.create();
        private final Map<UUID, Disposable> notificationDisposables = new HashMap<>();
        /**
         * Starts with no value, so state.getValue() is null until connectDevice runs, and the
         * write methods treat that as not connected.
         */
        private final BehaviorSubject<ConnectionState> state = BehaviorSubject.create();
        /**
         * Every CRC-valid notification that ModbusResponse.fromBytes can parse, keyed by the
         * parsed response, for getResponse to match against requests.
         */
        private final HashMap<ModbusResponse, byte[]> responseHashMap = new HashMap<>();
        private final CompositeDisposable disposables = new CompositeDisposable();
        private final List<BluetoothGattService> bluetoothGattServices = new ArrayList<>();
        /**
         * Register number to parsed value, merged from each CRC-valid notification; close()
         * empties it.
         */
        private final Map<Short, Serializable> cacheInfo = new HashMap<>();
        /**
         * Memoized device code; once filled it is returned even after cacheInfo is cleared.
         */
        private byte[] code = new byte[0];
        /**
         * Shared by the write methods so that blocking writes from different batches do not
         * interleave.
         */
        private final Object lock = new Object();

        /**
         * name.trim() needs a non-null argument.
         */
        public void setName(String name) {
            DEVICE_NAME = name.trim();
        }

        public HashMap<ModbusResponse, byte[]> getResponses() {
            return responseHashMap;
        }

        public DeviceConnection(RxBleDevice device) {
            this.device = device;
        }

        public RxBleDevice getDevice() {
            return device;
        }

        /**
         * distinctUntilChanged hides repeats, so observers see CONNECTING once even when the value
         * is pushed again.
         */
        public Observable<ConnectionState> getState() {
            return state.distinctUntilChanged();
        }

        /**
         * A second call while CONNECTING is ignored; from any other state a new attempt starts.
         * The name is captured here, so a later setName changes getName() but not this field.
         */
        public void connectDevice() {
            if (state.getValue() == ConnectionState.CONNECTING) return;
            state.onNext(ConnectionState.CONNECTING);
            if (TextUtils.isEmpty(DEVICE_NAME)) {
                name = device.getName();
            } else {
                name = DEVICE_NAME;
            }
            // 设置连接超时检测：5秒后仍未连接则关闭
            disposables.add(
                    Observable.defer(() -> Observable.just(isConnection)
                                    .delay(5, TimeUnit.SECONDS))
                            .subscribe(isConnected -> {
                                if (!isConnection) {
                                    close();
                                }
                            }, throwable -> {
                            })
            );
            disposables.add(
                    device.establishConnection(false)
                            .doOnNext(connection -> {
                                if (connection != null) {
                                    // Stored before discovery because the notification setup
                                    // inside discoverServices uses this field.
                                    this.connection = connection;
                                }
                                Log.d("BLE", "Connected, discovering services...");
                            })
                            // 服务发现
                            .flatMap(connection -> discoverServices(connection)
                                    .toObservable()
                                    .doOnError(e -> Log.e("BLE", "Service discovery failed", e)))
                            .subscribe(
                                    services -> {
                                        // CONNECTED is emitted before isConnection is set, so a
                                        // state observer that calls isConnection() right away can
                                        // still see false.
                                        state.onNext(ConnectionState.CONNECTED);
                                        isConnection = true;
                                        // 设置当前活动设备
                                        BluetoothManage.getInstance().setDevice(this);
                                        Log.d("BLE", "Services discovered: " + services.size());
                                    },
                                    throwable -> {
                                        // Any failure, including a later disconnect, lands here
                                        // with both the flag and the state reset. The
                                        // subscriptions stay in disposables until close().
                                        isConnection = false;
                                        state.onNext(ConnectionState.DISCONNECTED);
                                        if (throwable instanceof BleDisconnectedException) {
                                            Log.w("BLE", "Disconnected: " + throwable.getMessage());
                                        } else if (throwable instanceof TimeoutException) {
                                            Log.e("BLE", "Connection timeout");
                                        } else {
                                            Log.e("BLE", "Connection failed", throwable);
                                        }
                                    }
                            ));
        }

        public Map<Short, Serializable> getCacheInfo() {
            return cacheInfo;
        }

        public PublishSubject<byte[]> getNotificationSubject() {
            return this.notificationSubject;
        }

        /**
         * The first call after the device-code register appears in cacheInfo takes its first six
         * bytes through DataConvert and keeps them in code. Later calls return the kept copy.
         * Before that the result is an empty array.
         */
        public byte[] getDeviceCode() {
            if (cacheInfo.containsKey(Adders.Category.READ_DEVICE_CODE.getCode()) && code.length == 0) {
                byte[] array = (byte[]) cacheInfo.get(Adders.Category.READ_DEVICE_CODE.getCode());
                code = DataConvert.getFirst6Bytes(array);
                return code;
            }
            if (code != null && code.length > 0) {
                return code;
            }
            return new byte[0];
        }

        /**
         * 设置通知监听
         */
        public void setupNotification(BluetoothGattCharacteristic characteristic) {
            // 设置通知
            characteristic.getUuid();


            // Each notification is cached only if its CRC is valid, but every notification, valid
            // or not, reaches notificationSubject. An unparsable frame is skipped for
            // responseHashMap but still goes to BufferDataParser.
            Disposable disposable = connection
                    .setupNotification(characteristic)
                    .flatMap(observable -> observable)
                    .subscribe(response -> {
                        if (BufferDate.validateByteCRC(response)) {
                            // 缓存响应
                            try {
                                ModbusResponse key = ModbusResponse.fromBytes(response);
                                responseHashMap.put(key, response);
                            } catch (Exception e) {
                            }
                            Map<Short, Serializable> dataParseInfo = BufferDataParser.getDataParseInfo(response);
                            // putAll overwrites, so a newer value for the same register replaces
                            // the old one.
                            cacheInfo.putAll(dataParseInfo);
                        }
                        notificationSubject.onNext(response);
                    }, throwable -> {
                        Log.e("BLE", "Notification error", throwable);
                        // A PublishSubject that has received onError stays terminated; later
                        // subscribers, such as writeCommandsIndividuallyData, get this error at
                        // once.
                        notificationSubject.onError(throwable);
                    });
            Log.d("BLE", "Received notification setup");

            disposables.add(disposable);
        }

        /**
         * Prefers the first write-without-response characteristic in any service whose UUID text
         * lacks "FF00". Without one, it returns the notify characteristic chosen during discovery,
         * which is null before discovery.
         */
        public BluetoothGattCharacteristic getCharacteristic() {
            for (BluetoothGattService service : bluetoothGattServices) {
                if (!service.getUuid().toString().toUpperCase().contains("FF00")) {
                    List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                    for (BluetoothGattCharacteristic characteristic : characteristics) {
                        int properties = characteristic.getProperties();
                        if ((properties & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0) { // 优先返回支持写无响应的特征
                            return characteristic;
                        }
                    }
                }
            }
            return characteristic;
        }

        /**
         * 发现服务，并为支持通知的特征设置监听
         */
        private Single<List<BluetoothGattService>> discoverServices(RxBleConnection connection) {
            // The stored service list is replaced, not appended to, on each discovery.
            return connection.discoverServices()
                    .flatMap(services -> Single.fromCallable(() -> {
                        bluetoothGattServices.clear();
                        bluetoothGattServices.addAll(services.getBluetoothGattServices());
                        // 查找支持通知的特征
                        for (BluetoothGattService gattService : bluetoothGattServices) {
                                List<BluetoothGattCharacteristic> charas = gattService.getCharacteristics();
                                for (BluetoothGattCharacteristic chara : charas) {
                                    int properties = chara.getProperties();
                                    // Only the first notify characteristic of each service is
                                    // subscribed. With several such services, each gets a
                                    // subscription into the same subject, and the field keeps the
                                    // last one.
                                    if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) { // 支持通知
                                        characteristic = chara;
                                        setupNotification(characteristic);
                                        break;
                                    }
                                }
                        }
                        return bluetoothGattServices;
                    }));
        }

        /**
         * 关闭连接和清理资源
         */
        public void close() {
            // cacheInfo is cleared but responseHashMap is not. CompositeDisposable.clear disposes
            // the subscriptions but can still take new ones, so connectDevice can run again on
            // this object.
            state.onNext(ConnectionState.DISCONNECTING);
            // 清理订阅
            disposables.clear();
            cacheInfo.clear();
            isConnection = false;
            state.onNext(ConnectionState.DISCONNECTED);
        }

        /**
         * 带分段处理的批量发送方法
         */
        public Observable<Boolean> writeCommandsIndividuallyWithChunking(
                List<ByteBuffer> buffers,
                BluetoothGattCharacteristic characteristic) {
            // Default pause of 50 ms after each written chunk.
            return writeCommandsIndividuallyWithChunking(buffers, characteristic, 50);
        }

        /**
         * 分段发送方法
         */
        public Observable<Boolean> writeCommandsIndividuallyWithChunking(
                List<ByteBuffer> buffers,
                BluetoothGattCharacteristic characteristic,
                long delayBetweenCommands) {

            // defer makes the connection check happen at subscription time, not when the
            // Observable is built.
            return Observable.defer(() -> {
                if (connection != null && state.getValue() == ConnectionState.CONNECTED) {
                    return Observable.fromIterable(buffers).concatMap(buffer -> {
                        // The CRC is appended first. Frames over 20 bytes (the payload of the
                        // default 23-byte MTU minus 3) are split, e.g. a 45-byte frame is sent as
                        // 20, 20 and 5 bytes, each followed by a pause of delayBetweenCommands ms.
                        byte[] command = BufferDate.createCommandCRC(buffer.array());

                        // 如果数据大于MTU-3，需要分段发送
                        if (command.length > 20) {
                            // 按MTU大小分段
                            List<byte[]> chunks = splitIntoChunks(command, 20);

                            // Each chunk emits its own true, so a 45-byte frame yields three
                            // items. A write failure or 2-second timeout ends the whole batch with
                            // an error.
                            return Observable.fromIterable(chunks).concatMap(chunk -> writeChunk(characteristic, chunk, delayBetweenCommands));
                        } else {
                            // 正常发送
                            return writeChunk(characteristic, command, delayBetweenCommands);
                        }
                    });
                } else {
                    // Emits a single false and writes nothing.
                    return Observable.just(false);
                }
            });
        }

        /**
         * 发送单个数据块
         */
        private Observable<Boolean> writeChunk(BluetoothGattCharacteristic characteristic, byte[] data, long delay) {
            // The write blocks the subscribing thread, and the sleep happens while the lock is
            // still held, so the pause also holds back other writers using the lock.
            return Observable.create(emitter -> {
                synchronized (this.lock) {
                    try {
                        byte[] response = connection.writeCharacteristic(characteristic, data)
                                .timeout(2, TimeUnit.SECONDS)
                                .blockingGet();
                        Thread.sleep(delay);
                        emitter.onNext(true);
                        emitter.onComplete();
                    } catch (Exception e) {
                        emitter.onError(e);
                    }
                }
            });
        }

        /**
         * 将数据分割成chunk
         */
        private List<byte[]> splitIntoChunks(byte[] data, int maxSize) {
            // The last chunk carries the remainder; for a 41-byte frame with maxSize 20, the
            // ranges are [0,20), [20,40) and [40,41).
            List<byte[]> chunks = new ArrayList<>();
            int dataLength = data.length;

            for (int i = 0; i < dataLength; i += maxSize) {
                int end = Math.min(dataLength, i + maxSize);
                byte[] chunk = Arrays.copyOfRange(data, i, end);
                chunks.add(chunk);
            }

            return chunks;
        }

        /**
         * 发送BLE指令，支持多串数据，第一串发送成功后才发送第二串
         *
         * @param buffers        ByteBuffer列表
         * @param characteristic GattCharacteristic
         * @return 成功或失败的Observable
         */
        public Observable<byte[]> writeCommandsIndividuallyData(List<ByteBuffer> buffers, BluetoothGattCharacteristic characteristic, int time) {

            // concatMap starts the next command only after the previous one has emitted its reply
            // and completed. The batch emits one notification per command, in order.
            return Observable.defer(() -> {
                if (connection != null && state.getValue() == ConnectionState.CONNECTED) {
                    return Observable.fromIterable(buffers)
                            .concatMap((ByteBuffer buffer) -> {
                                // No CRC is added here; the whole backing array of the buffer is
                                // sent, whatever its position or limit.
                                byte[] command = buffer.array();
                                Log.d("Bluetooth", "Writing command data");
                                // 创建一个新的Observable介质，等待通知响应
                                return Observable.<byte[]>create(emitter -> {
                                            // 在这里可以发送数据到BLE设备
                                            synchronized (this.lock) {
                                                try {
                                                    // The reply is the next notification of any kind,
                                                    // subscribed before the write, as the device may
                                                    // answer before the write call returns. PublishSubject
                                                    // keeps nothing, so only notifications emitted after
                                                    // this subscription count. The 10 second wait and
                                                    // the outer per-command timeout both apply, and the
                                                    // shorter one wins.
                                                    notificationSubject.take(1)
                                                            .timeout(10, TimeUnit.SECONDS)
                                                            .subscribe(
                                                                    notifyResponse -> {
                                                                        // 通知到达，发射结果
                                                                        emitter.onNext(notifyResponse);
                                                                        emitter.onComplete();
                                                                    },
                                                                    error -> {
                                                                        // 通知未到达或超时
                                                                        emitter.onError(error);
                                                                    }
                                                            );
                                                    // The value returned by the write is not used; the
                                                    // emitted item comes from the notification
                                                    // subscription above. The blocking call holds the
                                                    // lock until the write finishes.
                                                    byte[] response = connection.writeCharacteristic(characteristic, command).
                                                            blockingGet(); // 阻塞等待结果
                                                } catch (Exception e) {
                                                    emitter.onError(e);
                                                }
                                            }

                                        })
                                        .timeout(time, TimeUnit.SECONDS); // 每个命令的超时
                            });
                } else {
                    return Observable.just(new byte[0]); // 未连接时发射空数据
                }
            });

        }

        /**
         * 发送BLE指令，支持多串数据
         *
         * @param buffers        ByteBuffer列表
         * @param characteristic GattCharacteristic
         * @return 成功或失败的Observable
         */
        public Observable<byte[]> writeCommandsIndividuallyByte(List<ByteBuffer> buffers, BluetoothGattCharacteristic characteristic) {

            // Sends raw buffers without a CRC and emits what writeCharacteristic emits for each
            // one.
            return Observable.defer(() -> {
                if (connection != null && state.getValue() == ConnectionState.CONNECTED) {
                    return Observable.fromIterable(buffers)
                            .concatMap(buffer -> {
                                // The lock covers only building the Single. The write itself runs
                                // later, when concatMap subscribes, outside the lock.
                                synchronized (this.lock) {
                                    byte[] command = buffer.array();
                                    // The 50 ms delay holds back the emission, so the next command
                                    // starts at least 50 ms after this write returns. The 2-second
                                    // timeout covers both the write and that delay.
                                    return connection.writeCharacteristic(characteristic, command)
                                            .delay(50, TimeUnit.MILLISECONDS) // 每个命令之间添加延迟
                                            .timeout(2, TimeUnit.SECONDS)
                                            .toObservable();
                                }
                            });
                } else {
                    return Observable.just(new byte[0]); // 未连接时发射空数据
                }
            });

        }


        /**
         * Needs an established connection, since it calls the stored connection directly. The
         * result is delivered on the main thread.
         */
        public Single<Integer> setMtu(int mtu) {
            return connection.requestMtu(mtu)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        }

        /**
         * 发送单条指令（带CRC）
         *
         * @param buffers        ByteBuffer列表
         * @param characteristic GattCharacteristic
         * @return 成功或失败的Observable
         */
        public Observable<Boolean> writeCommandsIndividually(List<ByteBuffer> buffers, BluetoothGattCharacteristic characteristic) {
            // Adds a CRC to each buffer. Each buffer yields exactly one boolean, even on failure:
            // with three buffers and a failing second write, the items are true, false, true.
            return Observable.defer(() -> {
                if (connection != null && state.getValue() == ConnectionState.CONNECTED) {
                    return Observable.fromIterable(buffers)
                            .concatMap(new Function<ByteBuffer, ObservableSource<? extends Boolean>>() {
                                @Override
                                public ObservableSource<? extends Boolean> apply(ByteBuffer buffer) throws Exception {
                                    byte[] command = BufferDate.createCommandCRC(buffer.array());
                                    Log.d("Bluetooth", "Writing command with CRC" + Arrays.toString(command));
                                    return connection.writeCharacteristic(characteristic, command)
                                            .map(response -> true) // 写操作成功
                                            .delay(15, TimeUnit.MILLISECONDS) // 每个命令之间添加延迟
                                            .timeout(5, TimeUnit.SECONDS) // 写操作超时
                                            .onErrorReturnItem(false) // 出错时返回false
                                            .toObservable();
                                }
                            });
                } else {
                    return Observable.just(false); // 未连接时返回false
                }
            });
        }

        /**
         * Like writeCommandsIndividually, with a CRC added, but a failed or timed-out write ends
         * the batch with an error instead of emitting false.
         */
        public Observable<Boolean> writeUpdateIndividually(List<ByteBuffer> buffers, BluetoothGattCharacteristic characteristic) {
            return Observable.defer(() -> {
                if (connection != null && state.getValue() == ConnectionState.CONNECTED) {
                    return Observable.fromIterable(buffers)
                            .concatMap(buffer -> {
                                synchronized (this.lock) {
                                    byte[] command = BufferDate.createCommandCRC(buffer.array());
                                    return connection.writeCharacteristic(characteristic, command)
                                            .map(response -> true) // 写操作成功
                                            .delay(50, TimeUnit.MILLISECONDS) // 每个命令之间添加延迟
                                            .timeout(2, TimeUnit.SECONDS) // 写操作超时
                                            .toObservable();
                                }
                            });
                } else {
                    // Unlike the other write methods, not being connected is reported as an error
                    // rather than a value.
                    return Observable.error(new IllegalStateException("未连接或连接状态异常")); // 发射错误事件
                }
            });
        }

        /**
         * The static name set through setName takes precedence over the name captured at connect
         * time.
         */
        public String getName() {
            if (!TextUtils.isEmpty(DEVICE_NAME)) {
                return DEVICE_NAME;
            }
            return name;
        }

        /**
         * Set only after successful service discovery; cleared on failure or close().
         */
        public boolean isConnection() {
            return isConnection;
        }
    }
}
