/*
 * Keeps one TCP connection to a configurable server and exposes its events as RxJava streams.
 * connectAndLogin opens the socket on an io thread, sends the login frame and starts a read loop.
 * The loop feeds raw bytes through PacketDecoder and hands each complete packet first to
 * processReceivedPacket, which tracks login state, and then to dataReceivedSubject. Every failure
 * path ends in handleDisconnection, which clears the isConnected and hasLogin flags, closes the
 * streams and reports on the connection and error subjects. The server address changed by
 * setService is only used by the next connect.
 */
package com.obvilor.app.scoket;

import android.util.Log;

import com.obvilor.app.data.TlvParser;
import com.obvilor.app.ui.my.data.ServiceData;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

public   class   RxSocketClient {
    private static final String TAG = "RxSocketClient";
    /**
     * This is 180000 ms measured from the last successful read, but it is only checked when a read
     * times out, so a timeout is noticed up to soTimeout ms late.
     */
    private static final long HEARTBEAT_TIMEOUT = 3 * 60 * 1000; // 心跳超时时间(毫秒)

    /**
     * 获取当前服务器端口
     */
    public int getServerPort() {
        return serverPort;
    }

    /**
     * 获取当前服务器IP地址
     */
    public String getServerIp() {
        return serverIp;
    }

    // 核心资源管理
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * The socket and its two streams are replaced on each connect and closed by
     * handleDisconnection. The read loop and sendFrameInternal reach them through these fields.
     */
    private Socket socket;
    private OutputStream outputStream;
    private InputStream inputStream;

    // 状态管理
    private final PublishSubject<Boolean> connectionSubject = PublishSubject.create();
    private final PublishSubject<byte[]> dataReceivedSubject = PublishSubject.create();
    private final PublishSubject<String> errorSubject = PublishSubject.create();
    private final PublishSubject<byte[]> loginResponseSubject = PublishSubject.create();
    /**
     * This is volatile because io threads write it while callers and the read loop read it.
     */
    private volatile boolean isConnected = false;

    /**
     * The connect emitter claims this with compareAndSet, so only one connect attempt runs at a
     * time. getIsConnecting hands out this same object.
     */
    private final AtomicBoolean isConnecting = new AtomicBoolean(false);


    // 协议处理
    private final PacketDecoder packetDecoder = new PacketDecoder();
    /**
     * It is written by the connect thread and the read loop, and checked on read timeouts.
     */
    private long lastHeartbeatTime = 0;
    /**
     * Only a login response whose TLV values are all zero sets this to true. Any disconnection
     * clears it.
     */
    private volatile boolean hasLogin = false;

    // 配置参数
    private String serverIp ;
    private int serverPort ;
    private final int connectTimeout;
    private final int soTimeout;

    /**
     * 重置IP地址
     */
    public void setService(ServiceData serviceData) {
        // The open socket is not touched, so the new address only applies to the next
        // connectAndLogin.
        this.serverIp = serviceData.getAdders();
        this.serverPort = serviceData.getPort();
    }

    /**
     * 构造函数
     *
     * @param serverIp       服务器IP地址
     * @param serverPort     服务器端口
     * @param connectTimeout 连接超时时间(毫秒)
     * @param soTimeout      读取超时时间(毫秒)
     */
    public RxSocketClient(String serverIp, int serverPort, int connectTimeout, int soTimeout) {
        this.serverIp = serverIp;
        this.serverPort = serverPort;
        this.connectTimeout = connectTimeout;
        this.soTimeout = soTimeout;
    }

    public AtomicBoolean getIsConnecting() {
        return isConnecting;
    }

    public boolean isLogin() {
        return hasLogin;
    }

    // 核心功能方法
    public Observable<Boolean> connectAndLogin(CommDataPacket loginCommDataPacket) {
        // If the client is already connected and logged in, it returns true without sending
        // anything.
        if (isConnected() && hasLogin) {
            return Observable.just(true);
        }

        // If the client is connected but not logged in, it resends the login frame on the existing
        // socket. True here only means the bytes were written; acceptance arrives later on the
        // login response observable.
        if (isConnected()) {
            return sendFrame(loginCommDataPacket.buildFrame());
        }

        if (isConnecting.get() && isConnected()) {
            return Observable.just(false);
        }

        if (loginCommDataPacket == null) {
            return Observable.just(false);
        }

        // Nothing runs until someone subscribes, and subscribeOn(io) keeps the blocking connect
        // off the caller's thread.
        return Observable.<Boolean>create(emitter -> {
                    // If another attempt holds the flag, this emits false, which the flatMap below
                    // turns into an IOException("连接失败") error.
                    if (!isConnecting.compareAndSet(false, true)) {
                        emitter.onNext(false);
                        return;
                    }

                    try {
                        socket = new Socket();
                        // This blocks for at most connectTimeout ms.
                        socket.connect(new InetSocketAddress(serverIp, serverPort), connectTimeout);

                        // After this, each read blocks for at most soTimeout ms. The read loop
                        // treats the timeout exception as a heartbeat check tick.
                        socket.setSoTimeout(soTimeout);
                        outputStream = socket.getOutputStream();
                        inputStream = socket.getInputStream();
                        // The flag must be set before startListening, because the read loop only
                        // runs while isConnected is true.
                        isConnected = true;
                        lastHeartbeatTime = System.currentTimeMillis();
                        connectionSubject.onNext(true);
                        // This true triggers the flatMap, which sends the login frame on another
                        // io thread. Any reply waits in the socket buffer until the reader started
                        // below reads it.
                        emitter.onNext(true);
                        emitter.onComplete();
                        // The reader runs on its own io subscription, held in disposables, so it
                        // outlives this one-shot emitter. A new stream starts with an empty decoder,
                        // so no bytes of a frame cut off by the last drop come before it.
                        packetDecoder.clearBuffer();
                        startListening();
                    } catch (IOException e) {
                        // A partly opened socket is closed and the failure is reported. The
                        // finally block always releases isConnecting.
                        handleDisconnection(e);
                        emitter.onError(e);
                    } finally {
                        isConnecting.set(false);
                    }
                }).flatMap(connected -> connected ?
                        sendFrame(loginCommDataPacket.buildFrame()) :
                        Observable.<Boolean>error(new IOException("连接失败")))
                .subscribeOn(Schedulers.io());
    }

    public void disconnect() {
        handleDisconnection(null);
        isConnecting.set(false);
        try {
            if (socket != null) socket.close();
        } catch (IOException e) {
            Log.w(TAG, "Socket close error", e);
        }
    }

    /**
     * Each subscription writes the frame once on an io thread. Any IOException, including not
     * being connected, tears down the whole connection.
     */
    public Observable<Boolean> sendFrame(byte[] frameBytes) {
        return Observable.<Boolean>create(emitter -> {
                    try {
                        if (!isConnected()) {
                            throw new IOException("Not connected to server");
                        }
                        sendFrameInternal(frameBytes);
                        emitter.onNext(true);
                        emitter.onComplete();
                    } catch (IOException e) {
                        handleDisconnection(e);
                        emitter.onError(e);
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    private void sendFrameInternal(byte[] frameBytes) throws IOException {
        // Locking on the client keeps frames written from different io threads from mixing their
        // bytes on the stream.
        synchronized (this) {
            outputStream.write(frameBytes);
            outputStream.flush();
            Log.d(TAG, "Frame sent: " + bytesToHex(frameBytes));

        }
    }


    private void startListening() {
        Observable<byte[]> receivingObservable = Observable.<byte[]>create(emitter -> {
                    byte[] buffer = new byte[4096];
                    try {
                        // The loop stops when the subscription is disposed or when any path clears
                        // isConnected, and then it completes.
                        while (!emitter.isDisposed() && isConnected) {
                            try {
                                // This blocks until data arrives, the stream ends (-1), or
                                // soTimeout passes.
                                int bytesRead = inputStream.read(buffer);
                                if (bytesRead == -1) throw new IOException("Stream ended");

                                // Only bytesRead bytes are passed in. The decoder can keep part of
                                // a frame across reads and return zero or more complete packets.
                                for (byte[] packet : packetDecoder.decode(Arrays.copyOf(buffer, bytesRead))) {
                                    if (!emitter.isDisposed()) {
                                        // The packet is processed before it is emitted, so
                                        // hasLogin is already updated when data subscribers see a
                                        // login reply.
                                        processReceivedPacket(packet);
                                        emitter.onNext(packet);
                                    }
                                }
                                // Any successful read resets the heartbeat clock, even one that
                                // did not complete a packet.
                                lastHeartbeatTime = System.currentTimeMillis();
                            } catch (SocketTimeoutException e) {
                                // 正常超时，检查心跳
                                checkHeartbeatTimeout();
                            }
                        }
                        if (!emitter.isDisposed()) {
                            emitter.onComplete();
                        }
                    } catch (IOException e) {
                        if (!emitter.isDisposed()) {
                            emitter.onError(e);
                        }
                        handleDisconnection(e);
                    }
                }).subscribeOn(Schedulers.io());

        // Receive errors reach errorSubject as text, and the reader subscription then ends.
        disposables.add(
                receivingObservable.subscribe(
                        dataReceivedSubject::onNext,
                        e -> errorSubject.onNext("Receive error: " + e.getMessage())
                )
        );
    }

    /**
     * All TLV values zero means success. A failure goes to the error stream, so loginResponseSubject
     * still delivers the results of later logins.
     */
    private void processReceivedPacket(byte[] packet) {
        try {
            FrameUtils.FrameData frameData = FrameUtils.parseFrame(packet);
            Log.d("返回的数据包", frameData.toString());
            // 登录响应处理
            if (FrameUtils.isLoginResponse(frameData)) {
                // A login reply whose TLV values are all zero marks the client logged in and is
                // forwarded on the login response stream.
                if (TlvParser.isAllValuesZero(frameData.getData())) {
                    hasLogin = true;
                    loginResponseSubject.onNext(packet);
                } else {
                    hasLogin = false;
                    errorSubject.onNext("认证失败");
                }
            }

            // A heartbeat ack with any non-zero value is reported as an authentication failure on
            // the error stream.
            if (FrameUtils.isHeartbeatAck(frameData)) {
                if (!TlvParser.isAllValuesZero(frameData.getData())) {
                    errorSubject.onNext("认证失败");
                }
            }

        } catch (IllegalArgumentException e) {
            errorSubject.onNext("Invalid packet: " + e.getMessage());
        }
    }

    /**
     * The 9-byte payload is the byte 0x01 followed by the current time as an 8-byte big-endian
     * long, and the packet type is 2.
     */
    private CommDataPacket createHeartbeatPacket( ) {
        byte[] dstMac = new byte[]{0x01, 0x23, 0x45, 0x67, (byte) 0x89, 0x01};
        CommDataPacket heartbeatPacket = new CommDataPacket(dstMac, FrameSequence.Fill(), (byte) 2);
        ByteBuffer buffer = ByteBuffer.allocate(1 + 8);
        buffer.put((byte) 0x01);
        buffer.putLong(System.currentTimeMillis());
        heartbeatPacket.setData(buffer.array());
        return   heartbeatPacket;
    }

    private void checkHeartbeatTimeout() {
        // For example, with soTimeout at 30000 and the last read at time t, the disconnect happens
        // on the first read timeout after t+180000.
        if (System.currentTimeMillis() - lastHeartbeatTime > HEARTBEAT_TIMEOUT) {
            handleDisconnection(new IOException("Heartbeat timeout"));
        }
    }

    /**
     * This can be called again and again from any thread, and null resources are skipped.
     */
    private void handleDisconnection(IOException e) {
        hasLogin = false;
        isConnected = false;
        try {
            if (outputStream != null) outputStream.close();
            if (inputStream != null) inputStream.close();
            if (socket != null) socket.close();
            connectionSubject.onNext(false);
        } catch (IOException ex) {
            Log.e(TAG, "Close resource error", ex);
        }
        Log.e(TAG, "handleDisconnection resource");
        // disconnect() passes null, so a requested disconnect adds nothing to the error stream.
        if (e != null) {
            errorSubject.onNext("Disconnected: " + e.getMessage());
        }
    }

    // 观察者访问方法
    public Observable<Boolean> getConnectionObservable() {
        // hide() stops callers from casting back to the subject and pushing their own events.
        return connectionSubject.hide();
    }

    public Observable<byte[]> getDataReceivedObservable() {
        return dataReceivedSubject.hide();
    }

    public Observable<String> getErrorObservable() {
        return errorSubject.hide();
    }

    public Observable<byte[]> getLoginResponseObservable() {
        return loginResponseSubject.hide();
    }

    public boolean isConnected() {
        return isConnected;
    }

    // 工具方法
    private String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Each byte becomes two uppercase hex digits with no separator, so {0x0A, 0xFF}
            // becomes "0AFF".
            sb.append(String.format("%02X", b));
        }
        return sb.toString().trim();
    }

    /**
     * disconnect closes the socket so the read loop can end, and then the reader subscriptions are
     * disposed.
     */
    public void dispose() {
        disconnect();
        hasLogin = false;
        disposables.dispose();
    }
}
