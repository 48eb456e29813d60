/*
 * Wraps a COM result code as an Int32 and turns a code into readable text. decodeHResult looks the
 * code up in a pair of parallel tables and, if it is not there, builds a generic text from the
 * sign and the hex digits.
 */
package com.jniwrapper.win32;

import com.jniwrapper.Int32;

/**
 * COM result code (HRESULT): a signed 32-bit value, negative for failures.
 */
public class HResult extends Int32
{
    /**
     * Entry i of CODES is described by TEXTS[i], so both arrays must keep the same length and
     * order.
     */
    private static final int[] CODES = {
        0, 1, 0x80004001, 0x80004002, 0x80004003, 0x80004004, 0x80004005, 0x8000FFFF, 0x80070005,
        0x80070006, 0x8007000E, 0x80070057, 0x80040110, 0x80040111, 0x80040154, 0x800401F0,
        0x800401E3, 0x800401E4, 0x800401E6, 0x800401FB, 0x80010106, 0x80030002, 0x80020003,
        0x80020005, 0x80020006, 0x80020009, 0x8002000B, 0x8002000E, 0x8002000F, 0x8002000A
    };

    private static final String[] TEXTS = {
        "Success", "Success (false)", "Not implemented", "No such interface supported", "Invalid pointer",
        "Operation aborted", "Unspecified error", "Catastrophic failure", "Access denied", "Invalid handle",
        "Out of memory", "One or more arguments are invalid", "Class does not support aggregation",
        "Class is not available", "Class not registered", "CoInitialize has not been called",
        "Operation unavailable", "Invalid syntax", "Invalid file extension", "Object is not registered",
        "Cannot change thread mode after it is set", "File not found", "Member not found", "Type mismatch",
        "Unknown name", "Exception occurred", "Invalid index", "Invalid number of parameters",
        "Parameter not optional", "Out of present range"
    };

    public HResult()
    {
    }

    public HResult(int value)
    {
        super(value);
    }

    public Object clone()
    {
        // Copies the value into a separate HResult, so changing the clone leaves this one
        // unchanged.
        return new HResult((int) getValue());
    }

    /**
     * Returns a description of a result code.
     */
    public static String decodeHResult(int code)
    {
        // Linear search that returns at the first equal code.
        for (int i = 0; i < CODES.length; i++)
        {
            if (CODES[i] == code)
            {
                return TEXTS[i];
            }
        }
        // Unknown codes fall back on the sign: 2 gives "Success 0x2", and -1 gives "Error
        // 0xFFFFFFFF", because toHexString prints the two's-complement bits.
        return (code < 0 ? "Error" : "Success") + " 0x" + Integer.toHexString(code).toUpperCase();
    }
}
