/*
 * Parses a raw Modbus request frame into an immutable holder. The static fromBytes factory splits
 * the byte array at fixed positions and checks the length against the byte-count field. It then
 * passes freshly built arrays to the private constructor, so no field shares storage with the
 * input frame. Getters hand out clones of the array fields. equals and hashCode both use only the
 * slave address, function code and start address.
 */
package com.obvilor.app.data;

import java.util.Arrays;
import java.util.Objects;

/**
 * Modbus request data class, created by parsing a raw frame.
 */
public class ModbusRequest {

    // Frame fields
    private final byte slaveAddress;
    private final byte functionCode;
    private final byte[] startAddress;
    private final byte[] registerCount;
    private final byte[] data;
    private final byte[] crc;

    // Private constructor, instances are created through fromBytes
    private ModbusRequest(byte slaveAddress, byte functionCode, byte[] startAddress,
                         byte[] registerCount, byte[] data, byte[] crc) {
        this.slaveAddress = slaveAddress;
        this.functionCode = functionCode;
        this.startAddress = startAddress;
        this.registerCount = registerCount;
        this.data = data;
        this.crc = crc;
    }

    // Static factory method to parse raw Modbus frame
    public static ModbusRequest fromBytes(byte[] frame_bytes) {
        // The 8-byte minimum is checked before any fixed-position indexing below.
        if (frame_bytes.length < 8) throw new IllegalArgumentException("Frame too short");

        byte slaveAddr = frame_bytes[0];
        byte function = frame_bytes[1];
        byte[] startAddr = {frame_bytes[2], frame_bytes[3]};
        byte[] registerCnt = {frame_bytes[4], frame_bytes[5]};
        // The mask reads the byte-count field as unsigned, so 0xFF means 255 data bytes rather
        // than -1.
        int dataLength = frame_bytes[6] & 0xFF;

        // Validate frame length
        if (frame_bytes.length != 7 + dataLength + 2) {
            throw new IllegalArgumentException("Invalid frame length");
        }

        byte[] data_section_bytes = Arrays.copyOfRange(frame_bytes, 7, 7 + dataLength);
        byte[] crc = {frame_bytes[frame_bytes.length - 2], frame_bytes[frame_bytes.length - 1]};

        return new ModbusRequest(slaveAddr, function, startAddr, registerCnt, data_section_bytes, crc);
    }

    // Equality checks
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        ModbusRequest info = (ModbusRequest) obj;
        // Register count, data and CRC are not compared, so two requests that differ only there
        // are equal.
        return slaveAddress == info.slaveAddress &&
                functionCode == info.functionCode &&
                Arrays.equals(startAddress, info.startAddress);
    }

    @Override
    public int hashCode() {
        int result = Objects.hash(slaveAddress, functionCode);
        // Combines the same three fields that equals compares, so equal objects keep equal hash
        // codes.
        return result * 31 + Arrays.hashCode(startAddress);
    }

    // Getters with defensive copies where needed
    public byte getSlaveAddress()  { return slaveAddress; }

    public byte getFunctionCode()  { return functionCode; }

    public byte[] getStartAddress() { return startAddress.clone();}

    public byte[] getRegisterCount()  {return registerCount.clone(); }

    public byte[] getData() { return data.clone(); }

    public byte[] getCrc() { return crc.clone();}


    @Override
    public String toString() {
        return String.format("ModbusRequest{slave=0x%02X, func=0x%02X, startAddr=0x%02X%02X}",
                slaveAddress, functionCode, startAddress[0], startAddress[1]);
    }
}
