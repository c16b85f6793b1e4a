/*
 * Keeps a single process-wide RxSocketClient, created eagerly with the singleton, and tracks
 * whether a login has happened on it. The constructor routes login responses and errors to
 * loginData and onError. It then calls setupSocketListeners, which adds main-thread subscriptions
 * that log connection changes and received frames and keep isLogin in step. The static helpers
 * reach the client through the instance. stop disconnects, disposes every subscription and clears
 * isLogin, and connectAndLogin adds the main-thread listeners again once the composite has been
 * emptied.
 */
package com.obvilor.app.service;

import android.util.Log;

import com.obvilor.app.data.BufferUtils;
import com.obvilor.app.scoket.CommDataPacket;
import com.obvilor.app.scoket.FrameUtils;
import com.obvilor.app.scoket.RxSocketClient;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

public class SocketManage {
    private static SocketManage instance = new SocketManage();
    public static volatile boolean isConnecting = false;

    private volatile boolean isLogin = false;
    private final RxSocketClient socketClient ;
    /**
     * Holds every subscription this class makes. After construction it holds six (two from the
     * constructor, four from setupSocketListeners), so its size is zero only after stop has
     * cleared it.
     */
    private final CompositeDisposable disposables;

    public static SocketManage getInstance() {
        return instance;
    }
    private SocketManage(){
        socketClient = new RxSocketClient("server.example", 20000, 5000, 3000);
        disposables = new CompositeDisposable();

        // 监听登录响应
        disposables.add(socketClient.getLoginResponseObservable()
                .subscribe(this::loginData, error -> {
                    onError(error.getMessage());
                }));

        // 监听错误
        disposables.add(socketClient.getErrorObservable()
                .subscribe(this::onError, error -> {
                    onError(error.getMessage());
                }));

        setupSocketListeners();
    }

    public static boolean isConnected() {
        // The null check covers only socketClient; instance itself is assigned when the class
        // loads.
        return instance.socketClient != null && instance.socketClient.isConnected();
    }

    public RxSocketClient getSocketClient() {
        return socketClient;
    }

    private void onError(String message) {

    }

    public void loginData(byte[] data) {

    }

    public static Observable<Boolean> connectAndLogin(CommDataPacket loginPacket) {
        // stop() released the listeners; a new connection attaches them again.
        if (instance.disposables.size() == 0) instance.setupSocketListeners();
        return instance.socketClient.connectAndLogin(loginPacket);
    }

    public static Observable<Boolean> sendHeartbeat(CommDataPacket heartbeatPacket) {
        // With no connection nothing is written, and the caller gets an observable that emits a
        // single false.
        if (instance.socketClient.isConnected()) {
            return instance.socketClient.sendFrame(heartbeatPacket.buildFrame());
        }
        return Observable.just(false);
    }

    public void stop() {

        // A disconnect is attempted only on a live connection, so stop on an idle client only
        // clears the subscriptions and the login flag.
        if (socketClient != null && socketClient.isConnected()) {
            socketClient.disconnect();
        }

        // 清理资源
        if (disposables != null) {
            // clear() keeps the composite usable, so connectAndLogin can attach the listeners
            // again; until then this instance gets no further events.
            disposables.clear();
        }

        isLogin = false;
    }

    private void setupSocketListeners() {
        // 监听连接状态
        disposables.add(socketClient.getConnectionObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(connected -> {
                    String status = connected ? "已连接服务器" : "已断开连接";
                    Log.d("SocketStatus", status);
                    // Any disconnect clears isLogin, so after reconnecting, isLogin() stays false
                    // until a fresh login response arrives.
                    if (!connected) {
                        isLogin = false;
                    }
                }));

        // 监听登录响应
        disposables.add(socketClient.getLoginResponseObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    // Any emission counts as a login; the payload is not inspected.
                    isLogin = true;
                }));

        // 监听接收到的数据
        disposables.add(socketClient.getDataReceivedObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    // Bytes that parseFrame rejects with IllegalArgumentException are logged with
                    // the error text and the raw data in hex.
                    try {
                        Log.d("socket", FrameUtils.parseFrame(data).toString());
                    } catch (IllegalArgumentException e) {
                        Log.d("socket", " 数据包解析错误: " + e.getMessage());
                        Log.d("socket", "原始数据: " + BufferUtils.bytesToHexString(data));
                    }
                }));

        // 监听错误
        disposables.add(socketClient.getErrorObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(message -> {

                }));
    }

    public static boolean isLogin() {
        return instance != null && instance.isLogin;
    }
}
