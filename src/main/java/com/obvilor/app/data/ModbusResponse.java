package com.obvilor.app.data;

import java.util.Arrays;
import java.util.Objects;

/**
 * Modbus response information holder class
 * This class is immutable and stores all relevant information from a Modbus response frame
 * Structure based on Modbus protocol:
 * [Slave Address(1)] [Function Code(1)] [Start Address(2)] [Register Count(2)]
 */
public class ModbusResponse {
    // All Modbus response fields are final
    private final byte slaveAddress;
    private final byte functionCode;
    private final byte[] startAddress;
    private final byte[] registerCount;

    /**
     * Private constructor to enforce creation through static factory method
     */
    private ModbusResponse(byte slaveAddress, byte functionCode, byte[] startAddress, byte[] registerCount) {
        // Arrays are stored as given; fromBytes always passes new two-byte arrays.
        this.slaveAddress = slaveAddress;
        this.functionCode = functionCode;
        this.startAddress = startAddress;
        this.registerCount = registerCount;
    }

    /**
     * Generates hash code based on all relevant response identifiers
     *
     *  Uses Arrays.hashCode() for byte arrays to ensure content-based hashing
     *  Combines slave address, function code and register information for unique identification
     *
     * @return hash code for the Modbus response
     */
    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so equal responses hash equally.
        return Objects.hash(slaveAddress, functionCode, Arrays.hashCode(startAddress), Arrays.hashCode(registerCount));
    }


    /**
     * Compares this ModbusResponse with another object for equality
     *
     * @param obj the object to compare with
     * @return true if the objects are equal, false otherwise
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        ModbusResponse info = (ModbusResponse) obj;
        // Unlike ModbusRequest.equals, this also compares the register count.
        return slaveAddress == info.slaveAddress &&
                functionCode == info.functionCode &&
                Arrays.equals(startAddress, info.startAddress) &&
                Arrays.equals(registerCount, info.registerCount);
    }
    /**
     * Parses a Modbus frame and creates a ModbusResponse instance
     *
     * @param frame_bytes the raw Modbus frame bytes
     * @return a new ModbusResponse instance
     * @throws IllegalArgumentException if frame is shorter than 6 bytes
     */
    public static ModbusResponse fromBytes(byte[] frame_bytes) {
        // Only the first six bytes are read; anything after them, including a CRC, is ignored.
        if (frame_bytes.length < 6) {
            throw new IllegalArgumentException("Response frame must be 8 bytes");
        }

        return new ModbusResponse(
                frame_bytes[0], //addr
                frame_bytes[1],  //function code
                new byte[]{frame_bytes[2], frame_bytes[3]},  // start address
                new byte[]{frame_bytes[4], frame_bytes[5]}  //register count
        );
    }
    /**
     * checks if resp match corresponding req
     *
     *  Verifies slave address, function code and register address match
     *  Used for validating response against outstanding request
     *
     * @param request the original Modbus request
     * @return true if response matches request, false otherwise
     */
    public boolean matchesRequest(ModbusRequest request  ) {
        // Checks the same three fields that ModbusRequest.equals uses. The register count is not
        // part of the match. A null request never matches.
        if(request == null)  return false;
        return slaveAddress == request.getSlaveAddress() &&
                functionCode == request.getFunctionCode()  &&
                java.util.Arrays.equals(startAddress, request.getStartAddress());
    }

    // Getter methods with defensive copying for arrays
    public byte getSlaveAddress() {
        return slaveAddress;
    }

    public byte getFunctionCode() {
        return functionCode;
    }

    public byte[] getStartAddress() {
        return startAddress.clone();  // Return a defensive copy
    }

    public byte[] getRegisterCount() {
        return registerCount.clone();  //Return a defensive copy
    }

    
    /**
     * Returns a string representation of the Modbus response
     * Format: "ModbusResponse{slave=0xXX, func=0xYY, startAddr=0xZZZZ}"
     */
    @Override
    public String toString() {
        // Prints the two start address bytes high then low. For example, {0x01, 0x2C} prints as
        // 0x012C.
        return String.format("ModbusResponse{slave=0x%02X, func=0x%02X, startAddr=0x%02X%02X}",
                slaveAddress, functionCode, startAddress[0], startAddress[1]);
    }
}
