/*
 * Keeps one Bluetooth device connection and publishes its latest state as an IDeviceItem in the
 * device LiveData. update() subscribes to the connection's state stream and starts periodic
 * polling. A DISCONNECTED state triggers reConnect(), which retries the link and calls update()
 * again once a live connection exists. connection, disposables and updatedDisposable are shared by
 * all these paths, and stop() cancels every subscription before a new cycle starts. The
 * SocketsService is connected and disconnected alongside the Bluetooth link, so setService should
 * come before update() receives a non-DISCONNECTED state.
 */
package com.obvilor.app;

import android.os.Handler;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.obvilor.app.data.type.IDeviceItem;
import com.obvilor.app.service.BluetoothManage;
import com.obvilor.app.service.BluetoothUtils;
import com.obvilor.app.service.SocketsService;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class MainModelView extends ViewModel {
    private static final String TAG = "MainModelView";
    /**
     * Replaced by setConnection and by a successful reconnect; set to null when reconnecting
     * finally fails.
     */
    private BluetoothManage.DeviceConnection connection; // 当前设备连接
    /**
     * True from update() starting the poll until stop().
     */
    private boolean isUpdate = false;
    private SocketsService service;
    /**
     * Holds the state subscription and the reconnect chain, so stop() inside update() or
     * reConnect() cancels whichever of them is running.
     */
    private final CompositeDisposable disposables = new CompositeDisposable(); // 通用 Disposable 集合
    private MutableLiveData<IDeviceItem> device = new MutableLiveData<>(IDeviceItem.Empty);
    private Disposable updatedDisposable;// 周期性更新订阅
    // 连接状态监听处理器
    private final Consumer<BluetoothManage.ConnectionState> stateConsumer = state -> {
        if (state == BluetoothManage.ConnectionState.DISCONNECTED) {
            reConnect();
            if (service != null) {
                service.disconnect();
            }
            device.postValue(IDeviceItem.Empty);
        } else {
            service.connect();
        }
    };
    /**
     * Created with no Looper argument, so it posts to the looper of the thread that builds this
     * ViewModel.
     */
    Handler handler = new Handler();
    public void setService(SocketsService service) {
        this.service = service;
    }
    /**
     * Reconnects the socket 500 ms after disconnecting it.
     */
    public void updateService() {
        service.disconnect();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MainModelView.this.service.connect();
            }
        },500);

    }

    public boolean isConnect() {
        return connection != null && connection.isConnection();
    }
    /**
     * Reference comparison: passing the current object does nothing; otherwise polling restarts on
     * the new connection.
     */
    public void setConnection(BluetoothManage.DeviceConnection connection) {
        if (connection != this.connection) {
            this.connection = connection;
            if (service != null) {
                service.connect();
            }
            update();
        }
    }

    public MutableLiveData<IDeviceItem> getDevice() {
        return device;
    }
    /**
     * Runs only for a known connection that has dropped; it posts reconnect progress 0 and 1
     * before the first attempt.
     */
    public void reConnect(){
        if (connection == null || connection.isConnection()) return;
        stop();
        device.postValue(IDeviceItem.getReConnect(0));
        // Set after a successful connect so any later error stops the retry loop.
        AtomicBoolean ab = new AtomicBoolean(false);
        device.postValue(IDeviceItem.getReConnect(1));
        Disposable disposable = BluetoothUtils.connect(connection.getDevice())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(observable -> observable
                        .zipWith(Observable.range(1, 10), (e, integer) -> {
                            if (ab.get()) {
                                return Observable.empty();
                            }
                            // If another path has already reconnected, the chain adopts that
                            // connection; update() then clears disposables, ending this chain.
                            BluetoothManage.DeviceConnection connection = BluetoothManage.getInstance().getConnection();
                            if (connection != null && connection.isConnection()) {
                                // 同步设备: another path reconnected it, so updates resume on it
                                this.connection = connection;
                                update();
                                return Observable.empty();
                            }
                            if (integer < 10) {
                                device.postValue(IDeviceItem.getReConnect(integer));
                                return Observable.timer(7, TimeUnit.SECONDS);
                            } else {
                                return Observable.error(e);
                            }
                        })
                        .flatMap(observable1 -> observable1))
                .subscribe(b -> {
                    // A false result from connect posts Empty without retrying.
                    if(b) {
                        ab.set(true);
                        this.connection = BluetoothManage.getInstance().getConnection();

                        // update() runs through the handler, and the heartbeat is sent 1 s after
                        // it.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                update();
                                handler.postDelayed( () -> {
                                    service.sendHeartbeat();
                                },1000);
                            }
                        });
                        BluetoothUtils.checkDeviceBmsTime(this.connection);
                    } else {
                        device.postValue(IDeviceItem.Empty);
                    }

                }, e->{
                    // 重连失败
                    connection = null;
                    // With connection null, isConnect() is false and later reConnect() calls
                    // return at once.
                    device.postValue(IDeviceItem.Empty);

                    Log.e(TAG, "最终连接失败", e);
                });
        disposables.add(disposable);
    }


    /**
     * Status value 1 sets the interval to 120; any other value sets it to 15.
     */
    private void updateHeartbeat(int i) {
        if (connection != null && connection.isConnection()) {
            this.service.setHeartbeatInterval( i == 1 ? 120 : 15);
            Log.d(TAG, "updateHeartbeat: " + i);
        }
    }

    /**
     * stop() first keeps repeated calls from stacking subscriptions.
     */
    public void update() {
        stop();
        if (connection == null) return;
        // 开启状态监听
        disposables.add(connection.getState().subscribe(stateConsumer));

        // 首次同步设备状态
        device.postValue(IDeviceItem.setup(connection.getCacheInfo(), connection));
        // 开启周期性更新
        isUpdate = true;
        // Kept apart from disposables. A false read becomes an IOException that ends polling, and
        // the error is only logged, not retried.
        updatedDisposable = BluetoothUtils.periodicUpdate(connection)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap( b -> {
                    if (b)
                        return Observable.just(IDeviceItem.setup(connection.getCacheInfo(), connection));
                    else
                        return Observable.error(new IOException("读取失败"));
                })
                .subscribe( item->{

                    // Index 5 exists only when the array has at least six entries.
                    if(item.getBattery().getStatusInfo().length > 5) {
                        updateHeartbeat(item.getBattery().getStatusInfo()[5]);
                    }
                    device.postValue(item);

                }, e -> {
                    Log.e(TAG, "周期性更新失败", e);
                });

    }

    public void stop() {
        if (updatedDisposable != null && !updatedDisposable.isDisposed()) {
            updatedDisposable.dispose();
        }
        disposables.clear();
        isUpdate = false;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        stop();
    }


    /**
     * Restarts polling when still connected, otherwise shows Empty.
     */
    public void notifyUpdate(){
        if (connection != null && connection.isConnection()) {
            update();
        } else {
            device.postValue(IDeviceItem.Empty);
        }
    }

    public boolean isUpdate() {
        return isUpdate;
    }
}
