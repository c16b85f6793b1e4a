/*
 * Drives a Bluetooth LE battery device through RxJava chains built on BluetoothManage connections.
 * connectToDevice drops the shared manager's current link and emits the new connection once it
 * reports CONNECTED; connect then reads device info, logs in, asks for a larger MTU and runs one
 * update. The update methods check the connection at subscription time, write a command list one
 * write at a time and emit the last write's result, and periodicUpdate repeats update on a timer.
 * The manager's transparent-mode and stop-update flags turn updates into an immediate true, and
 * loginDevice and checkBms read the connection's cache map.
 */
package com.obvilor.app.service;

import android.util.Log;

import com.obvilor.app.data.Adders;
import com.obvilor.app.data.Commands;
import com.obvilor.app.data.DataConvert;
import com.polidea.rxandroidble2.RxBleDevice;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * 蓝牙管理工具
 */
public class BluetoothUtils {

    /**
     * 连接
     *
     * @param rxBleDevice 指定对象
     */
    public static Observable<BluetoothManage.DeviceConnection> connectToDevice(RxBleDevice rxBleDevice) {
        BluetoothManage bluetoothManage = BluetoothManage.getInstance();
        // Runs before connectDevice, so each call tears down the manager's current link before
        // asking for the new one.
        bluetoothManage.disconnected();
        BluetoothManage.DeviceConnection connection = bluetoothManage.connectDevice(rxBleDevice);
        // Only CONNECTED passes, so nothing is emitted while connecting, and the same connection
        // object is emitted again if the state later returns to CONNECTED.
        return connection.getState().filter(state -> state == BluetoothManage.ConnectionState.CONNECTED)
                .map(state -> {
                    if (state != BluetoothManage.ConnectionState.CONNECTED) {
                        throw new IOException("连接失败");
                    }
                    return connection; // 确保返回有效的 connection
                });


    }


    /**
     * Writes the time-sync command only when the link is up and checkBms finds that the cached
     * device date differs from today. The Disposable is not kept, so the write cannot be cancelled
     * here, and its result and any error are received and dropped without reaching the caller.
     */
    public static void checkDeviceBmsTime(BluetoothManage.DeviceConnection connection) {
        if (connection.isConnection() && checkBms(connection.getCacheInfo())) {
            connection.writeUpdateIndividually(Commands.syncBmsTimeCommand(), connection.getCharacteristic()).subscribe(new Observer<Boolean>() {
                @Override
                public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {

                }

                @Override
                public void onNext(@io.reactivex.annotations.NonNull Boolean aBoolean) {
                    toString();
                }

                @Override
                public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                    toString();
                }

                @Override
                public void onComplete() {

                }
            });

        }
    }

    /**
     * Returns true when the cached RTC date differs from the phone's local date. If either cache
     * entry is missing or is not a byte array, it returns false and no sync is sent. The
     * year-month array needs at least two bytes and the day-hour array at least one, or indexing
     * throws.
     */
    private static boolean checkBms(Map<Short, Serializable> result) {

        // 获取当前日历实例
        final Calendar calendar = Calendar.getInstance();
        // 获取年份
        final int currentYear = calendar.get(Calendar.YEAR);
        // 获取月份（注意月份从 0 开始，所以需要加 1）
        final int currentMonth = calendar.get(Calendar.MONTH) + 1;
        // 获取日期
        final int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

        Serializable yearMonthValue = result.get(Adders.Category.RTC_YEAR_MOUTH.getCode());
        Serializable dayHourValue = result.get(Adders.Category.RTC_DAY_HOUR.getCode());
        if (yearMonthValue instanceof byte[] && dayHourValue instanceof byte[]) {
            final byte[] yearMonth = (byte[]) yearMonthValue;
            // The year is stored as a signed byte offset from 2022, so 0 maps to 2022 and a byte
            // above 127 reads as negative.
            final int year = yearMonth[0] + 2022;
            final byte month = yearMonth[1];

            final byte[] dayHour = (byte[]) dayHourValue;
            final byte day = dayHour[0];

            // Only year, month and day are compared; the hour byte is ignored. One mismatch is
            // enough: month 3 in the cache against month 4 now returns true.
            return currentYear != year || currentMonth != month || currentDay != day;
        }
        return false;
    }

    /**
     * 连接并读取
     *
     * @param rxBleDevice 指定对象
     */
    public static Observable<Boolean> connect(RxBleDevice rxBleDevice) {

        // The link is opened on each subscription, so a retry opens it again. Steps run in a
        // fixed order: read device info, wait 50 ms after the last write, log in,
        // request MTU 247, then one update. Each step starts when the previous one emits. The
        // timeout errors the whole chain if 15 s pass without an emission; the chain ends with its
        // first result, as the state stream it starts from never completes.
        return Observable.defer(() -> connectToDevice(rxBleDevice)).flatMap(connection -> connection.writeCommandsIndividually(Commands.readDeviceCommand(), connection.getCharacteristic())
                        .lastElement()
                        .toObservable()
                        .delay(50, TimeUnit.MILLISECONDS)
                        .map(aBoolean -> connection))
                .flatMap(new Function<BluetoothManage.DeviceConnection, ObservableSource<BluetoothManage.DeviceConnection>>() {
                    @Override
                    public ObservableSource<BluetoothManage.DeviceConnection> apply(final BluetoothManage.DeviceConnection connection) throws Exception {

                        // The login payload is discarded and only the connection is passed on. An
                        // error from loginDevice, such as its IOException on a failed write, ends
                        // the whole connect chain.
                        return loginDevice(connection).flatMap(new Function<byte[], ObservableSource<? extends BluetoothManage.DeviceConnection>>() {
                            @Override
                            public ObservableSource<? extends BluetoothManage.DeviceConnection> apply(byte[] bytes) throws Exception {
                                return Observable.just(connection);
                            }
                        });
                    }
                })
                .flatMap(new Function<BluetoothManage.DeviceConnection, ObservableSource<BluetoothManage.DeviceConnection>>() {
                    @Override
                    public ObservableSource<BluetoothManage.DeviceConnection> apply(@io.reactivex.annotations.NonNull BluetoothManage.DeviceConnection connection) throws Exception {
                        // A refused MTU request only logs a warning, so the chain still reaches
                        // the update step.
                        return setMtuIgnoringResult(connection, 247);
                    }
                })
                .flatMap(new Function<BluetoothManage.DeviceConnection, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(@io.reactivex.annotations.NonNull BluetoothManage.DeviceConnection connection) throws Exception {
                        // update can emit true without writing when the manager is in transparent
                        // mode or updates are stopped, and connect then completes with that true.
                        return update(connection);
                    }
                })
                .take(1)
                .timeout(15, TimeUnit.SECONDS);
    }

    /**
     * Keeps the chain on the same connection whatever the MTU result. A success logs the granted
     * size; a failure logs its message and is replaced by 0; both are then mapped back to the
     * connection.
     */
    private static Observable<BluetoothManage.DeviceConnection> setMtuIgnoringResult(BluetoothManage.DeviceConnection connection, int requestedMtu) {
        if (connection == null) {
            return Observable.just(connection);
        }
        // 即使设置失败，也返回原始连接对象以便继续操作
        return connection.setMtu(requestedMtu)
                .doOnSuccess(actualMtu -> Log.d("BLE", "MTU设置成功: 请求=" + requestedMtu + ", 实际=" + actualMtu))
                // 只记录错误，但不阻止流程继续
                .doOnError(throwable -> Log.w("BLE", "MTU设置失败: " + throwable.getMessage()))
                .onErrorResumeNext(Single.just(0))
                .map(integer -> connection)
                .toObservable();


    }

    /**
     * 设定固定字段
     *
     * @param connection 连接对象
     */
    public static Observable<Boolean> updateStaticVaLue(BluetoothManage.DeviceConnection connection) {
        // defer runs the checks at subscription time, so each resubscription sees the current
        // state. They run in order: null connection, missing characteristic, lost link, then
        // transparent mode, which returns true without writing.
        return Observable.defer(() -> {
            if (connection == null) {
                return Observable.error(new IllegalArgumentException("Connection cannot be null"));
            }

            if (connection.getCharacteristic() == null) {
                return Observable.error(new IllegalStateException("Characteristic not available"));
            }

            if (!connection.isConnection()) {
                return Observable.error(new IOException("连接中断"));
            }


            // 透传模式，不需要更新数据
            if (BluetoothManage.getInstance().isTransparentMode()) {
                return Observable.just(true);
            }

            List<ByteBuffer> byteBuffers = Commands.getStaticValue();
            // Unlike update, this ignores the stop-update flag. delay shifts every write result by
            // 5 s, so the emitted value, the last write's Boolean, arrives 5 s after the final
            // write.
            return connection
                    .writeCommandsIndividually(byteBuffers, connection.getCharacteristic())
                    .delay(5, TimeUnit.SECONDS)
                    .lastElement()
                    .toObservable()
                    .flatMap(writeResult -> {
                        try {
                            if (connection.getCacheInfo() == null) {
                                return Observable.error(new IllegalStateException("Cache info is null"));
                            }
                            return Observable.just(writeResult);
                        } catch (Exception e) {
                            return Observable.error(e);
                        }
                    });

        });
    }


    /**
     * 更新值
     *
     * @param connection 连接对象
     */
    public static Observable<Boolean> update(BluetoothManage.DeviceConnection connection) {
        // Uses the same guard order as updateStaticVaLue, adds the stop-update flag and has no
        // delay. It emits the last write's Boolean once Commands.updateCommand() has been written,
        // or an error when the cache map is null.
        return Observable.defer(() -> {
            if (connection == null) {
                return Observable.error(new IllegalArgumentException("Connection cannot be null"));
            }

            if (connection.getCharacteristic() == null) {
                return Observable.error(new IllegalStateException("Characteristic not available"));
            }

            if (!connection.isConnection()) {
                return Observable.error(new IOException("连接中断"));
            }

            // 透传模式或已停止更新时，不需要更新数据
            if (BluetoothManage.getInstance().isTransparentMode() || BluetoothManage.getInstance().isStopUpdate()) {
                // A skipped update still counts as success for connect and periodicUpdate.
                return Observable.just(true);
            }

            return connection
                    .writeCommandsIndividually(Commands.updateCommand(), connection.getCharacteristic())
                    .lastElement()
                    .toObservable()
                    .flatMap(writeResult -> {
                        try {
                            if (connection.getCacheInfo() == null) {
                                return Observable.error(new IllegalStateException("Cache info is null"));
                            }
                            return Observable.just(writeResult);
                        } catch (Exception e) {
                            return Observable.error(e);
                        }
                    });

        });
    }

    /**
     * 定期更新
     *
     * @param connection 连接对象
     */
    public static Observable<Boolean> periodicUpdate(BluetoothManage.DeviceConnection connection) {
        // Ticks every 5 s, first 5 s after subscription, and runs update on each tick. flatMap
        // lets a slow update overlap the next tick. A failed tick emits false but does not stop
        // the timer, which runs until disposed.
        return Observable.interval(5, TimeUnit.SECONDS)
                .flatMap(tick -> update(connection)
                        .retryWhen(errors -> errors
                                .zipWith(Observable.range(1, 5), (throwable, attempt) -> {
                                    // Each error is paired with its attempt number. Errors 1 to 4
                                    // pass and retry after a 1 s timer, and the fifth throws, so
                                    // update runs at most five times per tick before onErrorReturn
                                    // emits false.
                                    if (attempt >= 5) {
                                        throw Exceptions.propagate(throwable);
                                    }
                                    return attempt;
                                })
                                .flatMap(i -> Observable.timer(1, TimeUnit.SECONDS))
                        )
                        .onErrorReturn(throwable -> false)  // 遇到错误时返回 false
                        .takeUntil(result -> !result)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()));
    }

    /**
     * 登录
     */
    public static Observable<byte[]> loginDevice(final BluetoothManage.DeviceConnection connection) {
        // Writes the login commands one at a time and keeps only the last result. A write error
        // becomes false, and false becomes an IOException, so a failed login reaches the caller as
        // one error type.
        return connection.writeCommandsIndividually(Commands.getLoginCommand(), connection.getCharacteristic())
                .lastElement()
                .onErrorReturn(new Function<Throwable, Boolean>() {
                    @Override
                    public Boolean apply(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {
                        return false;
                    }
                })
                .toObservable().flatMap(new Function<Boolean, ObservableSource<? extends byte[]>>() {
                    @Override
                    public ObservableSource<? extends byte[]> apply(@io.reactivex.annotations.NonNull Boolean aBoolean) throws Exception {
                        if (!aBoolean) {
                            return Observable.error(new IOException("读取数据错误"));
                        }

                        // The payload is built when the login result arrives, from the cache map
                        // as it stands after the login writes.
                        return Observable.fromCallable(new Callable<byte[]>() {
                            @Override
                            public byte[] call() throws Exception {
                                // There is one slot for each group from 0x2B to 0x2E. Each slot
                                // starts empty and is replaced below, and
                                // combineDataWithFunctionLogin receives them in this order.
                                byte[][] dataList = new byte[4][0];
                                Map<Short, Serializable> result = connection.getCacheInfo();
                                Adders.mergeAndData(result);
                                long startTime = System.nanoTime();
                                long endTime = System.nanoTime();
                                long duration = endTime - startTime;

                                List<Map.Entry<Short, Serializable>> entries = new ArrayList<>(result.entrySet());
                                entries.sort(Map.Entry.comparingByKey());
                                // 根据键对条目进行排序
                                entries.sort((entry1, entry2) -> Short.compare(entry1.getKey(), entry2.getKey()));

                                dataList[0] = DataConvert.generateBytesForType((byte) 0x2B, result);
                                dataList[1] = DataConvert.generateBytesForType((byte) 0x2C, result);
                                dataList[2] = DataConvert.generateBytesForType((byte) 0x2D, result);
                                dataList[3] = DataConvert.generateBytesForType((byte) 0x2E, result);
                                byte[] data = DataConvert.combineDataWithFunctionLogin(dataList);

                                System.out.println("执行耗时: " + duration + "纳秒");
                                System.out.println("执行耗时: " + duration / 1_000_000 + "毫秒");
                                return data;
                            }
                        });
                    }
                });
    }
}
