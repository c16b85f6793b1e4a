// Stand-in for the battery's BMS, a Bluetooth LE device these machines lack. It lives on
// Robolectric's Bluetooth shadows: it advertises under a name, accepts a GATT connection, offers
// one service with one write-without-response and notify characteristic, and answers each whole
// Modbus RTU request (slave 0x16) from its 16-bit registers with one notification: read (0x03),
// write (0x10) and firmware upgrade (0x45). The registers come from a plain text file, one line
// an address in hex, then 16-bit words in hex or a "text" (two characters a register).
package com.obvilor.app.phone;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obvilor.app.data.BufferDate;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BmsDevice {
    public static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID DATA = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final int CHUNK_SIZE = 128;
    /**
     * Real BLE links negotiate a connection interval between 7.5 ms and 4 s; here a write always
     * reaches the device 30 ms after it is reported.
     */
    private static final int CONNECTION_INTERVAL_MS = 30;

    public final String name;
    public final String address;
    private final char[] registers = new char[0x10000];
    /** Every whole request frame received, in order. */
    public final List<byte[]> requests = new ArrayList<>();
    private final ScheduledExecutorService radio = Executors.newSingleThreadScheduledExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final BluetoothDevice device;
    private final BluetoothGattCharacteristic data =
            new BluetoothGattCharacteristic(DATA, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                    | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private volatile boolean on;
    /** How many GATT connections the app has opened to it. */
    public volatile int connections;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private ByteArrayOutputStream image;
    private int imageLength;
    /** The image of the last upgrade whose CRC matched. */
    public volatile byte[] firmware;

    public BmsDevice(String name, String address, Path registerFile) throws IOException {
        this.name = name;
        this.address = address;
        load(registerFile);
        data.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(data);
        BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(newGatt -> {
            gatt = newGatt;
            connections++;
            ShadowBluetoothGatt shadow = shadowOf(newGatt);
            shadow.addDiscoverableService(service);
            shadow.allowCharacteristicNotification(data);
            app = shadow.getGattCallback();
            shadow.setGattCallback(new Link(app));
            if (on) {
                radio.schedule(() -> shadow.notifyConnection(address), 100, TimeUnit.MILLISECONDS);
            }
        });
    }

    private ScanResult advert() {
        byte[] local = name.getBytes(StandardCharsets.US_ASCII);
        byte[] record = ByteBuffer.allocate(5 + local.length).put(new byte[]{2, 0x01, 0x06})
                .put((byte) (local.length + 1)).put((byte) 0x09).put(local).array();
        // Every advert reports a fixed RSSI of -60 dBm, whereas a real device's signal varies with
        // distance.
        return new ScanResult(device, ScanRecord.parseFromBytes(record), -60, System.nanoTime());
    }

    /** Switches the device on: it advertises twice a second and accepts connections. */
    public BmsDevice powerOn() {
        on = true;
        advertise();
        return this;
    }

    private void advertise() {
        if (!on) {
            return;
        }
        BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advert());
        }
        // A real device advertises on its own timer; here the next advert is posted to the main
        // looper, so adverts reach scanners only while the test lets that looper run.
        main.postDelayed(this::advertise, 500);
    }

    /** Drops the link and goes silent, as a device that is switched off or out of range. */
    public void powerOff() {
        on = false;
        BluetoothGatt link = gatt;
        if (link != null && shadowOf(link).isConnected()) {
            // A real phone notices a peer that has gone silent only after the link's supervision
            // timeout; here the disconnection is reported at once on the radio thread.
            radio.execute(() -> shadowOf(link).notifyDisconnection(address));
        }
    }

    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    public synchronized int register(int address) {
        return registers[address];
    }

    public synchronized void setRegister(int address, int value) {
        registers[address] = (char) value;
    }

    /** The registers from address on, as bytes, two a register, high byte first. */
    public synchronized byte[] bytes(int address, int count) {
        ByteBuffer buffer = ByteBuffer.allocate(count * 2);
        for (int i = 0; i < count; i++) {
            buffer.putChar(registers[address + i]);
        }
        return buffer.array();
    }

    /** A text held from address on, up to its first zero byte. */
    public String text(int address, int count) {
        byte[] bytes = bytes(address, count);
        int end = 0;
        while (end < bytes.length && bytes[end] != 0) {
            end++;
        }
        return new String(bytes, 0, end, StandardCharsets.US_ASCII);
    }

    private synchronized void store(int address, byte[] bytes) {
        for (int i = 0; i < bytes.length; i++) {
            int register = address + i / 2;
            registers[register] = i % 2 == 0
                    ? (char) ((bytes[i] & 0xFF) << 8 | registers[register] & 0xFF)
                    : (char) (registers[register] & 0xFF00 | bytes[i] & 0xFF);
        }
    }

    private void load(Path file) throws IOException {
        for (String line : Files.readAllLines(file)) {
            line = line.replaceAll("#.*", "").trim();
            if (line.isEmpty()) {
                continue;
            }
            String[] parts = line.split("\\s+", 2);
            int address = Integer.parseInt(parts[0], 16);
            String rest = parts.length > 1 ? parts[1].trim() : "";
            if (rest.startsWith("\"")) {
                store(address, rest.substring(1, rest.lastIndexOf('"')).getBytes(StandardCharsets.US_ASCII));
            } else {
                for (String word : rest.split("\\s+")) {
                    registers[address++] = (char) Integer.parseInt(word, 16);
                }
            }
        }
    }

    /** Bytes the app wrote: whole frames are answered, longer ones come in 20-byte pieces. */
    private synchronized void received(byte[] bytes) {
        pending.write(bytes, 0, bytes.length);
        byte[] buffer = pending.toByteArray();
        if (buffer[0] != 0x16) {
            pending.reset();
            return;
        }
        int length = buffer.length < 7 ? Integer.MAX_VALUE : switch (buffer[1]) {
            case 0x03 -> 8;
            case 0x10 -> 9 + (buffer[6] & 0xFF);
            case 0x45 -> 7 + (buffer[4] & 0xFF);
            default -> buffer.length;
        };
        if (buffer.length < length) {
            return;
        }
        pending.reset();
        byte[] frame = Arrays.copyOf(buffer, length);
        if (!BufferDate.validateByteCRC(frame)) {
            return;
        }
        requests.add(frame);
        byte[] answer = answer(frame);
        if (answer != null) {
            send(BufferDate.createCommandCRC(answer));
        }
    }

    private byte[] answer(byte[] frame) {
        ByteBuffer in = ByteBuffer.wrap(frame);
        int address = in.getChar(2);
        switch (frame[1]) {
            case 0x03: {
                int count = in.getChar(4);
                return ByteBuffer.allocate(5 + count * 2).put(frame, 0, 4).put((byte) (count * 2))
                        .put(bytes(address, count)).array();
            }
            case 0x10: {
                byte[] value = Arrays.copyOfRange(frame, 7, 7 + (frame[6] & 0xFF));
                store(address, value);
                return ByteBuffer.allocate(5 + value.length).put(frame, 0, 4).put((byte) value.length)
                        .put(value).array();
            }
            case 0x45:
                return upgrade(address, Arrays.copyOfRange(frame, 5, 5 + (frame[4] & 0xFF)));
            default:
                return null;
        }
    }

    private byte[] upgrade(int address, byte[] value) {
        ByteBuffer in = ByteBuffer.wrap(value);
        switch (address) {
            case 0x1007:
                imageLength = in.getInt(2);
                image = new ByteArrayOutputStream();
                return new byte[]{0x16, 0x45, 0x10, 0x07, 3, 0, (byte) (CHUNK_SIZE >> 8), (byte) CHUNK_SIZE};
            case 0x1008:
                image.write(value, 2, value.length - 2);
                return null;
            case 0x1009:
                byte[] received = image.toByteArray();
                byte[] crc = BufferDate.createCommandCRC(received);
                if (received.length == imageLength && value[2] == crc[crc.length - 2] && value[3] == crc[crc.length - 1]) {
                    firmware = received;
                }
                return null;
            default:
                return null;
        }
    }

    /** Sends the app a notification as it is, CRC and all. */
    public void send(byte[] frame) {
        // A real BLE peripheral notifies only after the client has enabled notifications through
        // the CCCD, and sends at most the MTU less 3 bytes in one notification; here the whole
        // frame reaches the app in one call, whatever its length, whether or not the descriptor
        // was written.
        radio.execute(() -> {
            if (on && gatt != null && shadowOf(gatt).isConnected()) {
                data.setValue(frame);
                app.onCharacteristicChanged(gatt, data, frame);
            }
        });
    }

    /** Sits between the phone's GATT and the app's callback, so the device hears the app's writes. */
    private class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Link(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            app.onMtuChanged(gatt, mtu, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue().clone();
            app.onCharacteristicWrite(gatt, characteristic, status);
            if (on) {
                // The bytes reach the device at the link's next connection event, after the write
                // is reported to the app.
                radio.schedule(() -> received(value), CONNECTION_INTERVAL_MS, TimeUnit.MILLISECONDS);
            }
        }
    }
}
