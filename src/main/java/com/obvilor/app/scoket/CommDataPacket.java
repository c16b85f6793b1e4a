/*
 * Builds outgoing frames for the device link. The constructor fixes address, sequence and command
 * and stamps the current time, and setData fills the payload. buildFrame then lays out start
 * marker, 16-byte header, payload, checksum and end marker. The header is built twice per frame,
 * once for output and once inside calculateChecksum, so both see the same fields. An empty payload
 * gives a 19-byte frame, the smallest that FrameUtils.parseFrame accepts.
 */
package com.obvilor.app.scoket;

import android.icu.text.SimpleDateFormat;
import android.util.Log;

import com.obvilor.app.data.DataConvert;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * 设备通信数据包构建类
 */
public class CommDataPacket {

    // 协议常量
    public static final byte START_MARKER = 0x68;
    public static final byte END_MARKER = 0x16;
    /**
     * Address 6 + timestamp 6 + sequence 1 + command 1 + length 2 = 16 bytes.
     */
    public static final int HEADER_LENGTH = 16;
    public static final int TIMESTAMP_LENGTH = 6;
    public static final int ADDRESS_LENGTH = 6;

    // 数据字段
    private byte[] address;          // 6字节设备地址
    private byte[] timestamp;        // 6字节时间戳
    private byte sequence;           // 序列号
    private byte command;            // 命令代码
    private byte[] data;             // 数据区(可变长度)

    /**
     * 完整构造函数
     */
    public CommDataPacket(byte[] address, byte sequence, byte command) {
        setAddress(address);
        this.sequence = sequence;
        this.command = command;
        this.timestamp = generateTimestamp();
        this.data = new byte[0];
    }

    public void setTimestamp(byte[] timestamp) {
        // Stored as given, without copying or a length check; buildHeader needs exactly
        // TIMESTAMP_LENGTH bytes here to fill the 16-byte header.
        this.timestamp = timestamp;
    }

    /**
     * 设置设备地址
     */
    public void setAddress(byte[] address) {
        if (address == null || address.length != ADDRESS_LENGTH) {
            throw new IllegalArgumentException("Address must be 6 bytes");
        }
        // Because this is a copy, later changes to the caller's array don't alter the packet.
        this.address = Arrays.copyOf(address, address.length);
    }

    /**
     * 设置数据区
     */
    public void setData(byte[] data) {
        // null becomes an empty payload, so data is never null and data.length below never throws.
        this.data = data == null ? new byte[0] : Arrays.copyOf(data, data.length);
    }

    /**
     * 设置数据区
     */
    public void setData(String hexData) {
        // Two hex digits a byte. For example, "0A" becomes the one byte 0x0A.
        this.data = hexData == null ? new byte[0] : DataConvert.hexStringToByteArray(hexData);
    }

    /**
     * 构建完整数据帧
     */
    public byte[] buildFrame() {
        int totalLength = calculateFrameLength();
        // Sized exactly, so the puts fill it and array() returns the whole frame with no spare
        // bytes; for a 3-byte payload that is 1+16+3+1+1 = 22 bytes.
        ByteBuffer buffer = ByteBuffer.allocate(totalLength);

        // 1. 起始标志
        buffer.put(START_MARKER);

        // 2. 帧头
        buffer.put(buildHeader());

        // 3. 数据区
        buffer.put(data);

        // 4. 校验和
        buffer.put(calculateChecksum());

        // 5. 结束标志
        buffer.put(END_MARKER);

        return buffer.array();
    }

    /**
     * 构建帧头
     */
    private byte[] buildHeader() {
        ByteBuffer header = ByteBuffer.allocate(HEADER_LENGTH);
        header.put(address);
        header.put(timestamp);
        header.put(sequence);
        header.put(command);
        // ByteBuffer writes big-endian by default, so a 300-byte payload gives the bytes 0x01
        // 0x2C; the parser reads them back unsigned, so lengths up to 65535 round-trip.
        header.putShort((short) data.length);
        return header.array();
    }

    /**
     * 计算帧总长度
     */
    private int calculateFrameLength() {
        return 1 + HEADER_LENGTH + data.length + 1 + 1; // start+header+data+checksum+end
    }

    /**
     * 生成当前时间戳 (BCD编码)
     */
    private byte[] generateTimestamp() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault());
        String dateStr = sdf.format(new Date());
        byte[] result = new byte[TIMESTAMP_LENGTH];
        for (int i = 0; i < TIMESTAMP_LENGTH; i++) {
            // Each pair of decimal digits packs into one BCD byte, with the first digit in the top
            // nibble: the pair '4','7' gives (4<<4)|7 = 0x47.
            int first = Character.digit(dateStr.charAt(i * 2), 10);
            int second = Character.digit(dateStr.charAt(i * 2 + 1), 10);
            result[i] = (byte) ((first << 4) | second);
        }
        return result;
    }

    /**
     * 计算校验和(地址+时间戳+序列+命令+数据长度+数据)
     */
    private byte calculateChecksum() {
        // 构建数据部分(地址~数据)
        byte[] dataForChecksum = new byte[HEADER_LENGTH + data.length];
        byte[] header = buildHeader();
        int index = 0;

        // 复制头部
        System.arraycopy(header, 0, dataForChecksum, index, header.length);
        index += header.length;

        // 复制数据区
        System.arraycopy(data, 0, dataForChecksum, index, data.length);

        // 计算累加和
        int sum = 0;
        for (byte b : dataForChecksum) {
            sum += (b & 0xFF);
        }
        // Only the low 8 bits of the plain byte sum are kept, so header and payload bytes adding
        // to 0x101 give a checksum of 0x01; the start marker is not included.
        return (byte) (sum & 0xFF);
    }

    /**
     * 打印帧信息
     */
    public void printPacketInfo() {
        Log.d("CommDataPacket", "=== Packet Info ===");
        Log.d("CommDataPacket", "Address: " + bytesToHex(address));
        Log.d("CommDataPacket", "Timestamp: " + bytesToHex(timestamp));
        Log.d("CommDataPacket", "Sequence: " + byteToHex(sequence));
        Log.d("CommDataPacket", "Command: " + byteToHex(command));
        Log.d("CommDataPacket", "Data Length: " + data.length);
        // An empty payload is logged as the word null, even though data itself is never null.
        Log.d("CommDataPacket", "Data: " + (data.length > 0 ? bytesToHex(data) : "null"));
    }

    private String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // %02X on a byte prints its unsigned two-digit form, so -1 prints as FF; trim then
            // drops the trailing space.
            sb.append(String.format("%02X ", b));
        }
        return sb.toString().trim();
    }

    private String byteToHex(byte b) {
        return String.format("%02X", b);
    }
}
