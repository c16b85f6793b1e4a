/*
 * Runs a firmware update over the current Bluetooth connection in two RxJava stages. action()
 * writes an update request carrying the image length, waits one second, then reads the device's
 * reply from the connection cache to get a chunk size and split the image into packets.
 * updateCommand then writes each packet with a sequence number, followed by an end command holding
 * a checksum of the image, one write at a time. Start, progress, completion and failure go to a
 * ProgressListener through Handler posts, and source carries the image from action() to
 * updateCommand, so action() has to set it before the data stage runs.
 */
package com.obvilor.app.commands;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.obvilor.app.R;
import com.obvilor.app.data.Adders;
import com.obvilor.app.data.BufferUtils;
import com.obvilor.app.data.Commands;
import com.obvilor.app.service.BluetoothManage;
import com.obvilor.app.ui.IFirmwareTarget;
import com.obvilor.app.utils.ICommand;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class FirmwareReceiver implements ICommand.IReceiver {
    private final static String TAG = FirmwareReceiver.class.getName();

    private final Context context;
    private final IFirmwareTarget target;
    /**
     * Image bytes from the last action() call; updateCommand reads them for the end-command
     * checksum. Starts empty until action() runs on a connected device.
     */
    private byte[] source = new byte[]{};
    public interface ProgressListener {
        void onProgressUpdate(int progress, int total);
        void onUpdateStarted(int totalPackets);
        void onUpdateComplete();
        void onUpdateFailed(String error);
    }

    /**
     * Receives every progress callback. action() replaces it with the target whenever the target
     * implements ProgressListener, so a listener given to setProgressListener only stays for
     * targets that don't; unAction() clears it.
     */
    private ProgressListener progressListener;

    public FirmwareReceiver(Context context, IFirmwareTarget target) {
        this.context = context;
        this.target = target;
    }

    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that
     * constructs this receiver; listener callbacks from the Rx chain are posted through it.
     */
    Handler handler = new Handler();
    @Override
    public void action() {
        BluetoothManage.DeviceConnection connection = BluetoothManage.getInstance().getConnection();
        if (connection != null && connection.isConnection()) {
            List<ByteBuffer> byteBuffers = new ArrayList<>();
            byte[] update = target.getUpdate();

            // Six-byte request: two zero bytes, then the image length as a big-endian int. For
            // example, a 1000-byte image gives 00 00 00 00 03 E8.
            ByteBuffer request = ByteBuffer.wrap(new byte[6]);
            request.put(new byte[]{0,0});
            request.putInt(update.length);

            if (target instanceof ProgressListener) {
                this.progressListener = (ProgressListener) target;
            }
            this.source = update;

            Log.d(TAG, "length" + BufferUtils.bytesToHexString(request.array()));

            byteBuffers.add(Commands.getUploadCommand(Adders.Category.UPDATE_REQUEST.getCode(3), request.array()));
            // Progress is reset to 0 of 100 before any write, since every later update is also
            // scaled to 100.
            if (progressListener != null){
                progressListener.onProgressUpdate(0, 100);
            }

            connection.writeCommandsIndividually(byteBuffers, connection.getCharacteristic())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap(b -> Observable.timer(1, TimeUnit.SECONDS).flatMap(new Function<Long, ObservableSource<? extends byte[][]>>() {
                        @Override
                        public ObservableSource<? extends byte[][]> apply(Long aLong) throws Exception {
                            Object object = BluetoothManage.getInstance().getConnection().getCacheInfo()
                                    .get(Adders.Category.UPDATE_REQUEST.getCode());
                            if (object instanceof byte[]){
                                byte[] bytes = (byte[]) object;
                                // The reply must be exactly three bytes with a leading zero. Bytes
                                // 1–2 are read as an unsigned big-endian 16-bit chunk size, so
                                // {0x00, 0x00, 0xF0} gives 240. A zero chunk size or any other
                                // shape ends in data_error.
                                if (bytes.length == 3 && bytes[0] == 0x00){
                                    char chunkSize = ByteBuffer.wrap(bytes).getChar(1);
                                    if (chunkSize != '\0'){
                                        byte[][] packets = BufferUtils.splitPacket(update, chunkSize);
                                        handler.post(() -> {
                                           if (FirmwareReceiver.this.progressListener != null){
                                               FirmwareReceiver.this.progressListener.onUpdateStarted(packets.length);
                                           }
                                        });
                                        return Observable.just(packets);
                                    }
                                }
                            }
                            return Observable.error(new Exception(context.getString(R.string.data_error)));
                        }
                    }))
                    .flatMap(updateCommand)
                    .subscribe(b -> handler.post(() -> {
                        if (progressListener != null) {
                            progressListener.onProgressUpdate(100, 100);
                            progressListener.onUpdateComplete();
                        }
                    }), error -> {
                        // The listener is checked both here and inside the posted Runnable because
                        // unAction() can clear it between posting and running.
                        if (progressListener != null){
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressListener != null) {
                                        progressListener.onUpdateFailed(error.getMessage());
                                    }
                                }
                            });
                        }
                    });
        } else {
            // This failure is reported synchronously. It only reaches a listener that was already
            // set, since the target becomes the listener only on the connected path.
            if (progressListener != null){
                progressListener.onUpdateFailed(context.getString(R.string.bluetooth_not_connected));
            }
        }
    }

    @Override
    public void unAction() {
        if (progressListener != null) {
            progressListener = null;
        }
    }

    public void cancelUpdate() {
        if (progressListener != null){
            progressListener.onUpdateFailed(context.getString(R.string.cancels_update));
        }
    }

    public int getCurrentProgress() {
        return 0;
    }

    /**
     * Builds every write up front, one UPDATE_SEND_DATA command per packet and then one
     * UPDATE_SEND_END command, and sends them strictly in that order.
     */
    private final Function<byte[][], ObservableSource<Boolean>> updateCommand = new Function<byte[][], ObservableSource<Boolean>>() {
        @Override
        public ObservableSource<Boolean> apply(byte[][] packets) throws Exception {
            BluetoothManage.DeviceConnection connection = BluetoothManage.getInstance().getConnection();
            if (connection != null && connection.isConnection()) {
                List<ByteBuffer> byteBuffers = new ArrayList<>();

                // Sequence numbers start at 1 and go into a two-byte big-endian prefix, so packet
                // 1 is sent as 00 01 followed by its bytes.
                short i = 1;
                for (byte[] packet : packets) {
                    ByteBuffer packetBuffer = ByteBuffer.wrap(new byte[packet.length + 2]);
                    packetBuffer.putShort(i++);
                    packetBuffer.put(packet);
                    byteBuffers.add(Commands.getUploadCommand(Adders.Category.UPDATE_SEND_DATA.getCode(), packetBuffer.array()));
                }

                byte[] crc16 = BufferUtils.getCRCBytes32(source);
                Log.d(TAG, "crc16" + BufferUtils.bytesToHexString(crc16));
                // End payload: two zero bytes followed by the bytes getCRCBytes32 returns for the
                // whole image held in source.
                ByteBuffer buffer = ByteBuffer.wrap(new byte[4]);

                buffer.put(new byte[]{0,0});
                buffer.put(crc16);
                ByteBuffer command = Commands.getUploadCommand(Adders.Category.UPDATE_SEND_END.getCode(), buffer.array());
                byteBuffers.add(command);
                Log.d(TAG, BufferUtils.bytesToHexString(command.array()));

                int totalPackets = packets.length;
                int size = byteBuffers.size();
                ByteBuffer[] commands = new ByteBuffer[size];
                byteBuffers.toArray(commands);
                // concatMap subscribes to each write only after the previous one completes, so
                // commands go out in sequence-number order. The connection is rechecked before
                // every write, and a drop fails the chain with connection_interrupted.
                return Observable.range(0, size)
                        .concatMap(new Function<Integer, ObservableSource<? extends Boolean>>() {
                            @Override
                            public ObservableSource<? extends Boolean> apply(Integer integer) throws Exception {
                                if (!connection.isConnection()){
                                    return Observable.error(new Exception(context.getString(R.string.connection_interrupted)));
                                }

                                List<ByteBuffer> commandsSnapshot = new ArrayList<>();
                                commandsSnapshot.add(commands[integer]);

                                // Only data packets move the bar; the end command, at index
                                // totalPackets, reports nothing. Example: with 8 packets, index 3
                                // gives (4 / 8) * 100 = 50.
                                if (integer < totalPackets && progressListener != null) {
                                    int progress = (int) ((float) (integer + 1) / totalPackets * 100);
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (progressListener != null) {
                                                progressListener.onProgressUpdate(progress, 100);
                                            }
                                        }
                                    });
                                }
                                Log.d("writeCommandsIndividuallyWithChunking", BufferUtils.bytesToHexString(commands[integer].array()));
                                return connection.writeCommandsIndividuallyWithChunking(commandsSnapshot, connection.getCharacteristic());
                            }
                        }).last(false).flatMap(new Function<Boolean, SingleSource<Boolean>>() {
                            @Override
                            public SingleSource<Boolean> apply(Boolean aBoolean) throws Exception {
                                return Single.just(true);
                            }
                        }).toObservable();
            }

            // Reached when the connection is gone by the time the data stage starts.
            return Observable.error(new Exception(context.getString(R.string.connection_interrupted)));
        }
    };
}
