/*
 * Turns a received frame back into fields and classifies it. parseFrame checks length, markers and
 * checksum and fills a FrameData. The is* tests compare its command byte against 0x00 to 0x03, and
 * getPacket rebuilds a CommDataPacket from it. Header offsets and the checksum rule mirror
 * CommDataPacket, so a frame from its buildFrame parses back to the same fields.
 * parseLoginResponse reads the payload of a login reply.
 */
package com.obvilor.app.scoket;

import java.nio.ByteBuffer;

/**
 * 帧解析工具类
 */
public class FrameUtils {
    // 登录响应结果类
    public static class LoginResponse {
        private final boolean success;
        private final int sessionId;

        public LoginResponse(boolean success, int sessionId) {
            this.success = success;
            this.sessionId = sessionId;
        }

    }

    /**
     * 解析后的帧数据类（内部类）
     */
    public static class FrameData {
        /**
         * Filled by parseFrame; the arrays are stored and returned without copying.
         */
        private byte[] address;      // 6字节设备地址
        private byte[] timestamp;    // 6字节时间戳
        private byte sequence;       // 序列号
        private byte command;        // 命令
        /**
         * Carries the length from the header; data stays null when this is 0.
         */
        private int dataLength;      // 数据长度
        private byte[] data;         // 数据区

        // getters/setters
        public byte[] getAddress() {
            return address;
        }

        public void setAddress(byte[] address) {
            this.address = address;
        }

        public byte[] getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(byte[] timestamp) {
            this.timestamp = timestamp;
        }

        public byte getSequence() {
            return sequence;
        }

        public void setSequence(byte sequence) {
            this.sequence = sequence;
        }

        public byte getCommand() {
            return command;
        }

        public void setCommand(byte command) {
            this.command = command;
        }

        public int getDataLength() {
            return dataLength;
        }

        public void setDataLength(int dataLength) {
            this.dataLength = dataLength;
        }

        public byte[] getData() {
            return data;
        }

        public void setData(byte[] data) {
            this.data = data;
        }

        @Override
        public String toString() {
            return "FrameData{" +
                    "address=" + bytesToHex(address) +
                    ", timestamp=" + bytesToHex(timestamp) +
                    ", sequence=" + String.format("%02X", sequence) +
                    ", command=" + String.format("%02X", command) +
                    ", dataLength=" + dataLength +
                    ", data=" + (data != null ? bytesToHex(data) : "null") +
                    '}';
        }

        private String bytesToHex(byte[] bytes) {
            if (bytes == null) return "null";
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02X ", b));
            }
            return sb.toString().trim();
        }

        public CommDataPacket getPacket(){
            // The constructor copies address and throws IllegalArgumentException unless it is
            // exactly six bytes, as it would for a FrameData whose address was never set.
            CommDataPacket packet = new CommDataPacket(this.address, this.sequence, this.command);
            // Replaces the timestamp the constructor took from the clock, so the rebuilt frame
            // carries the received time.
            packet.setTimestamp(timestamp);
            // A null data, left by a zero-length frame, becomes an empty payload.
            packet.setData(this.data);
            return packet;
        }
    }

    /**
     * 判断是否为登录响应帧
     */
    public static boolean isLoginResponse(FrameData frame) {
        // The byte is widened to int before comparing; these literals are all below 0x80, so the
        // plain values match.
        return frame.getCommand() == 0x01;
    }

    /**
     * 判断是否为心跳响应帧
     */
    public static boolean isHeartbeatAck(FrameData frame) {
        return frame.getCommand() == 0x02;
    }

    /**
     * 判断是否为读取设备帧
     */
    public static boolean isReadDevice(FrameData frame) {
        return frame.getCommand() == 0x03;
    }

    /**
     * 判断是否为转发数据帧
     */
    public static boolean isForwardableFrame(FrameData frame) {
        return frame.getCommand() == 0x00;
    }

    /**
     * 解析登录响应帧数据（从数据区提取）
     */
    public static LoginResponse parseLoginResponse(byte[] dataChunk) {
        ByteBuffer buffer = ByteBuffer.wrap(dataChunk);
        // Needs at least five bytes: one status byte, then a big-endian int session id; shorter
        // input throws BufferUnderflowException. Only a status of 1 counts as success.
        byte statusByte = buffer.get();
        int sessionId = buffer.getInt();
        return new LoginResponse(statusByte == 1, sessionId);
    }

    /**
     * 解析协议帧（返回解析后的数据对象）
     */
    public static FrameData parseFrame(byte[] frame) {
        // 校验帧长度
        if (frame == null || frame.length < 19) {
            // 19 is the smallest frame: start, 16-byte header, checksum and end, with no payload.
            throw new IllegalArgumentException("Invalid frame length");
        }

        // 校验起始和结束标志
        if (frame[0] != CommDataPacket.START_MARKER || frame[frame.length - 1] != CommDataPacket.END_MARKER) {
            throw new IllegalArgumentException("Invalid frame markers");
        }

        // 创建帧数据对象
        FrameData frameData = new FrameData();

        // 创建ByteBuffer便于解析
        ByteBuffer buffer = ByteBuffer.wrap(frame, 1, frame.length - 2); // 跳过起始和结束标志

        // 解析头部
        byte[] header = new byte[CommDataPacket.HEADER_LENGTH];
        // The wrapped buffer starts at index 1 and stops before the end marker, so reads never
        // reach that byte; this first read takes the 16 header bytes.
        buffer.get(header);

        // 地址 (首6字节)
        byte[] address = new byte[CommDataPacket.ADDRESS_LENGTH];
        System.arraycopy(header, 0, address, 0, CommDataPacket.ADDRESS_LENGTH);
        frameData.setAddress(address);

        // 时间戳 (6字节)
        byte[] timestamp = new byte[CommDataPacket.TIMESTAMP_LENGTH];
        System.arraycopy(header, CommDataPacket.ADDRESS_LENGTH, timestamp, 0, CommDataPacket.TIMESTAMP_LENGTH);
        frameData.setTimestamp(timestamp);

        // 序列号和命令
        frameData.setSequence(header[12]);
        // Offsets 12 and 13 follow the 6 address bytes and 6 timestamp bytes.
        frameData.setCommand(header[13]);

        // 数据长度 (大端序)
        int dataLength = ((header[14] & 0xFF) << 8) | (header[15] & 0xFF);
        // Bytes 0x01 0x2C give 300; the & 0xFF keeps a high byte above 0x7F from sign-extending.
        frameData.setDataLength(dataLength);

        // 数据区
        if (dataLength > 0) {
            byte[] data = new byte[dataLength];
            // A length larger than the bytes present throws BufferUnderflowException rather than
            // IllegalArgumentException.
            buffer.get(data);
            frameData.setData(data);
        }

        // 校验和
        byte checksum = buffer.get();

        // 校验和校验
        byte calculatedChecksum = calculateChecksum(header, frameData.getData() != null ? frameData.getData() : new byte[0]);
        // Recomputed over the 16 header bytes and the payload, the same bytes CommDataPacket sums.
        if (checksum != calculatedChecksum) {
            throw new IllegalArgumentException("Checksum mismatch");
        }

        return frameData;
    }

    /**
     * 计算校验和（头部+数据区）
     */
    private static byte calculateChecksum(byte[] header, byte[] data) {
        int sum = 0;

        // 头部 (地址~数据长度)
        for (byte b : header) {
            sum += (b & 0xFF);
        }

        // 数据区
        for (byte b : data) {
            sum += (b & 0xFF);
        }

        // Keeps the low 8 bits of the unsigned sum; the markers and the checksum byte itself are
        // not included.
        return (byte) (sum & 0xFF);
    }

}
