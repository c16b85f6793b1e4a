/*
 * Runs a foreground Android service that connects a Bluetooth device to a TCP server through an
 * RxSocketClient. onCreate builds the client from stored ServiceData, starts a periodic connection
 * check and subscribes to the client's connection, login, data and error streams. connect() logs
 * in with a packet built from the device's cached info. Received frames are routed by command
 * byte: 0x00 switches into transparent mode and forwards the payload to the device over Bluetooth,
 * while 0x01 to 0x03 handle login replies, heartbeat replies and device reads. The heartbeat timer
 * sends only outside transparent mode, and transparent mode ends after 15 seconds with no received
 * data. Most subscriptions are collected in one CompositeDisposable that onDestroy clears.
 */
package com.obvilor.app.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.obvilor.app.R;
import com.obvilor.app.UIApplication;
import com.obvilor.app.data.ModbusRequest;
import com.obvilor.app.data.TlvParser;
import com.obvilor.app.scoket.CommDataPacket;
import com.obvilor.app.scoket.FrameUtils;
import com.obvilor.app.scoket.RxSocketClient;
import com.obvilor.app.scoket.SocketData;
import com.obvilor.app.ui.my.data.ServiceData;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Used both as a started service and a bound one: callers in the same process bind through
 * LocalBinder and then call connect, disconnect, sendData or setDeviceConnected directly.
 */
public class SocketsService extends Service {
    private static final String TAG = "SocketService";
    public static String SERVER_IP = "server.example";

    public static int SERVER_PORT = 20000;
    /**
     * Both timeouts are three minutes in milliseconds, 180000, cast to int because that is what
     * the RxSocketClient constructor takes.
     */
    private static final int CONNECT_TIMEOUT = (int) TimeUnit.MINUTES.toMillis(3);
    private static final int SO_TIMEOUT = (int) TimeUnit.MINUTES.toMillis(3);
    /**
     * Heartbeat period in seconds; static, so a value set through setHeartbeatInterval outlives
     * this service instance. It is passed to Observable.interval as both initial delay and period,
     * so the first timed heartbeat comes one full period after startHeartbeat.
     */
    private static long HEARTBEAT_INTERVAL = 10;
    /**
     * The new interval is applied only when not in transparent mode, the socket is connected and
     * the Bluetooth connection reports live; otherwise the call is dropped, and an equal value
     * changes nothing. When the client is also logged in the timer is rebuilt, so changing 10 to
     * 30 sends the next timed heartbeat 30 seconds after the call.
     */
    public void setHeartbeatInterval(long interval) {
        BluetoothManage.DeviceConnection connection = BluetoothManage.getInstance().getConnection();
        if (!isTransparentMode
                && socketClient.isConnected()
                && connection != null
                && connection.isConnection()) {
            if (interval != HEARTBEAT_INTERVAL) {
                HEARTBEAT_INTERVAL = interval;
                // 如果已经在发送心跳，重新启动心跳以应用新的间隔
                if (socketClient != null && socketClient.isLogin()) {
                    stopHeartbeat();
                    startHeartbeat();
                }
            }
        }
    }

    // 透传模式超时时间（15秒）
    private static final long TRANSPARENT_MODE_TIMEOUT = 15 * 1000L;
    /**
     * Used by scheduleReconnect's one-shot timer and also appended to the reconnect notification
     * text.
     */
    private static final long RECONNECT_DELAY = 5; // 重连延迟秒数
    /**
     * Period of the startConnectionCheck timer, so the first check runs 10 seconds after onCreate.
     */
    private static final long CONNECTION_CHECK_INTERVAL = 10; // 连接检查间隔秒数

    // 通知相关常量
    private static final String CHANNEL_ID = "socket_service_channel";
    private static final String CHANNEL_NAME = "BMS通信服务";
    private static final int NOTIFICATION_ID = 1001;

    /**
     * Created once in onCreate and reused for every connect and disconnect; connect() refreshes
     * its server settings on each attempt through setService.
     */
    private RxSocketClient socketClient;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final IBinder binder = new LocalBinder();
    /**
     * Also added to disposables, so clearing that composite in onDestroy stops the heartbeat as
     * well.
     */
    private Disposable heartbeatDisposable;
    /**
     * Not added to disposables, which is why onDestroy calls stopConnectionCheck separately.
     */
    private Disposable connectionCheckDisposable;
    private Disposable transparentTimeoutDisposable;

    // 透传模式状态和最后活动时间
    private volatile boolean isTransparentMode = false;
    /**
     * Refreshed by onDataReceived on every frame and read by the one-second timer in
     * checkTransparentTimeout.
     */
    private long lastTransparentDataTime = 0;
    // 设备连接状态
    private volatile boolean isDeviceConnected = false;

    /**
     * Returns the running service instance itself, so bound callers share the same socket client
     * and state.
     */
    public class LocalBinder extends Binder {
        public SocketsService getService() {
            return SocketsService.this;
        }
    }

    /**
     * The notification channel must exist before startForeground on Android O and later. The
     * listeners are subscribed only after socketClient is built, because setupConnectionListeners
     * reads its observables.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "服务创建");

        // 创建通知渠道
        createNotificationChannel();

        // 启动前台服务
        startForeground(NOTIFICATION_ID, buildNotification(getString(R.string.starting_socket)));

        // The server address and port used by the client come from stored ServiceData, not from
        // SERVER_IP and SERVER_PORT.
        ServiceData serviceData = ServiceData.setup(this);
        socketClient = new RxSocketClient(serviceData.getAdders(), serviceData.getPort(), CONNECT_TIMEOUT, SO_TIMEOUT);

        // 启动连接状态检查
        startConnectionCheck();

        setupConnectionListeners();
    }

    /**
     * A null intent is what START_STICKY delivers after the system restarts a killed service; no
     * device state comes with it, so only the notification is refreshed. Otherwise the
     * "device_connected" extra, false when absent, decides whether to connect at once.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "服务启动命令");

        // 确保服务在前台运行
        if (intent == null) {
            startForeground(NOTIFICATION_ID, buildNotification(getString(R.string.bms_service_resumed)));
            return START_STICKY; // 服务被杀死后会自动重启
        }

        // 获取设备连接状态
        isDeviceConnected = intent.getBooleanExtra("device_connected", false);

        if (isDeviceConnected) {
            updateNotification(getString(R.string.connected_starting));
            connect();
        } else {
            updateNotification(getString(R.string.waiting_for_device));
        }

        return START_STICKY; // 保持服务运行
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "服务绑定");
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "服务解绑");
        // 解绑后不立即停止服务，保持后台运行
        return super.onUnbind(intent);
    }

    /**
     * The connection check is stopped first since it lives outside the composite; clear then
     * disposes every tracked subscription, and the socket client is disposed last.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "服务销毁");
        stopConnectionCheck();
        disposables.clear();
        if (socketClient != null) {
            socketClient.dispose();
        }
        // 停止前台服务
        stopForeground(true);
    }

    // 创建通知渠道
    private void createNotificationChannel() {
        // Channels exist only from API 26; IMPORTANCE_LOW shows the notification without sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_LOW
            );
            channel.setDescription("用于BMS通信服务的通知通道");

            NotificationManager manager = getSystemService(NotificationManager.class);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }
    }

    // 构建通知
    private Notification buildNotification(String contentText) {
        // Shared by startForeground and updateNotification; since both post under NOTIFICATION_ID,
        // each update replaces the foreground notification's text in place.
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(CHANNEL_NAME)
                .setContentText(contentText)
                .setSmallIcon(R.drawable.baseline_bluetooth_24)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setOngoing(true) // 用户无法滑动关闭
                .setOnlyAlertOnce(true) // 仅在第一次显示时发出声音
                .build();
    }

    // 更新通知内容
    private void updateNotification(String contentText) {
        // Called from io threads as well as the main thread; a missing NotificationManager just
        // skips the update.
        NotificationManager manager = getSystemService(NotificationManager.class);
        if (manager != null) {
            manager.notify(NOTIFICATION_ID, buildNotification(contentText));
        }
    }

    /**
     * Wires four client streams. A connection change drives onConnected or onDisconnected, a login
     * response starts the heartbeat, received frames go to onDataReceived, and error strings
     * update the notification. The login subscription has no subscribeOn, so it runs on whichever
     * thread the client emits on.
     */
    private void setupConnectionListeners() {
        // 监听连接状态（RxJava）
        disposables.add(
                socketClient.getConnectionObservable()
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                                isConnected -> {
                                    // 断开连接时退出透传模式
                                    if (!isConnected && isTransparentMode) {
                                        // Transparent mode belongs to the server session, so a
                                        // drop ends it before onDisconnected schedules a
                                        // reconnect.
                                        exitTransparentMode();
                                    }

                                    if (isConnected) {
                                        onConnected();
                                    } else {
                                        onDisconnected();
                                    }
                                },
                                this::onConnectionError
                        )
        );

        // 监听登录响应（RxJava）
        disposables.add(
                socketClient.getLoginResponseObservable()
                        .subscribe(
                                responseData -> {
                                    // One heartbeat goes out immediately because the periodic
                                    // timer's first tick only comes after HEARTBEAT_INTERVAL
                                    // seconds.
                                    sendHeartbeat();
                                    // 登录成功后启动心跳
                                    startHeartbeat();
                                    Log.d(TAG, "已连接并登录，发送心跳包");
                                },
                                this::onLoginError
                        )
        );

        // 监听接收到的数据
        disposables.add(
                socketClient.getDataReceivedObservable()
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                                this::onDataReceived,
                                this::onDataError
                        )
        );

        // 监听错误
        disposables.add(
                socketClient.getErrorObservable()
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                                this::onSocketError,
                                this::onErrorListenerError
                        )
        );
    }

    /**
     * Returns early in three cases: already connected and logged in, where it only sends a
     * heartbeat; no Bluetooth connection; or no login packet could be built. A true result from
     * connectAndLogin only moves the notification to a waiting state; the server's login reply
     * arrives separately, through the login observable or command 0x01.
     */
    public void connect() {
        // 如果已经连接并登录，不需要重复连接
        if (socketClient.isConnected() && socketClient.isLogin()) {
            Log.d(TAG, "已连接并登录，无需重复操作");
            updateNotification(getString(R.string.connected_to_server));
            // 如果已经连接，立即发送心跳包确保连接活跃
            sendHeartbeat();
            return;
        }

        // 检查设备连接状态
        if (!BluetoothManage.isConnection()) {
            Log.e(TAG, "设备未连接，无法启动连接");
            updateNotification(getString(R.string.device_not_connected));
            return;
        }

        // Settings are re-read on every attempt, so a changed server address takes effect on the
        // next connect.
        ServiceData serviceData = ServiceData.setup(UIApplication.getApplication());
        socketClient.setService(serviceData);

        BluetoothManage.DeviceConnection connection = BluetoothManage.getInstance().getConnection();
        if (connection != null) {
            // The login packet is built from the device's cached info; null means that cache could
            // not produce one.
            CommDataPacket loginData = SocketData.getLoginPacket(connection.getCacheInfo());
            if (loginData == null) {
                updateNotification(getString(R.string.device_read_error));
                return;
            }

            disposables.add(
                    socketClient.connectAndLogin(loginData)
                            .subscribeOn(Schedulers.io())
                            .subscribe(
                                    success -> {
                                        if (success) {
                                            onLoginSuccess();
                                        } else {
                                            onLoginFailed();
                                        }
                                    },
                                    this::onConnectError
                            )
            );
            // Set right after subscribing, before the asynchronous connect finishes; the success,
            // failure or error callbacks overwrite it later.
            updateNotification(getString(R.string.connected_to_server));
        }
    }

    // 启动定期检查连接状态
    private void startConnectionCheck() {
        stopConnectionCheck(); // 先停止之前的检查
        connectionCheckDisposable = Observable.interval(CONNECTION_CHECK_INTERVAL, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe(
                        aLong -> {
                            // 如果服务连接断开且设备仍然连接，尝试重连
                            if (!socketClient.isConnected() && BluetoothManage.isConnection()) {
                                connect();
                                return;
                            }
                            // 设备已断开时尝试重新连接蓝牙
                            BluetoothManage.DeviceConnection connection = BluetoothManage.getInstance().getConnection();
                            if (null != connection && !connection.isConnection()) {
                                try {
                                    // This Bluetooth reconnect subscription is not tracked in any
                                    // disposable.
                                    BluetoothUtils.connect(connection.getDevice())
                                            .doOnError(throwable -> {

                                            })
                                            .subscribe();
                                } catch (Exception e) {

                                }
                            }
                            Log.d(TAG, "Connection check");
                        },
                        throwable -> Log.e(TAG, "Connection check error", throwable)
                );
    }

    // 停止连接检查
    private void stopConnectionCheck() {
        if (connectionCheckDisposable != null && !connectionCheckDisposable.isDisposed()) {
            connectionCheckDisposable.dispose();
        }
    }

    /**
     * Leaving transparent mode first restarts the heartbeat timer and queues one heartbeat; once
     * the socket is down, the timer's isConnected guard skips later ticks.
     */
    public void disconnect() {
        updateNotification(getString(R.string.disconnecting));
        exitTransparentMode();
        socketClient.disconnect();
    }

    /**
     * A false result and an error both end up in the notification, the error with its message
     * appended.
     */
    public void sendData(byte[] data) {
        disposables.add(
                socketClient.sendFrame(data)
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                                success -> {
                                    if (success) {
                                        Log.d(TAG, "数据发送成功");
                                    } else {
                                        Log.e(TAG, "数据发送失败");
                                        updateNotification(getString(R.string.data_send_failed));
                                    }
                                },
                                throwable -> {
                                    Log.e(TAG, "发送错误", throwable);
                                    updateNotification(getString(R.string.data_send_failed) + " " + throwable.getMessage());
                                }
                        )
        );
    }

    // 进入透传模式
    public void enterTransparentMode() {
        if (isTransparentMode) return;

        Log.d(TAG, "进入透传模式");
        isTransparentMode = true;
        lastTransparentDataTime = System.currentTimeMillis();
        updateNotification(getString(R.string.temp_control_on));

        // 调用BluetoothManage的透传模式方法
        BluetoothManage.enterTransparentMode();

        // 暂停心跳发送
        stopHeartbeat();

        // 启动透传超时检查
        startTransparentTimeoutCheck();
    }

    // 退出透传模式
    public void exitTransparentMode() {
        // Safe to call when not in the mode, which lets disconnect and the connection listener
        // call it unconditionally. The flag is cleared before startHeartbeat so the timer's guard
        // lets its ticks through.
        if (!isTransparentMode) return;

        Log.d(TAG, "退出透传模式");
        isTransparentMode = false;
        updateNotification(getString(R.string.transparent_mode_off));

        // 调用BluetoothManage的退出透传模式方法
        BluetoothManage.exitTransparentMode();

        // 停止透传超时检查
        stopTransparentTimeoutCheck();

        // 重新启动心跳
        startHeartbeat();
        sendHeartbeat(); // 立即发送一次心跳
    }

    // 启动透传超时检查
    private void startTransparentTimeoutCheck() {
        stopTransparentTimeoutCheck(); // 先停止之前的检查

        // 每1秒检查一次透传模式是否超时
        transparentTimeoutDisposable = Observable.interval(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe(
                        aLong -> {
                            checkTransparentTimeout();
                        }
                );

        disposables.add(transparentTimeoutDisposable);
    }

    // 停止透传超时检查
    private void stopTransparentTimeoutCheck() {
        if (transparentTimeoutDisposable != null && !transparentTimeoutDisposable.isDisposed()) {
            transparentTimeoutDisposable.dispose();
        }
    }

    // 检查透传模式是否超时
    private void checkTransparentTimeout() {
        if (System.currentTimeMillis() - lastTransparentDataTime > TRANSPARENT_MODE_TIMEOUT) {
            Log.d(TAG, "透传模式超时，自动退出");
            exitTransparentMode();
        }
    }

    private void stopHeartbeat() {
        if (heartbeatDisposable != null && !heartbeatDisposable.isDisposed()) {
            heartbeatDisposable.dispose();
            Log.d(TAG, "心跳已暂停");
        }
    }

    /**
     * Each tick sends only while connected, logged in and not in transparent mode, so the timer
     * can stay armed through short gaps in those states.
     */
    private void startHeartbeat() {
        stopHeartbeat(); // 先停止之前的心跳

        Log.d(TAG, "心跳开始计算 " + HEARTBEAT_INTERVAL);
        heartbeatDisposable = Observable.interval(HEARTBEAT_INTERVAL, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe(
                        aLong -> {
                            if (socketClient.isConnected() && socketClient.isLogin() && !isTransparentMode) {
                                sendHeartbeat();
                            }
                        },
                        this::onHeartbeatError
                );

        disposables.add(heartbeatDisposable);
    }

    /**
     * Needs a live Bluetooth connection because the heartbeat packet is built from the device's
     * cached info; a null packet means nothing is sent. The frame is built once to send and again
     * for the log line.
     */
    public void sendHeartbeat() {
        if (!BluetoothManage.isConnection() || BluetoothManage.getInstance().getConnection() == null) {
            return;
        }

        CommDataPacket heartbeat = SocketData.getHeartbeat(BluetoothManage.getInstance().getConnection().getCacheInfo());

        if (heartbeat != null) {
            disposables.add(
                    socketClient.sendFrame(heartbeat.buildFrame())
                            .subscribeOn(Schedulers.io())
                            .subscribe(
                                    success -> {
                                        if (success) {
                                            Log.d(TAG, "心跳包发送成功" + bytesToHex(heartbeat.buildFrame()));
                                        } else {
                                            Log.e(TAG, "心跳包发送失败");
                                        }
                                    },
                                    this::onHeartbeatSendError
                            )
            );
        }
    }

    // 处理接收到的数据（包括透传模式的数据转发）
    private void onDataReceived(byte[] data) {
        Log.d(TAG, "收到数据: " + bytesToHex(data));

        // 更新透传模式下的最后数据时间
        lastTransparentDataTime = System.currentTimeMillis();

        try {
            // 解析数据帧
            FrameUtils.FrameData frameData = FrameUtils.parseFrame(data);

            if (isTransparentMode) {
                // 透传模式下的数据转发
                if (frameData.getCommand() != 0x00) {
                    // 透传模式下不为0x00的数据则退出透传模式
                    Log.d(TAG, "收到非0x00命令，退出透传模式");
                    exitTransparentMode();

                    // 继续处理该命令
                    processNormalCommand(frameData);
                } else {
                    // 正常转发数据
                    forwardDataToDevice(frameData);
                }
            } else {
                // 非透传模式下的命令处理
                if (frameData.getCommand() == 0x00) {
                    // 收到需要透传的命令，进入透传模式
                    enterTransparentMode();
                    forwardDataToDevice(frameData);
                } else {
                    Log.e(TAG, "数据解析" + frameData.toString());
                    // 处理普通命令
                    processNormalCommand(frameData);
                }
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "数据解析错误", e);
        }
    }

    // 处理普通命令（非0x00命令）
    private void processNormalCommand(FrameUtils.FrameData frameData) {
        // 0x01 counts as a successful login only when TlvParser reports all values in the payload
        // as zero; 0x03 is handed to processReceivedPacket; other commands are only logged.
        switch (frameData.getCommand()) {
            case 0x01:
                // 登录响应
                if (TlvParser.isAllValuesZero(frameData.getData())) {
                    onLoginResponse(frameData.getData());
                } else {
                    onLoginFailed();
                }
                break;
            case 0x02:
                // 心跳响应
                onHeartbeatResponse(frameData.getData());
                break;
            case 0x03:
                processReceivedPacket(frameData);
                break;
            default:
                Log.d(TAG, "收到未处理命令: " + frameData.getCommand());
                break;
        }
    }

    /**
     * Runs ServiceUpdate.updateStaticVaLue with the current device connection and the frame
     * payload, keeps only its final emission and waits at most 20 seconds for it. The timeout sits
     * before retry(2), so each of up to three attempts gets its own 20 seconds, about 60 seconds
     * in all. When it succeeds, a read-device reply is sent only if isReadDevicePacketValid still
     * holds. The catch covers IllegalArgumentException thrown while the chain is being built.
     */
    private void processReceivedPacket(FrameUtils.FrameData data) {
        if(data == null) {
            Log.d(TAG, "Received null frame");
            return;
        }
        Disposable disposable = null;
        try {
            Log.e(TAG, "updateStaticVaLue 开始: " + data.toString());
            disposable = ServiceUpdate.updateStaticVaLue(BluetoothManage.getInstance().getConnection(), data.getData())
                    .lastElement() // 获取最后一次发射值
                    .timeout(20, TimeUnit.SECONDS)
                    .retry(2)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(static_value -> {
                        // 这里是接收到最后一次调用方法的返回值的地方（在 AndroidSchedulers.mainThread 线程）
                        if (isReadDevicePacketValid(data)) {
                            sendReadDeviceResponse(data.getData());
                        }
                    }, throwable -> {
                        // 这里是 3 次尝试（1次初始 + 2次重试）都失败后的错误处理（在 AndroidSchedulers.mainThread 线程）
                        if (throwable instanceof TimeoutException) {
                            Log.e(TAG, "updateStaticVaLue 超时: " + throwable.getMessage());
                        } else {
                            Log.e(TAG, "updateStaticVaLue 失败（已重试2次）: " + throwable.getMessage());
                        }
                    });

            if (disposable != null) {
                disposables.add(disposable);
            }
        } catch (IllegalArgumentException e) {
            try {
                Log.w(TAG, "Invalid packet: " + e.getMessage());
                // 出错时释放 disposable
                if (disposable != null && !disposable.isDisposed()) {
                    disposable.dispose();
                }
            } catch (IllegalArgumentException ex) {
                Log.w(TAG, "Invalid packet: " + ex.getMessage());
            }
        }
    }

    // 读取设备数据包有效性验证
    private boolean isReadDevicePacketValid(FrameUtils.FrameData data) {
        // The Bluetooth link is checked again here because it may have dropped during the up to 60
        // seconds the update can take.
        BluetoothManage.DeviceConnection connection = BluetoothManage.getInstance().getConnection();
        return FrameUtils.isReadDevice(data)
                && connection != null
                && connection.isConnection()
                && data.getData() != null
                && data.getData().length > 0;
    }

    // 构建并发送读取设备响应
    private void sendReadDeviceResponse(byte[] data) {
        // The reply packet combines the device's cached info with the request payload; a null
        // packet sends nothing but still logs.
        BluetoothManage.DeviceConnection connection = BluetoothManage.getInstance().getConnection();
        if (connection == null) return;

        CommDataPacket packet = SocketData.getReadPack(connection.getCacheInfo(), data);
        if (packet != null) {
            sendPack(packet);
        }
        Log.d(TAG, "Read packet processed");
    }

    /**
     * Sends one packet on the io scheduler and reports on the main thread. Errors are ignored.
     */
    private void sendPack(CommDataPacket data) {
        // Kept in the composite so onDestroy cancels a send still pending; only the boolean result
        // is logged.
        disposables.add(Observable.just(data)
                .subscribeOn(Schedulers.io())
                .filter(packet -> Objects.nonNull(packet))
                .flatMap(packet -> socketClient.sendFrame(packet.buildFrame()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> {
                    if (aBoolean) {
                        Log.e(TAG, "Read send success");
                    } else {
                        Log.e(TAG, "Read send failed");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                }));
    }

    // 转发数据到设备
    private void forwardDataToDevice(FrameUtils.FrameData frameData) {
        if (!BluetoothManage.isConnection() || BluetoothManage.getInstance().getConnection() == null) {
            Log.e(TAG, "设备未连接，无法转发数据");
            updateNotification(getString(R.string.device_not_connected));
            return;
        }

        BluetoothManage.DeviceConnection connection = BluetoothManage.getInstance().getConnection();

        // 转换数据格式为设备可接受的格式
        List<ByteBuffer> commands = convertFrameToBluetoothFormat(frameData);

        // The Modbus request is parsed from the payload only to look up whether a response exists;
        // the reply actually sent is the write result.
        ModbusRequest request = ModbusRequest.fromBytes(frameData.getData());

        // 通过蓝牙发送数据
        connection.writeCommandsIndividuallyData(commands, connection.getCharacteristic(), 10)
                .delay(1, TimeUnit.SECONDS)
                .flatMap(reply -> {
                    if (BluetoothManage.getResponse(request) != null) {
                        // The frame object is changed in place, so the later success log prints
                        // the rewritten sequence and data.
                        frameData.setSequence((byte) 0xe0);
                        frameData.setData(reply);
                        return socketClient.sendFrame(frameData.getPacket().buildFrame());
                    } else {
                        return Observable.error(new IOException("没有数据"));
                    }
                })
                .delay(30, TimeUnit.SECONDS)
                .doOnError(throwable -> Log.e(TAG, "转发数据失败: " + throwable.getMessage()))
                .doOnNext(aBoolean -> Log.e(TAG, "转发数据成功: " + frameData))
                .subscribe();

        Log.d(TAG, "透传数据已转发到设备");
    }

    // 将帧数据转换为蓝牙设备可接受的格式
    private List<ByteBuffer> convertFrameToBluetoothFormat(FrameUtils.FrameData frameData) {
        // ByteBuffer.wrap shares the payload array rather than copying it, and the list always
        // holds exactly one buffer.
        List<ByteBuffer> buffers = new ArrayList<ByteBuffer>() {
            {
                add(ByteBuffer.wrap(frameData.getData()));
            }
        };
        return buffers;
    }

    /**
     * Restarting the check here keeps exactly one check timer running after each connect.
     */
    private void onConnected() {
        Log.d(TAG, "已连接到服务器");
        // 连接成功后，确保连接检查服务在运行
        startConnectionCheck();
        updateNotification(getString(R.string.connected_to_server));
    }

    private void onDisconnected() {
        Log.d(TAG, "与服务器断开连接");
        updateNotification(getString(R.string.disconnecting));
        scheduleReconnect();
    }

    // 安排重连任务
    private void scheduleReconnect() {
        updateNotification(getString(R.string.reconnect_in) + RECONNECT_DELAY);
        disposables.add(
                Observable.timer(RECONNECT_DELAY, TimeUnit.SECONDS)
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                                aLong -> {
                                    if (!socketClient.isConnected() && isDeviceConnected) {
                                        Log.d(TAG, "正在尝试重新连接...");
                                        connect();
                                    }
                                },
                                this::onReconnectError
                        )
        );
    }

    /**
     * The login observable also starts the heartbeat; since startHeartbeat stops any earlier
     * timer, both paths together still leave a single timer.
     */
    private void onLoginResponse(byte[] data) {
        Log.d(TAG, "登录响应: " + bytesToHex(data));
        updateNotification(getString(R.string.login_successful));
        // 登录成功后启动心跳
        startHeartbeat();
    }

    private void onHeartbeatResponse(byte[] data) {
        Log.d(TAG, "心跳响应: " + bytesToHex(data));
    }

    private void onLoginSuccess() {
        Log.d(TAG, "连接登录成功，等待回应");
        updateNotification(getString(R.string.connected_waiting_for_login));
    }

    private void onLoginFailed() {
        Log.e(TAG, "登录失败");
        updateNotification(getString(R.string.login_failed));
    }

    private void onConnectionError(Throwable throwable) {
        Log.e(TAG, "连接状态监听错误", throwable);
        updateNotification(getString(R.string.error_type) + throwable.getMessage());
    }

    private void onDataError(Throwable throwable) {
        Log.e(TAG, "数据接收错误", throwable);
        updateNotification(getString(R.string.data_receive_error));
    }

    private void onSocketError(String error) {
        Log.e(TAG, "Socket错误: " + error);
        updateNotification(getString(R.string.error_type) + error);
    }

    private void onErrorListenerError(Throwable throwable) {
        Log.e(TAG, "错误监听器错误", throwable);
        updateNotification(getString(R.string.error_type) + throwable);
    }

    private void onLoginError(Throwable throwable) {
        Log.e(TAG, "登录错误", throwable);
        updateNotification(getString(R.string.login_failed));
    }

    private void onConnectError(Throwable throwable) {
        Log.e(TAG, "连接错误", throwable);
        updateNotification(getString(R.string.connection_failed));
    }

    private void onHeartbeatError(Throwable throwable) {
        Log.e(TAG, "心跳错误", throwable);
    }

    private void onHeartbeatSendError(Throwable throwable) {
        Log.e(TAG, "心跳发送错误", throwable);
    }

    private void onReconnectError(Throwable throwable) {
        Log.e(TAG, "重连错误", throwable);
        updateNotification(getString(R.string.connection_failed));
    }

    // 字节数组转十六进制字符串
    private static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X ", b));
        }
        return sb.toString().trim();
    }

    // 设置设备连接状态
    public void setDeviceConnected(boolean isConnected) {
        this.isDeviceConnected = isConnected;
        if (isConnected) {
            updateNotification(getString(R.string.device_connected));
            connect();
        } else {
            updateNotification(getString(R.string.device_disconnected));
            disconnect();
        }
    }
}
